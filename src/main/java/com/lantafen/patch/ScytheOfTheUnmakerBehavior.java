/*
 * Creates cone-shaped corruption zones in front of a caster on the server, then draws blue dust
 * inside them and damages living entities there until they expire. castCorruption stores one
 * Corruption per caster id in the static ACTIVE_CORRUPTIONS map and runs one render-and-damage
 * pass at once. onHeldTick later calls tickCorruptions. That method uses LAST_PROCESSED_WORLD_TIME
 * to handle each world time once per dimension, drops expired zones and repeats the pass for zones
 * in the ticking dimension. All dust goes through ScytheOfTheUnmakerParticleNet, whose init is
 * called before any dust is sent.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Scythe of the Unmaker: casts an oriented cone-shaped corruption region in front of
 * the caster that shows blue dust and periodically damages living entities inside it.
 */
public final class ScytheOfTheUnmakerBehavior {
    private ScytheOfTheUnmakerBehavior() {}

    private static final double RADIUS = 14.0D;
    private static final double CONE_DEGREES = 35.0D;
    /**
     * CONE_DEGREES is the half-angle, so the cone is 70 degrees wide. Its cosine, about 0.819, is
     * the cutoff for the dot-product test in damageCorruption.
     */
    private static final double HALF_ANGLE_RAD = Math.toRadians(CONE_DEGREES);
    private static final double COS_HALF_ANGLE = Math.cos(HALF_ANGLE_RAD);
    /**
     * A zone stays active while the world time is at most its cast time plus 160, which covers 161
     * world-time values including the cast tick.
     */
    private static final long DURATION_TICKS = 160L;

    private static final Random RAND = new Random();
    private static final Map<Integer, Corruption> ACTIVE_CORRUPTIONS = new HashMap<Integer, Corruption>();

    /**
     * Holds the latest world time seen; getWorldTime counts up from it when reading the world time
     * throws.
     */
    private static long scytheTick = 0L;
    /**
     * The last world time processed, keyed by dimension; a dimension with no entry is never taken
     * as a repeat.
     */
    private static final Map<Integer, Long> LAST_PROCESSED_WORLD_TIME = new HashMap<Integer, Long>();

    /**
     * This can be called once per holder per tick; tickCorruptions processes each world time only
     * once per dimension.
     */
    public static void onHeldTick(World w, EntityLivingBase held) {
        ScytheOfTheUnmakerParticleNet.init();
        AWNewWeaponEffects.scytheHeld(w, held);
        tickCorruptions(w);
    }
    /** Starts a corruption for the player on the server unless one is still active. */
    public static boolean castCorruption(World w, EntityPlayer p) {
        try {
            ScytheOfTheUnmakerParticleNet.init();
            // Returns false for a null world or player, or when field_72995_K is set.
            if (w == null || p == null || w.field_72995_K) return false;

            long now = getWorldTime(w);
            scytheTick = now;
            int id = getEntityId(p);

            Corruption active = ACTIVE_CORRUPTIONS.get(Integer.valueOf(id));
            // A still-active zone blocks a new cast by the same caster. An expired zone not yet
            // purged is removed before the new one is stored.
            if (active != null && now <= active.endTick) return false;
            if (active != null) ACTIVE_CORRUPTIONS.remove(Integer.valueOf(id));

            // Only the horizontal part of the look vector is used, normalised. For example, look
            // (0.3, 0.9, 0.3) has a horizontal length of about 0.424, which gives direction
            // (0.707, 0.707). Looking nearly straight up or down makes that length almost zero, so
            // the yaw supplies the direction instead.
            Vec3 look = p.func_70040_Z();
            double dx = look.field_72450_a;
            double dz = look.field_72449_c;
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.0001D) {
                double yaw = Math.toRadians((double)p.field_70177_z);
                dx = -Math.sin(yaw);
                dz = Math.cos(yaw);
                len = Math.sqrt(dx * dx + dz * dz);
            }
            if (len < 0.0001D) return false;

            Corruption c = new Corruption(id, p.field_70165_t, p.field_70163_u, p.field_70161_v, dx / len, dz / len, now + DURATION_TICKS);
            // Set after construction because the constructor does not take a dimension;
            // tickCorruptions compares it with the ticking world's dimension.
            c.dimension = w.field_73011_w.field_76574_g;
            ACTIVE_CORRUPTIONS.put(Integer.valueOf(id), c);
            playCastSound(w, p);

            renderCorruption(w, c);
            // The first pass happens at the cast itself, without waiting for the next held tick.
            damageCorruption(w, c, now);

            // Runs only after the zone is stored, so a throw here returns false but leaves the
            // zone registered.
            p.func_71045_bC().func_77972_a(1, p);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void tickCorruptions(World w) {
        if (w == null || w.field_72995_K) return;
        try {
            long now = getWorldTime(w);
            int dim = w.field_73011_w.field_76574_g;
            // Repeated calls within the same world time and dimension return here, so dust and
            // damage happen once per tick.
            Long last = LAST_PROCESSED_WORLD_TIME.put(Integer.valueOf(dim), Long.valueOf(now));
            // put returns the previous value, so a second call for the same dimension and world
            // time, for example from another holder, stops here.
            if (last != null && last.longValue() == now) return;
            scytheTick = now;

            if (ACTIVE_CORRUPTIONS.isEmpty()) return;
            Iterator<Map.Entry<Integer, Corruption>> it = ACTIVE_CORRUPTIONS.entrySet().iterator();
            while (it.hasNext()) {
                Corruption c = it.next().getValue();
                // Expired zones are removed whatever their dimension. The iterator's remove keeps
                // the loop valid while entries are deleted.
                if (now > c.endTick) {
                    it.remove();
                    continue;
                }
                if (c.dimension != dim) continue;
                renderCorruption(w, c);
                damageCorruption(w, c, now);
            }
        } catch (Throwable ignored) {}
    }

    private static void renderCorruption(World w, Corruption c) {
        try {
            // Dust is sent from the server to clients by the particle channel.
            if (!(w instanceof WorldServer)) return;

            // Fill the oriented sector with random points; fresh points each tick
            // give a dissolving look instead of a fixed outline.
            for (int i = 0; i < 180; i++) {
                // Distance is uniform along the radius, so dust is denser near the caster. The
                // angle offset is uniform within 35 degrees either side of the axis.
                double dist = RAND.nextDouble() * RADIUS;
                double offset = (RAND.nextDouble() - 0.5D) * HALF_ANGLE_RAD * 2.0D;
                double cosO = Math.cos(offset);
                double sinO = Math.sin(offset);

                // Rotates the unit axis (lx, lz) by the offset. For an axis of (1, 0) and an
                // offset of 35 degrees, the point's direction is (0.819, 0.574).
                double nx = c.lx * cosO - c.lz * sinO;
                double nz = c.lz * cosO + c.lx * sinO;
                double x = c.x + nx * dist;
                double z = c.z + nz * dist;
                double y = c.y + 0.08D + RAND.nextDouble() * 0.65D;
                spawnScytheBlueDust(w, x, y, z);
            }
        } catch (Throwable ignored) {}
    }

    private static void damageCorruption(World w, Corruption c, long now) {
        try {
            // The box reaches one block past the radius horizontally, and from 4 below to 5 above
            // the cast height. The circle and cone tests below narrow it.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(c.x - RADIUS - 1.0D, c.y - 4.0D, c.z - RADIUS - 1.0D,
                    c.x + RADIUS + 1.0D, c.y + 5.0D, c.z + RADIUS + 1.0D);
            List<?> list = w.func_72872_a(EntityLivingBase.class, box);
            for (Object o : list) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase)o;
                if (getEntityId(target) == c.casterId) continue;

                double dx = target.field_70165_t - c.x;
                double dz = target.field_70161_v - c.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > RADIUS) continue;
                // Targets within 0.001 of the origin skip the angle test, which avoids dividing by
                // a near-zero distance. With an axis of (1, 0), a target at dx 5, dz 5 is 7.07
                // away and gives a dot of 0.707. That is below 0.819, so at 45 degrees it lies
                // outside the cone.
                if (dist > 0.001D) {
                    double dot = (dx * c.lx + dz * c.lz) / dist;
                    if (dot < COS_HALF_ANGLE) continue;
                }

                spawnEntityBlueTrail(w, target);
                // The test uses absolute world time, not time since the cast. The hook fires on
                // world times divisible by 10, while the trail shows on every processed tick.
                if (now % 10L == 0L) {
                    AWAbilityDamageHooks.scytheUnmakerRipReality(w, target, c.casterId);
                }
            }
        } catch (Throwable ignored) {}
    }

    /** Burst of blue dust around a hit entity. */
    public static void onHitVisual(Object victim) {
        try {
            if (!(victim instanceof EntityLivingBase)) return;
            EntityLivingBase e = (EntityLivingBase)victim;
            World w = e.field_70170_p;
            if (!(w instanceof WorldServer)) return;

            double x = e.field_70165_t;
            // The centre sits half of field_70131_O above the feet, with a minimum of 0.4.
            double y = e.field_70163_u + Math.max(0.4D, e.field_70131_O * 0.5D);
            double z = e.field_70161_v;

            // Dense cube of dust around the entity.
            for (int i = 0; i < 160; i++) {
                double ox = (RAND.nextDouble() - 0.5D) * 3.0D;
                double oy = (RAND.nextDouble() - 0.5D) * 3.0D;
                double oz = (RAND.nextDouble() - 0.5D) * 3.0D;
                spawnScytheBlueDust(w, x + ox, y + oy, z + oz);
            }
        } catch (Throwable ignored) {}
    }
    private static void spawnEntityBlueTrail(World w, EntityLivingBase e) {
        try {
            // Heights range from the feet up to 0.9 above h, where h is at least 0.4.
            double h = Math.max(0.4D, e.field_70131_O);
            for (int i = 0; i < 8; i++) {
                double x = e.field_70165_t + (RAND.nextDouble() - 0.5D) * 0.8D;
                double y = e.field_70163_u + RAND.nextDouble() * (h + 0.9D);
                double z = e.field_70161_v + (RAND.nextDouble() - 0.5D) * 0.8D;
                spawnScytheBlueDust(w, x, y, z);
            }
        } catch (Throwable ignored) {}
    }

    private static void spawnScytheBlueDust(World w, double x, double y, double z) {
        try {
            ScytheOfTheUnmakerParticleNet.blueDust(w, x, y, z);
        } catch (Throwable ignored) {}
    }

    private static long getWorldTime(World w) {
        try {
            return w.func_82737_E();
        } catch (Throwable ignored) {
            // When the world time cannot be read, scytheTick is incremented so each call still
            // sees a new, increasing value.
            return ++scytheTick;
        }
    }

    private static void playCastSound(World w, EntityPlayer p) {
        try {
            w.func_72956_a(p, "mob.endermen.portal", 1.0F, 0.7F);
        } catch (Throwable ignored) {}
    }

    private static int getEntityId(EntityLivingBase e) {
        try {
            return e.func_145782_y();
        } catch (Throwable ignored) {
            // castCorruption and damageCorruption both take ids from this method, so the caster
            // comparison uses the same fallback for the same object.
            return System.identityHashCode(e);
        }
    }

    /** An active corruption region: caster, origin, horizontal direction, end time and dimension. */
    static final class Corruption {
        /**
         * Not final because castCorruption assigns it after construction.
         */
        int dimension;
        final int casterId;
        final double x;
        final double y;
        final double z;
        /**
         * The unit-length horizontal direction of the cone's axis.
         */
        final double lx;
        final double lz;
        final long endTick;

        Corruption(int casterId, double x, double y, double z, double lx, double lz, long endTick) {
            this.casterId = casterId;
            this.x = x;
            this.y = y;
            this.z = z;
            this.lx = lx;
            this.lz = lz;
            this.endTick = endTick;
        }
    }
}
