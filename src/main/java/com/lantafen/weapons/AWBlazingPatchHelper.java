/*
 * Applies a fire pulse around a holder entity using reflection alone, so every argument is a plain
 * Object and members are named by their func_/field_ strings. blazingPulse reads the holder's
 * position and draws a wide flame disc at its mid-height with spawnWide. It then lists the
 * entities in a box, skips the holder, non-living entities and the holder's pets, and hits those
 * within 8 blocks. spawnOne tries a cached func_147487_a method first and falls back to
 * func_72869_a. Any reflection failure in blazingPulse ends the whole pulse through its outer
 * catch.
 */
package com.lantafen.weapons;

import java.lang.reflect.Method;
import java.util.List;

public final class AWBlazingPatchHelper {
    private static Method worldServerSpawn;
    private static boolean lookedUpSpawn;

    private AWBlazingPatchHelper() {}

    public static void blazingPulse(Object behavior, Object world, Object holder) {
        if (world == null || holder == null) return;
        try {
            // getD and getF use getField, so a missing public field throws and ends the pulse
            // before anything is spawned.
            double cx = getD(holder, "field_70165_t");
            double cy = getD(holder, "field_70163_u");
            double cz = getD(holder, "field_70161_v");
            double height = getF(holder, "field_70131_O");
            spawnWide(world, cx, cy + height * 0.5D, cz);

            Class<?> aabbClass = Class.forName("net.minecraft.util.AxisAlignedBB");
            // The box reaches 8 blocks horizontally and 2.5 blocks up and down from the holder's
            // feet.
            Object box = aabbClass.getMethod("func_72330_a", double.class, double.class, double.class,
                    double.class, double.class, double.class)
                .invoke(null, cx - 8.0D, cy - 2.5D, cz - 8.0D, cx + 8.0D, cy + 2.5D, cz + 8.0D);
            Class<?> entityClass = Class.forName("net.minecraft.entity.Entity");
            List<?> nearby = (List<?>) world.getClass().getMethod("func_72839_b", entityClass, aabbClass)
                .invoke(world, holder, box);
            if (nearby == null) return;

            Class<?> livingClass = Class.forName("net.minecraft.entity.EntityLivingBase");
            Class<?> sourceClass = Class.forName("net.minecraft.util.DamageSource");
            Object damageSource = sourceClass.getField("field_76372_a").get(null);
            Method setFire = livingClass.getMethod("func_70015_d", int.class);
            Method attack = livingClass.getMethod("func_70097_a", sourceClass, float.class);

            // Optional check on the behavior to skip the holder's pets
            Method isPet = null;
            if (behavior != null) {
                try {
                    // getDeclaredMethod sees only the behavior's own class, not inherited methods.
                    // If the lookup fails, isPet stays null and no entity is skipped as a pet.
                    isPet = behavior.getClass().getDeclaredMethod("isPetOfHolder", livingClass, livingClass);
                    isPet.setAccessible(true);
                } catch (Throwable ignored) {}
            }

            for (Object obj : nearby) {
                if (obj == null || obj == holder || !livingClass.isInstance(obj)) continue;
                try {
                    // If the pet check throws, or returns null and fails to unbox, the catch
                    // swallows it and the entity is still hit.
                    if (isPet != null && (Boolean) isPet.invoke(behavior, obj, holder)) continue;
                } catch (Throwable ignored) {}
                double dx = getD(obj, "field_70165_t") - cx;
                double dy = getD(obj, "field_70163_u") + getF(obj, "field_70131_O") * 0.5D - (cy + height * 0.5D);
                double dz = getD(obj, "field_70161_v") - cz;
                // 64 is 8 squared, measured mid-height to mid-height. An entity must also be
                // inside the smaller vertical range of the box to be tested here.
                if (dx * dx + dy * dy + dz * dz <= 64.0D) {
                    // These calls sit outside the inner catch, so an exception from one entity
                    // ends the loop for all the rest.
                    setFire.invoke(obj, 3);
                    attack.invoke(obj, damageSource, 3.0F);
                }
            }
        } catch (Throwable ignored) {}
    }

    public static void spawnWide(Object world, double cx, double cy, double cz) {
        if (world == null) return;

        for (int i = 0; i < 160; i++) {
            double angle = Math.random() * Math.PI * 2.0D;
            // Taking the square root spreads points evenly over the disc area instead of crowding
            // the centre. Example: a random 0.25 gives a distance of 4.
            double dist = Math.sqrt(Math.random()) * 8.0D;
            double ox = Math.cos(angle) * dist;
            double oz = Math.sin(angle) * dist;
            // Heights run from 0.2 below to 1.4 above the given centre.
            double oy = Math.random() * 1.6D - 0.2D;
            spawnOne(world, "flame", cx + ox, cy + oy, cz + oz, (Math.random() - 0.5D) * 0.04D, 0.035D, (Math.random() - 0.5D) * 0.04D);
        }

        for (int i = 0; i < 40; i++) {
            double angle = Math.random() * Math.PI * 2.0D;
            double dist = Math.sqrt(Math.random()) * 7.5D;
            double ox = Math.cos(angle) * dist;
            double oz = Math.sin(angle) * dist;
            spawnOne(world, "smoke", cx + ox, cy + 0.15D, cz + oz, 0.0D, 0.02D, 0.0D);
        }
    }

    private static void spawnOne(Object world, String name, double x, double y, double z, double vx, double vy, double vz) {
        try {
            Method m = getWorldServerSpawn(world);
            if (m != null) {
                // This path passes the fixed values 1, 0.05, 0.05, 0.05 and 0.02 in place of the
                // given velocities, which only the fallback uses.
                m.invoke(world, name, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.02D);
                return;
            }
        } catch (Throwable ignored) {}
        try {
            world.getClass()
                .getMethod("func_72869_a", String.class, double.class,
                    double.class, double.class, double.class, double.class, double.class)
                .invoke(world, name, x, y, z, vx, vy, vz);
        } catch (Throwable ignored) {}
    }

    private static Method getWorldServerSpawn(Object world) {
        // The flag is set before searching, so the lookup runs once per class load, for the first
        // world's class. A failed lookup is never retried and leaves null cached for every later
        // world.
        if (!lookedUpSpawn) {
            lookedUpSpawn = true;
            Class<?> c = world.getClass();
            for (; c != null; c = c.getSuperclass()) {
                try {
                    worldServerSpawn = c.getMethod("func_147487_a", String.class, double.class, double.class,
                            double.class, int.class, double.class, double.class, double.class, double.class);
                    return worldServerSpawn;
                } catch (Throwable ignored) {}
            }
        }
        return worldServerSpawn;
    }

    /**
     * getField finds public fields only, including inherited ones, and throws NoSuchFieldException
     * otherwise.
     */
    private static double getD(Object obj, String name) throws Exception { return obj.getClass().getField(name).getDouble(obj); }
    private static float getF(Object obj, String name) throws Exception { return obj.getClass().getField(name).getFloat(obj); }
}
