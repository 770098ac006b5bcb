/*
 * Draws a flame pillar with smoke at its base through ParticleCompat. Each spawn is wrapped on its
 * own, so a failing particle call skips only that particle.
 */
package com.lantafen.weapons;

import com.lantafen.patch.ParticleCompat;

import java.lang.reflect.Method;

import net.minecraft.world.World;

public final class AWBlazingAoeParticles {
    private static Method worldServerSpawn;
    private static boolean lookedUp;

    public static void spawn(World world, double cx, double cy, double cz) {
        if (world == null) return;

        // Flame pillar starting 2 blocks below center, 1.2 blocks wide.
        double lowY = cy + -2.0D;

        for (int i = 0; i < 32; i++) {
            double ox = (Math.random() - 0.5D) * 1.2D;
            double oz = (Math.random() - 0.5D) * 1.2D;
            // Flames start between cy-2.0 and cy-1.1 and rise at a fixed 0.035 with a small random
            // sideways drift.
            double y = lowY + Math.random() * 0.9D;
            spawnOne(world, "flame", cx + ox, y, cz + oz, (Math.random() - 0.5D) * 0.04D, 0.035D, (Math.random() - 0.5D) * 0.04D);
        }

        // Sparse smoke around the low part of the pillar only.
        for (int i = 0; i < 8; i++) {
            double ox = (Math.random() - 0.5D) * 1.0D;
            double oz = (Math.random() - 0.5D) * 1.0D;
            // All smoke sits 0.15 above the pillar's bottom, within a 1.0-wide square.
            spawnOne(world, "smoke", cx + ox, lowY + 0.15D, cz + oz, 0.0D, 0.02D, 0.0D);
        }
    }

    private static void spawnOne(World world, String name, double x, double y, double z, double vx, double vy, double vz) {
        try {
            ParticleCompat.spawn(world, name, x, y, z, vx, vy, vz);
        } catch (Throwable ignored) {}
    }

    private static Method getWorldServerSpawn(World world) {
        return null;
    }
}
