/*
 * Spawns coloured dust from the server: green and red pass fixed colour triples to dust. dust
 * sends them through func_147487_a as "reddust", placed after a 0 argument. A null world or one
 * with field_72995_K set is skipped.
 */
package com.lantafen.patch;

import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class ServerDustEffect {
    private ServerDustEffect() {}

    public static void green(World w, double x, double y, double z) {
        dust(w, x, y, z, 0.001D, 1.0D, 0.325D);
    }

    public static void red(World w, double x, double y, double z) {
        dust(w, x, y, z, 1.0D, 0.001D, 0.001D);
    }

    public static void dust(World w, double x, double y, double z, double r, double g, double b) {
        if (w == null || w.field_72995_K) return;
        try {
            ((WorldServer)w).func_147487_a("reddust", x, y, z, 0, r, g, b, 1.0D);
        } catch (Throwable ignored) {
            // Particle rendering must never become a server crash source.
        }
    }
}
