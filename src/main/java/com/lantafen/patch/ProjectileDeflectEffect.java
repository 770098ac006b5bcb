/*
 * Turns an incoming projectile along the player's look direction and makes the player its owner.
 * The direction comes from yaw and pitch, the new speed is the larger of the projectile's current
 * speed and 1.6, and a small upward lift is added. setOwner then writes the player into whichever
 * known owner fields the projectile's class has.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public final class ProjectileDeflectEffect {
    private ProjectileDeflectEffect() {
    }

    public static void deflect(EntityPlayer player, Entity projectile) {
        try {
            // Yaw is read directly and field_70125_A through reflection; if that lookup fails,
            // pitch stays 0 and the deflection is level.
            double radiansYaw = Math.toRadians(player.field_70177_z);
            double radiansPitch = 0.0;
            try {
                radiansPitch = Math.toRadians(Entity.class.getField("field_70125_A").getFloat(player));
            } catch (Throwable ignored) {
            }
            double horizontal = Math.cos(radiansPitch);
            // Yaw 0 gives (0, 0, 1) and yaw 90 gives about (-1, 0, 0); at pitch 0 the whole length
            // stays horizontal.
            double dx = -Math.sin(radiansYaw) * horizontal;
            double dy = -Math.sin(radiansPitch);
            double dz = Math.cos(radiansYaw) * horizontal;
            // Slow projectiles are sped up: a velocity of (0.3, 0, 0.4) has speed 0.5, so it
            // leaves at 1.6; a faster one keeps its own speed.
            double speed = Math.max(1.6, Math.sqrt(projectile.field_70159_w * projectile.field_70159_w + projectile.field_70181_x * projectile.field_70181_x + projectile.field_70179_y * projectile.field_70179_y));
            projectile.field_70159_w = dx * speed;
            // The extra 0.05 lifts the path slightly above the aim line.
            projectile.field_70181_x = dy * speed + 0.05;
            projectile.field_70179_y = dz * speed;
            projectile.field_70133_I = true;
            setOwner(projectile, player);
        } catch (Throwable ignored) {
        }
    }

    private static void setOwner(Entity projectile, EntityPlayer player) {
        // Every listed name is tried and each Entity-typed field found on the projectile's class
        // or any of its parent classes is set to the player.
        String[] names = new String[] { "shootingEntity", "field_70250_c", "field_70235_a", "thrower", "field_70192_c", "owner", "field_70191_b" };
        for (int i = 0; i < names.length; i++) {
            for (Class<?> type = projectile.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(names[i]);
                    field.setAccessible(true);
                    if (Entity.class.isAssignableFrom(field.getType())) field.set(projectile, player);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
