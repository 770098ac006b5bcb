/*
 * Server-side right-click handler that fires one of two attacks when the clicked stack's text
 * matches a known item. One is an instant ray that stops at the first entity near the look line
 * and hits everything around its end; the other is a small fireball launched along the look
 * direction. Every game member is reached by reflection through the names given as strings, and
 * the entry point swallows any failure, so a missing member just cancels the shot. Per-player
 * cooldowns live in the shared lastProjectile map. attackNoKnockback is a separate entry that
 * damages a target and then restores its motion.
 */
package com.lantafen.patch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NythendraChaosSwordShots {
    /**
     * Tick of the last shot for each player-and-attack key built in onRightClick.
     */
    private static final Map<Integer, Integer> lastProjectile = new HashMap<Integer, Integer>();

    /**
     * Hook-called helper.
     *
     * Behavior:
     * - server-only projectile firing
     * - small cooldown so one click cannot spawn multiple projectiles
     *
     * The item is recognised by the text of the stack's toString.
     */
    public static void onRightClick(Object event, Object world, Object player, Object stack) {
        try {
            if (world == null || player == null || stack == null) return;

            // Lower-casing and dropping underscores and spaces makes matching ignore case and
            // separators, e.g. "Chaos_Sword" and "chaos sword" both become "chaossword".
            String name = String.valueOf(stack).toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
            boolean nythendra = name.indexOf("nythendrx") >= 0 || name.indexOf("plaguebringer") >= 0;
            // If both flags hold, the ray wins because it is checked first below.
            boolean chaosBow = name.indexOf("deletedw08x") >= 0 || name.indexOf("chaossword") >= 0;

            if (!nythendra && !chaosBow) return;
            // getBool throws if the field is missing, and the outer catch turns that into no shot.
            if (getBool(world, "field_72995_K")) return; // server only

            int tick = getInt(player, "field_70173_aa");
            // Multiplying by 31 and adding 7 or 13 gives each player separate cooldowns for the
            // two attacks, e.g. a field value of 12 yields 379 for the ray and 385 for the
            // fireball.
            int key = getInt(player, "field_70157_k") * 31 + (nythendra ? 7 : 13);
            Integer last = lastProjectile.get(key);
            // Eight-tick window. A tick below the stored one means the counter restarted, so it
            // does not count as within the cooldown.
            if (last != null && tick >= last.intValue() && tick - last.intValue() < 8) return;
            // Recorded before shooting, so a shot that throws still starts the cooldown.
            lastProjectile.put(key, tick);

            if (nythendra) shootNythendraServerRay(world, player);
            else shootSmallFireball(world, player, 1.05D, false);
            // Skipped when the shot throws, because the exception jumps straight to the catch.
            swing(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Normalises the look vector and starts 1.2 blocks along it from a point 1.15 above the
     * player's position. The ray ends at the nearest entity that findRayEntity returns, or at 100
     * blocks, and the particles, the area hit and the sound all use that end point.
     */
    private static void shootNythendraServerRay(Object world, Object player) throws Exception {
        Object look = call(player, "func_70040_Z");
        double lx = getDouble(look, "field_72450_a");
        double ly = getDouble(look, "field_72448_b");
        double lz = getDouble(look, "field_72449_c");
        double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
        // A zero look vector cannot be normalised and would turn every coordinate into NaN, so the
        // shot is dropped; the cooldown is already recorded.
        if (len < 0.000001D) return;
        lx /= len;
        ly /= len;
        lz /= len;

        double startX = getDouble(player, "field_70165_t") + lx * 1.20D;
        double startY = getDouble(player, "field_70163_u") + 1.15D + ly * 1.20D;
        double startZ = getDouble(player, "field_70161_v") + lz * 1.20D;

        double rayRange = 100.0D;
        Object hitEntity = findRayEntity(world, player, startX, startY, startZ, lx, ly, lz, rayRange, 1.75D);
        double dist = rayRange;
        if (hitEntity != null) {
            double ex = getDoubleSafe(hitEntity, "field_70165_t");
            // Aims at the entity's middle: half its float field, but never less than 0.5, above
            // its y. An unreadable float reads as 1.0, giving 0.5.
            double ey = getDoubleSafe(hitEntity, "field_70163_u") + Math.max(0.5D, getFloatSafe(hitEntity, "field_70131_O") * 0.5D);
            double ez = getDoubleSafe(hitEntity, "field_70161_v");
            // The dot product with the unit direction gives how far along the ray that point lies,
            // clamped to 1..100; a centre 40 blocks ahead ends the beam at 40, and one behind the
            // start ends it at 1.
            dist = (ex - startX) * lx + (ey - startY) * ly + (ez - startZ) * lz;
            if (dist < 1.0D) dist = 1.0D;
            if (dist > rayRange) dist = rayRange;
        }

        double endX = startX + lx * dist;
        double endY = startY + ly * dist;
        double endZ = startZ + lz * dist;

        spawnNythendraRayParticles(world, startX, startY, startZ, endX, endY, endZ);
        spawnImpactParticles(world, endX, endY, endZ);
        // Deals 3 damage to each entity within 4 blocks of the end point and applies a potion
        // effect lasting 100 ticks at amplifier 2.
        poisonDamageAoe(world, endX, endY, endZ, player, 3.0F, 4.0D, 100, 2);
        playSound(world, player, "random.bow", 1.0F, 1.25F);
    }

    /**
     * A coarse box comes from the player's box, expanded by the full ray vector and then grown by
     * 3 on each axis, and the world lists the entities in it other than the player. Each
     * candidate's centre is projected onto the ray and kept if it lies between 0 and rayRange
     * along the ray and within rayRadius of it. The candidate nearest along the ray is returned,
     * or null if none qualifies.
     */
    private static Object findRayEntity(Object world, Object player, double startX, double startY, double startZ,
                                        double lx, double ly, double lz, double rayRange, double rayRadius) throws Exception {
        Object playerBox = getField(player, "field_70121_D");
        Object rayBox = call(playerBox, "func_72321_a", new Class[]{double.class, double.class, double.class},
                new Object[]{Double.valueOf(lx * rayRange), Double.valueOf(ly * rayRange), Double.valueOf(lz * rayRange)});
        Object scanBox = call(rayBox, "func_72314_b", new Class[]{double.class, double.class, double.class},
                new Object[]{Double.valueOf(3.0D), Double.valueOf(3.0D), Double.valueOf(3.0D)});

        List entities = (List) call(world, "func_72839_b", new Class[]{
                Class.forName("net.minecraft.entity.Entity"),
                Class.forName("net.minecraft.util.AxisAlignedBB")
        }, new Object[]{player, scanBox});

        Object best = null;
        // Starts above rayRange so any accepted hit replaces it.
        double bestDist = rayRange + 1.0D;
        double r2 = rayRadius * rayRadius;
        for (Object entity : entities) {
            // Entities whose boolean field reads true are skipped; an unreadable field counts as
            // false.
            if (entity == null || entity == player || getBoolSafe(entity, "field_70128_L")) continue;
            double ex = getDoubleSafe(entity, "field_70165_t");
            double ey = getDoubleSafe(entity, "field_70163_u") + Math.max(0.5D, getFloatSafe(entity, "field_70131_O") * 0.5D);
            double ez = getDoubleSafe(entity, "field_70161_v");
            double along = (ex - startX) * lx + (ey - startY) * ly + (ez - startZ) * lz;
            if (along < 0.0D || along > rayRange) continue;
            double px = startX + lx * along;
            double py = startY + ly * along;
            double pz = startZ + lz * along;
            double dx = ex - px;
            double dy = ey - py;
            double dz = ez - pz;
            // Compares squared distances to avoid a square root: radius 1.75 gives 3.0625, so an
            // entity 1.5 off the line (2.25) qualifies and one 1.8 off (3.24) does not.
            if (dx * dx + dy * dy + dz * dz <= r2 && along < bestDist) {
                best = entity;
                bestDist = along;
            }
        }
        return best;
    }

    /**
     * Queries the entities other than the player in the cube around the centre, then keeps only
     * those whose centre lies inside the sphere, so cube corners are excluded: with radius 4, an
     * offset of (3, 3, 0) gives 18 > 16 and is skipped.
     */
    private static void poisonDamageAoe(Object world, double cx, double cy, double cz, Object player,
                                        float damage, double radius, int poisonTicks, int poisonAmp) throws Exception {
        Object box = makeAABB(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
        List entities = (List) call(world, "func_72839_b", new Class[]{
                Class.forName("net.minecraft.entity.Entity"),
                Class.forName("net.minecraft.util.AxisAlignedBB")
        }, new Object[]{player, box});

        // The source, class lookups and constructor are prepared once for the loop; a new effect
        // object is built for each target.
        Object source = makeDamageSource(player);
        Class<?> dmgSrcClass = Class.forName("net.minecraft.util.DamageSource");
        Class<?> potionClass = Class.forName("net.minecraft.potion.PotionEffect");
        Constructor<?> poisonCtor = potionClass.getConstructor(new Class[]{int.class, int.class, int.class});

        for (Object e : entities) {
            if (e == null || e == player) continue;
            double ex = getDoubleSafe(e, "field_70165_t");
            double ey = getDoubleSafe(e, "field_70163_u") + Math.max(0.5D, getFloatSafe(e, "field_70131_O") * 0.5D);
            double ez = getDoubleSafe(e, "field_70161_v");
            double d2 = (ex - cx) * (ex - cx) + (ey - cy) * (ey - cy) + (ez - cz) * (ez - cz);
            if (d2 > radius * radius) continue;

            // Damage and effect sit in separate try blocks, so a failure in one still lets the
            // other apply and one bad entity does not stop the loop.
            try {
                Method attack = e.getClass().getMethod("func_70097_a", new Class[]{dmgSrcClass, float.class});
                attack.invoke(e, new Object[]{source, Float.valueOf(damage)});
            } catch (Throwable ignored) {
            }

            try {
                Object poison = poisonCtor.newInstance(new Object[]{Integer.valueOf(19), Integer.valueOf(poisonTicks), Integer.valueOf(poisonAmp)});
                e.getClass().getMethod("func_70690_d", new Class[]{potionClass}).invoke(e, new Object[]{poison});
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Samples 43 evenly spaced points from start to end (t = i/42). The sine term moves x up and z
     * down by the same amount, at most 0.08, to make the line wave. Every fourth point (i = 0, 4,
     * ..., 40, eleven points) adds a second particle type.
     */
    private static void spawnNythendraRayParticles(Object world, double sx, double sy, double sz,
                                                   double ex, double ey, double ez) {
        int steps = 42;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            double x = sx + (ex - sx) * t;
            double y = sy + (ey - sy) * t;
            double z = sz + (ez - sz) * t;
            double wobble = Math.sin(t * 18.0D) * 0.08D;
            spawnParticle(world, "reddust", x + wobble, y, z - wobble, 1, 0.15D, 0.95D, 0.10D, 1.0D);
            if ((i & 3) == 0) spawnParticle(world, "witchMagic", x, y, z, 2, 0.05D, 0.05D, 0.05D, 0.01D);
        }
    }

    private static void spawnImpactParticles(Object world, double x, double y, double z) {
        spawnParticle(world, "reddust", x, y, z, 30, 0.25D, 0.90D, 0.15D, 1.0D);
        spawnParticle(world, "witchMagic", x, y, z, 24, 0.35D, 0.35D, 0.35D, 0.02D);
        spawnParticle(world, "largeexplode", x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Tries the nine-argument world method that takes a count and a speed. If that is missing or
     * fails, it falls back to the seven-argument method, which receives only the name, position
     * and offsets. Every failure is ignored, so the call never throws.
     */
    private static void spawnParticle(Object world, String particle, double x, double y, double z, int count,
                                      double ox, double oy, double oz, double speed) {
        try {
            Method m = world.getClass().getMethod("func_147487_a",
                    new Class[]{String.class, double.class, double.class, double.class, int.class, double.class, double.class, double.class, double.class});
            m.invoke(world, new Object[]{
                    particle,
                    Double.valueOf(x), Double.valueOf(y), Double.valueOf(z),
                    Integer.valueOf(count),
                    Double.valueOf(ox), Double.valueOf(oy), Double.valueOf(oz),
                    Double.valueOf(speed)
            });
        } catch (Throwable ignored) {
            try {
                Method m = world.getClass().getMethod("func_72869_a",
                        new Class[]{String.class, double.class, double.class, double.class, double.class, double.class, double.class});
                m.invoke(world, new Object[]{particle, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Double.valueOf(ox), Double.valueOf(oy), Double.valueOf(oz)});
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Creates the fireball with the shooter-and-direction constructor, or with the
     * position-and-direction one if that fails. It then moves the fireball 1.1 blocks ahead, at
     * 1.35 plus half the vertical look above the player, and sets three more doubles to a tenth of
     * the scaled look; with speed 1.05 and look (0, 0, 1) those are 0, 0 and 0.105.
     */
    private static void shootSmallFireball(Object world, Object player, double speed, boolean fakeExplosion) throws Exception {
        Object look = call(player, "func_70040_Z");
        double lx = getDouble(look, "field_72450_a");
        double ly = getDouble(look, "field_72448_b");
        double lz = getDouble(look, "field_72449_c");
        double px = getDouble(player, "field_70165_t");
        double py = getDouble(player, "field_70163_u") + 1.35D;
        double pz = getDouble(player, "field_70161_v");

        Class<?> worldClass = Class.forName("net.minecraft.world.World");
        Class<?> elbClass = Class.forName("net.minecraft.entity.EntityLivingBase");
        Class<?> entityClass = Class.forName("net.minecraft.entity.Entity");
        Class<?> fireballClass = Class.forName("net.minecraft.entity.projectile.EntitySmallFireball");

        Object fireball;
        try {
            Constructor<?> ctor = fireballClass.getConstructor(new Class[]{worldClass, elbClass, double.class, double.class, double.class});
            fireball = ctor.newInstance(new Object[]{world, player, Double.valueOf(lx * speed), Double.valueOf(ly * speed), Double.valueOf(lz * speed)});
        } catch (Throwable ignored) {
            Constructor<?> ctor = fireballClass.getConstructor(new Class[]{worldClass, double.class, double.class, double.class, double.class, double.class, double.class});
            fireball = ctor.newInstance(new Object[]{world, px + lx, py, pz + lz, lx * speed, ly * speed, lz * speed});
        }
        setDoubleSafe(fireball, "field_70165_t", px + lx * 1.10D);
        setDoubleSafe(fireball, "field_70163_u", py + ly * 0.50D);
        setDoubleSafe(fireball, "field_70161_v", pz + lz * 1.10D);
        setDoubleSafe(fireball, "field_70232_b", lx * speed * 0.10D);
        setDoubleSafe(fireball, "field_70233_c", ly * speed * 0.10D);
        setDoubleSafe(fireball, "field_70230_d", lz * speed * 0.10D);
        // Spawning is not guarded, so a failure here reaches onRightClick's catch and skips the
        // swing.
        world.getClass().getMethod("func_72838_d", new Class[]{entityClass}).invoke(world, new Object[]{fireball});
        playSound(world, player, fakeExplosion ? "random.bow" : "mob.ghast.fireball", 1.0F, fakeExplosion ? 1.5F : 1.0F);
    }

    /**
     * Unboxes the boxed variant, which always returns a non-null Boolean.
     */
    public static boolean attackNoKnockback(Object target, Object player, float baseDamage) {
        return attackNoKnockbackBoxed(target, player, baseDamage).booleanValue();
    }

    /**
     * Reads the target's three motion doubles before the hit and calls the damage method with a
     * player-based source. It then writes the motion back and clears a boolean field, so the hit
     * leaves the target's motion as it was. Returns the damage call's result, or false for a null
     * target or any failure.
     */
    public static Boolean attackNoKnockbackBoxed(Object target, Object player, float baseDamage) {
        if (target == null) return Boolean.FALSE;
        double motX = getDoubleSafe(target, "field_70159_w");
        double motY = getDoubleSafe(target, "field_70181_x");
        double motZ = getDoubleSafe(target, "field_70179_y");
        boolean result = false;
        try {
            Method damage = target.getClass().getMethod("func_70097_a", new Class[]{Class.forName("net.minecraft.util.DamageSource"), float.class});
            Object source = makeDamageSource(player);
            result = ((Boolean) damage.invoke(target, new Object[]{source, Float.valueOf(baseDamage)})).booleanValue();
        } catch (Throwable ignored) {
        }
        setDoubleSafe(target, "field_70159_w", motX);
        setDoubleSafe(target, "field_70181_x", motY);
        setDoubleSafe(target, "field_70179_y", motZ);
        setBoolSafe(target, "field_70133_I", false);
        return Boolean.valueOf(result);
    }

    /**
     * Uses the static factory that takes the player; if the class or method is missing or the call
     * fails, it returns a static field of DamageSource instead.
     */
    private static Object makeDamageSource(Object player) throws Exception {
        try {
            Class<?> playerClass = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Method m = Class.forName("net.minecraft.util.DamageSource").getMethod("func_76365_a", new Class[]{playerClass});
            return m.invoke(null, new Object[]{player});
        } catch (Throwable ignored) {
            Field f = Class.forName("net.minecraft.util.DamageSource").getField("field_76377_j");
            return f.get(null);
        }
    }

    /**
     * Prefers the static factory and falls back to the public constructor only when that method
     * does not exist; any other failure propagates.
     */
    private static Object makeAABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) throws Exception {
        Class<?> aabb = Class.forName("net.minecraft.util.AxisAlignedBB");
        try {
            Method m = aabb.getMethod("func_72330_a", new Class[]{double.class, double.class, double.class, double.class, double.class, double.class});
            return m.invoke(null, new Object[]{Double.valueOf(minX), Double.valueOf(minY), Double.valueOf(minZ), Double.valueOf(maxX), Double.valueOf(maxY), Double.valueOf(maxZ)});
        } catch (NoSuchMethodException ignored) {
            Constructor<?> c = aabb.getConstructor(new Class[]{double.class, double.class, double.class, double.class, double.class, double.class});
            return c.newInstance(new Object[]{Double.valueOf(minX), Double.valueOf(minY), Double.valueOf(minZ), Double.valueOf(maxX), Double.valueOf(maxY), Double.valueOf(maxZ)});
        }
    }

    private static void playSound(Object world, Object source, String sound, float volume, float pitch) {
        try {
            Method m = world.getClass().getMethod("func_72956_a", new Class[]{Class.forName("net.minecraft.entity.Entity"), String.class, float.class, float.class});
            m.invoke(world, new Object[]{source, sound, Float.valueOf(volume), Float.valueOf(pitch)});
        } catch (Throwable ignored) {
        }
    }

    private static void swing(Object player) {
        try {
            Method m = player.getClass().getMethod("func_71038_i");
            m.invoke(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included; exceptions pass to the caller.
     */
    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static Object call(Object target, String method, Class[] types, Object[] args) throws Exception {
        Method m = target.getClass().getMethod(method, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /**
     * getDeclaredField sees only one class's own fields, so the search climbs the superclass chain
     * until some class declares the name, and throws NoSuchFieldException once it passes Object.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Class<?> c = cls;
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object getField(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private static boolean getBool(Object target, String name) throws Exception {
        return field(target.getClass(), name).getBoolean(target);
    }

    /**
     * Returns false instead of throwing; the double and float readers below return 0.0 and 1.0 in
     * the same way.
     */
    private static boolean getBoolSafe(Object target, String name) {
        try { return field(target.getClass(), name).getBoolean(target); } catch (Throwable ignored) { return false; }
    }

    private static int getInt(Object target, String name) throws Exception {
        return field(target.getClass(), name).getInt(target);
    }

    private static double getDouble(Object target, String name) throws Exception {
        return field(target.getClass(), name).getDouble(target);
    }

    private static double getDoubleSafe(Object target, String name) {
        try { return field(target.getClass(), name).getDouble(target); } catch (Throwable ignored) { return 0.0D; }
    }

    private static float getFloatSafe(Object target, String name) {
        try { return field(target.getClass(), name).getFloat(target); } catch (Throwable ignored) { return 1.0F; }
    }

    /**
     * Ignores any failure and leaves the target unchanged.
     */
    private static void setDoubleSafe(Object target, String name, double value) {
        try { field(target.getClass(), name).setDouble(target, value); } catch (Throwable ignored) {}
    }

    private static void setBoolSafe(Object target, String name, boolean value) {
        try { field(target.getClass(), name).setBoolean(target, value); } catch (Throwable ignored) {}
    }
}
