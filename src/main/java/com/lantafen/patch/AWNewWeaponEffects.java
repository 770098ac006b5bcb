/*
 * Server-side weapon effects: held-item particles and lightning, a Sulfuras meteor dropped onto
 * the living entity the player aims at, a Scythe corruption cone that lingers and deals damage,
 * and Sulfuras on-hit fire with area damage. Each public entry point returns early when world is
 * null or world.field_72995_K is set, and discards any Throwable from its work. State lives in
 * static maps keyed by entity id: LAST_METEOR holds the tick of each player's last meteor for an
 * 8-tick cooldown, and CORRUPT holds at most one active Corruption per caster. tickCorruptions
 * must be called every tick to advance GLOBAL_TICK, which drives corruption expiry, drawing and
 * damage. All particles go through spawnParticle, which acts only on a world whose class name
 * contains WorldServer.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Runtime effect helpers for the Scythe of the Unmaker and Sulfuras.
 *
 * All world-facing helpers are reflection/guard wrapped and swallow any error.
 */
public final class AWNewWeaponEffects {
    private AWNewWeaponEffects() {}

    /**
     * Shared by every particle offset and every cone sample.
     */
    private static final Random RAND = new Random();
    /**
     * Keyed by Integer entity id; each value is the world tick (func_82737_E) of that player's
     * last successful meteor.
     */
    private static final Map LAST_METEOR = new HashMap();
    /**
     * Has weak keys, so an entry does not by itself keep its key object reachable;
     * isSulfurasMeteor reads it.
     */
    private static final Map METEORS = new WeakHashMap();
    /**
     * Keyed by caster entity id; while a key is present, that caster cannot start another
     * corruption until tickCorruptions removes it.
     */
    private static final Map CORRUPT = new HashMap();
    /**
     * Counts the tickCorruptions calls that passed the world checks; corruption end times are
     * measured against this counter, not against world time.
     */
    private static long GLOBAL_TICK = 0L;

    /**
     * One lingering cone: the cast position, the unit horizontal look direction (lx, lz) and the
     * GLOBAL_TICK after which it expires; the entity with id caster is never damaged by it.
     */
    static final class Corruption {
        int caster;
        double x;
        double y;
        double z;
        double lx;
        double lz;
        long end;
        Corruption(int caster, double x, double y, double z, double lx, double lz, long end) {
            this.caster = caster; this.x = x; this.y = y; this.z = z; this.lx = lx; this.lz = lz; this.end = end;
        }
    }

    /**
     * Runs while the scythe is held: 14 dust particles when AWScytheGiantConfig.enabled() returns
     * true and none otherwise, with lightning only on even values of field_70173_aa, i.e. every
     * other tick.
     */
    public static void scytheHeld(World world, EntityLivingBase living) {
        if (world == null || living == null || world.field_72995_K) return;
        try {
            spawnBlueRedDustTrail(world, living, AWScytheGiantConfig.enabled() ? 14 : 0, 0.9D);
            if ((living.field_70173_aa & 1) == 0) {
                callLightning(world, living);
                callRaisedLightning(world, living);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Four flame particles at height +1, each offset by up to 0.35 on x and on z.
     */
    public static void sulfurasHeld(World world, EntityLivingBase living) {
        if (world == null || living == null || world.field_72995_K) return;
        try {
            double y = living.field_70163_u + 1.0D;
            for (int i = 0; i < 4; i++) {
                double rx = (RAND.nextDouble() - 0.5D) * 0.70D;
                double rz = (RAND.nextDouble() - 0.5D) * 0.70D;
                spawnParticle(world, "flame", living.field_70165_t + rx, y, living.field_70161_v + rz, 1, 0.025D, 0.018D, 0.025D, 0.006D);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns true only when a meteor was spawned. With a last cast at tick 100, a cast at tick
     * 107 fails (7 < 8) and one at tick 108 passes. The cooldown is recorded only after a target
     * is found, so aiming at nothing does not start it.
     */
    public static boolean castSulfurasMeteor(World world, EntityPlayer player) {
        if (world == null || player == null || world.field_72995_K) return false;
        try {
            int id = getEntityId(player);
            long now = world.func_82737_E();
            Long last = (Long) LAST_METEOR.get(Integer.valueOf(id));
            if (last != null && now - last.longValue() < 8L) return false;

            EntityLivingBase target = findPointedLiving(player, 100.0D);
            if (target == null) return false;
            LAST_METEOR.put(Integer.valueOf(id), Long.valueOf(now));

            EntityLargeFireball meteor = new EntityLargeFireball(world);
            // The meteor starts 65 blocks above the target with straight-down motion; the motion
            // fields are set by reflection and skipped silently if they are absent.
            meteor.func_70107_b(target.field_70165_t, target.field_70163_u + 65.0D, target.field_70161_v);
            setIntIfPresent(meteor, "field_92057_e", 2);
            setDouble(meteor, "field_70232_b", 0.0D);
            setDouble(meteor, "field_70233_c", -0.10D);
            setDouble(meteor, "field_70230_d", 0.0D);
            setDouble(meteor, "field_70159_w", 0.0D);
            setDouble(meteor, "field_70181_x", -1.0D);
            setDouble(meteor, "field_70179_y", 0.0D);
            // Tagged before it is added to the world, so the damage hooks can recognise it from
            // its first tick.
            AWAbilityDamageHooks.markSulfurasMeteor(meteor, player);
            world.func_72838_d(meteor);
            playLuneSound(world, player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Delegates to castSulfurasMeteor and discards its result.
     */
    public static void shootSulfurasGhastFireball(World world, EntityPlayer player) {
        castSulfurasMeteor(world, player);
    }

    /**
     * True when the object itself is a key in METEORS, or when the result of its func_76346_g is;
     * any reflective failure yields false.
     */
    public static boolean isSulfurasMeteor(Object object) {
        if (object == null) return false;
        if (METEORS.containsKey(object)) return true;
        try {
            Object owner = object.getClass().getMethod("func_76346_g").invoke(object);
            return METEORS.containsKey(owner);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void markMeteor(Object object) {
        try { METEORS.put(object, Boolean.TRUE); } catch (Throwable ignored) {}
    }

    /**
     * Returns false when this caster already has an active corruption. The stored direction is the
     * horizontal look vector scaled to length 1.
     */
    public static boolean castScytheCorruption(World world, EntityPlayer player) {
        if (world == null || player == null || world.field_72995_K) return false;
        try {
            int id = getEntityId(player);
            if (CORRUPT.containsKey(Integer.valueOf(id))) return false;
            Vec3 look = player.func_70040_Z();
            double lx = look.field_72450_a;
            double lz = look.field_72449_c;
            double lenLook = Math.sqrt(lx * lx + lz * lz);
            // Looking straight up or down leaves almost no horizontal component, so the direction
            // is rebuilt from field_70177_z: 0 gives (0, 1) and 90 gives (-1, about 0).
            if (lenLook < 0.0001D) {
                lx = -Math.sin(Math.toRadians(player.field_70177_z));
                lz = Math.cos(Math.toRadians(player.field_70177_z));
                lenLook = Math.sqrt(lx * lx + lz * lz);
            }
            // Expires at GLOBAL_TICK + 160; removal needs GLOBAL_TICK > end, so the cone is drawn
            // and applied on the next 160 ticks.
            CORRUPT.put(Integer.valueOf(id), new Corruption(id, player.field_70165_t, player.field_70163_u, player.field_70161_v, lx / lenLook, lz / lenLook, GLOBAL_TICK + 160L));
            playScytheSound(world, player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * GLOBAL_TICK is incremented before the empty check, so it advances on every qualifying call
     * even when no corruption exists. Expired entries are removed through the iterator so the map
     * is not modified outside it during the loop.
     */
    public static void tickCorruptions(World world) {
        if (world == null || world.field_72995_K) return;
        GLOBAL_TICK++;
        try {
            if (CORRUPT.isEmpty()) return;
            Iterator it = CORRUPT.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Corruption c = (Corruption) entry.getValue();
                if (GLOBAL_TICK > c.end) {
                    it.remove();
                    continue;
                }
                renderCorruption(world, c);
                damageCorruption(world, c);
            }
        } catch (Throwable ignored) {}
    }

    private static void renderCorruption(World world, Corruption c) {
        // Dust filling a 70-degree cone up to 14 blocks in front of the cast point.
        for (int i = 0; i < 110; i++) {
            double d = RAND.nextDouble() * 14.0D;
            // side spans ±0.611 radians; px and pz rotate (lx, lz) by that angle and then scale it
            // by d.
            double side = (RAND.nextDouble() - 0.5D) * 1.2217304763960306D;
            double cos = Math.cos(side);
            double sin = Math.sin(side);
            double px = c.x + (c.lx * cos - c.lz * sin) * d;
            double pz = c.z + (c.lz * cos + c.lx * sin) * d;
            spawnSkyBlueDust(world, px, c.y + 0.08D + RAND.nextDouble() * 0.55D, pz);
        }
    }

    /**
     * The 15-block box only narrows the search, over a height range from y-4 to y+5; the distance
     * and cone tests below decide who is hit.
     */
    private static void damageCorruption(World world, Corruption c) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(c.x - 15.0D, c.y - 4.0D, c.z - 15.0D, c.x + 15.0D, c.y + 5.0D, c.z + 15.0D);
            List list = world.func_72872_a(EntityLivingBase.class, box);
            for (Object object : list) {
                if (!(object instanceof EntityLivingBase)) continue;
                EntityLivingBase living = (EntityLivingBase) object;
                if (getEntityId(living) == c.caster) continue;
                double dx = living.field_70165_t - c.x;
                double dz = living.field_70161_v - c.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 14.0D) continue;
                // Cosine of the angle between the entity's horizontal offset and the cone
                // direction. With direction (0, 1), an offset of (3, 4) gives dist 5 and 4/5 =
                // 0.8, which is below the threshold, so it is missed; an offset of (2, 4) gives
                // about 0.894 and is hit. An entity exactly at the cast point divides by 1 and
                // gets 0.
                double dx2 = (dx * c.lx + dz * c.lz) / (dist < 0.001D ? 1.0D : dist);
                // cos(35 degrees): only entities inside the cone are hit
                if (dx2 < 0.81915204D) continue;
                spawnBlueRedDustTrail(world, living, 5, 0.9D);
                // Damage of 4 lands when the victim's own field_70173_aa is a multiple of 20, so
                // each victim is struck on its own counter rather than in step with the others.
                if (living.field_70173_aa % 20 == 0) {
                    living.func_70097_a(DamageSource.field_76376_m, 4.0F);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Uses the target's world. The burst sits at mid-body, at least 0.5 above the feet.
     */
    public static void sulfurasHit(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        if (target == null || attacker == null) return;
        try {
            World world = target.field_70170_p;
            if (world == null || world.field_72995_K) return;
            double x = target.field_70165_t;
            double y = target.field_70163_u + Math.max(0.5D, target.field_70131_O * 0.5D);
            double z = target.field_70161_v;
            spawnSpreadFireHit(world, x, y, z);
            target.func_70015_d(5);
            // The struck target is passed as main and the attacker as source, so the area damage skips both.
            sulfurasAoe(world, x, y, z, target, attacker, 4.0F);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns a living entity other than the player, within range, whose direction from the point
     * raised by func_70047_e is within about 10 degrees of the look vector (dot > 0.985), or null.
     * A candidate replaces the current best only if it is both better aligned and nearer, so with
     * several entities in the cone the result depends on list order.
     */
    private static EntityLivingBase findPointedLiving(EntityPlayer player, double range) {
        World world = player.field_70170_p;
        Vec3 look = player.func_70040_Z();
        double ox = player.field_70165_t;
        double oy = player.field_70163_u + player.func_70047_e();
        double oz = player.field_70161_v;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(ox - range, oy - range, oz - range, ox + range, oy + range, oz + range);
        List list = world.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase best = null;
        double bestDot = 0.985D;
        double bestDist = range + 1.0D;
        for (Object object : list) {
            if (!(object instanceof EntityLivingBase) || object == player) continue;
            EntityLivingBase living = (EntityLivingBase) object;
            double dx = living.field_70165_t - ox;
            // Aims at the entity's mid-height, the same point sulfurasHit uses.
            double dy = living.field_70163_u + Math.max(0.5D, living.field_70131_O * 0.5D) - oy;
            double dz = living.field_70161_v - oz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist < 0.001D || dist > range) continue;
            double dot = (dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c) / dist;
            if (dot > bestDot && dist < bestDist) {
                bestDot = dot;
                bestDist = dist;
                best = living;
            }
        }
        return best;
    }

    /**
     * Calls AWAbilityDamageHooks.dealSulfurasOnHit with source for each living entity in a 6×4×6
     * box around the point, leaving out main and source.
     */
    private static void sulfurasAoe(World world, double x, double y, double z, EntityLivingBase main, Entity source, float damage) {
        try {
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - 3.0D, y - 2.0D, z - 3.0D, x + 3.0D, y + 2.0D, z + 3.0D);
            List list = world.func_72872_a(EntityLivingBase.class, box);
            for (Object object : list) {
                if (!(object instanceof EntityLivingBase) || object == main || object == source) continue;
                AWAbilityDamageHooks.dealSulfurasOnHit((EntityLivingBase) object, source);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 60 flame and 25 largesmoke particles, all centred on one point with a wide spread.
     */
    private static void spawnSpreadFireHit(World world, double x, double y, double z) {
        for (int i = 0; i < 60; i++) {
            spawnParticle(world, "flame", x, y, z, 1, 1.20D, 0.75D, 1.20D, 0.05D);
        }
        for (int i = 0; i < 25; i++) {
            spawnParticle(world, "largesmoke", x, y, z, 1, 1.00D, 0.55D, 1.00D, 0.02D);
        }
    }

    /**
     * Places particles within ±0.375 horizontally, and vertically from the feet up to the entity
     * height (at least 0.4) plus height.
     */
    private static void spawnBlueRedDustTrail(World world, EntityLivingBase living, int amount, double height) {
        for (int i = 0; i < amount; i++) {
            double x = living.field_70165_t + (RAND.nextDouble() - 0.5D) * 0.75D;
            double y = living.field_70163_u + RAND.nextDouble() * (Math.max(0.4D, living.field_70131_O) + height);
            double z = living.field_70161_v + (RAND.nextDouble() - 0.5D) * 0.75D;
            spawnSkyBlueDust(world, x, y, z);
        }
    }

    private static void spawnSkyBlueDust(World world, double x, double y, double z) {
        spawnParticle(world, "reddust", x, y, z, 0, 0.20D, 0.61D, 0.90D, 1.0D);
    }

    /**
     * Calls spawnBlueLightning on the helper class by reflection; if the class or method is
     * missing or the call throws, it spawns four witchMagic particles instead.
     */
    private static void callLightning(World world, EntityLivingBase living) {
        try {
            Class cls = Class.forName("com.lantafen.energyblade.AWStandaloneLightningServerSync");
            cls.getMethod("spawnBlueLightning", new Class[] { World.class, EntityLivingBase.class }).invoke(null, new Object[] { world, living });
        } catch (Throwable ignored) {
            spawnParticle(world, "witchMagic", living.field_70165_t, living.field_70163_u + 1.0D, living.field_70161_v, 4, 0.7D, 0.9D, 0.7D, 0.0D);
        }
    }

    private static void callRaisedLightning(World world, EntityLivingBase living) {
        // Strike two blocks above the entity through the standalone lightning helper; if it has no
        // coordinate method, fall back to a normal lightning call.
        try {
            // If this class cannot be loaded, the outer catch swallows the error and nothing is
            // spawned, not even the particle fallback in callLightning.
            Class cls = Class.forName("com.lantafen.energyblade.AWStandaloneLightningServerSync");
            try {
                cls.getMethod("spawnBlueLightningAt", new Class[] { World.class, Double.TYPE, Double.TYPE, Double.TYPE })
                        .invoke(null, new Object[] { world, Double.valueOf(living.field_70165_t), Double.valueOf(living.field_70163_u + 2.0D), Double.valueOf(living.field_70161_v) });
            } catch (Throwable ignored2) {
                callLightning(world, living);
            }
        } catch (Throwable ignored) {}
    }

    private static void playLuneSound(World world, EntityPlayer player) {
        try { world.func_72956_a(player, "fire.fire", 1.0F, 0.55F); } catch (Throwable ignored) {}
    }

    private static void playScytheSound(World world, EntityPlayer player) {
        try { world.func_72956_a(player, "mob.endermen.portal", 1.0F, 0.7F); } catch (Throwable ignored) {}
    }

    /**
     * Takes Object so that both the WorldServer check and the call are made by name; any other
     * world type, or a missing method, produces nothing.
     */
    private static void spawnParticle(Object world, String name, double x, double y, double z, int count, double sx, double sy, double sz, double speed) {
        try {
            if (world.getClass().getName().indexOf("WorldServer") >= 0) {
                Method method = world.getClass().getMethod("func_147487_a", new Class[] { String.class, double.class, double.class, double.class, int.class, double.class, double.class, double.class, double.class });
                method.invoke(world, new Object[] { name, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Integer.valueOf(count), Double.valueOf(sx), Double.valueOf(sy), Double.valueOf(sz), Double.valueOf(speed) });
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Falls back to the identity hash if the id call throws, so map keys still differ per object.
     */
    private static int getEntityId(EntityLivingBase living) {
        try { return living.func_145782_y(); } catch (Throwable ignored) { return System.identityHashCode(living); }
    }

    /**
     * getField finds only public fields, inherited ones included; any failure is ignored, as it is
     * in setDouble.
     */
    private static void setIntIfPresent(Object object, String field, int value) {
        try { object.getClass().getField(field).setInt(object, value); } catch (Throwable ignored) {}
    }

    private static void setDouble(Object object, String field, double value) {
        try { object.getClass().getField(field).setDouble(object, value); } catch (Throwable ignored) {}
    }
}
