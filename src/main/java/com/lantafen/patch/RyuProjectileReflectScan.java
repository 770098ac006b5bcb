/*
 * Deflects projectile-like entities near a blocking player on the server, called from every held
 * tick. It applies the same three blocking checks as RyuIchimonjiBehavior, reading that class's
 * blockTicks map by reflection. It then passes each nearby entity that isn't flagged field_70128_L
 * and whose class name matches a keyword to ProjectileDeflectEffect.deflect, and sets that
 * entity's velocity-changed flag.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public final class RyuProjectileReflectScan {
    private static final double RYU_REFLECT_RADIUS = 4.0D;

    private RyuProjectileReflectScan() {}

    public static void scan(World world, EntityPlayer player) {
        // Returns when the world is null, the player is null (as on onHeldTick's null path) or
        // field_72995_K is true.
        if (world == null || player == null || world.field_72995_K) {
            return;
        }
        if (!isRyuBlocking(player)) {
            return;
        }

        try {
            // The player's bounding box is grown by 4 on every axis; the loop also skips the
            // player itself.
            List nearby = world.func_72839_b(player, player.field_70121_D.func_72314_b(RYU_REFLECT_RADIUS, RYU_REFLECT_RADIUS, RYU_REFLECT_RADIUS));
            for (int i = 0; i < nearby.size(); i++) {
                Object obj = nearby.get(i);
                if (!(obj instanceof Entity)) {
                    continue;
                }
                Entity entity = (Entity) obj;
                if (entity == player || entity.field_70128_L || !isProjectileName(entity)) {
                    continue;
                }

                ProjectileDeflectEffect.deflect(player, entity);
                markVelocityChanged(entity);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isRyuBlocking(EntityPlayer player) {
        try {
            if (player.func_71039_bw()) return true;
        } catch (Throwable ignored) {}

        try {
            if (player.func_71052_bv() > 0) return true;
        } catch (Throwable ignored) {}

        try {
            // This is tied to the exact field name "blockTicks". Any Number above 0 counts, and a
            // missing class, field or entry gives false.
            Field f = Class.forName("com.lantafen.patch.RyuIchimonjiBehavior").getDeclaredField("blockTicks");
            f.setAccessible(true);
            Object raw = f.get(null);
            if (!(raw instanceof Map)) {
                return false;
            }
            Object value = ((Map) raw).get(player);
            return value instanceof Number && ((Number) value).intValue() > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matching is against the full lowercased class name including its package, so a class such as
     * net.minecraft.entity.projectile.EntityArrow matches on both "projectile" and "arrow".
     */
    private static boolean isProjectileName(Entity entity) {
        try {
            String name = entity.getClass().getName().toLowerCase();
            return name.indexOf("arrow") >= 0
                || name.indexOf("projectile") >= 0
                || name.indexOf("fireball") >= 0
                || name.indexOf("snowball") >= 0
                || name.indexOf("egg") >= 0
                || name.indexOf("bolt") >= 0
                || name.indexOf("dart") >= 0
                || name.indexOf("bullet") >= 0
                || name.indexOf("throw") >= 0
                || name.indexOf("shuriken") >= 0
                || name.indexOf("kunai") >= 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sets the flag directly and then again by the declared name "velocityChanged" on the runtime
     * class. Each attempt's failure is ignored.
     */
    private static void markVelocityChanged(Entity entity) {
        if (entity == null) {
            return;
        }
        try {
            entity.field_70133_I = true;
        } catch (Throwable ignored) {}
        try {
            Field f = entity.getClass().getDeclaredField("velocityChanged");
            f.setAccessible(true);
            f.setBoolean(entity, true);
        } catch (Throwable ignored) {}
    }
}
