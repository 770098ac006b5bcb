/*
 * Server-side fire and plague effects shared by weapon behaviors. They cover particle patterns
 * around a player or a target, damage that skips invulnerability ticks, small fireballs, area
 * burns and a plague beam. Most helpers first check server() and the entities they need, and many
 * swallow any throwable. shootPlague chains the others: rayHit picks the target, rnd scatters the
 * beam and burst particles, and plagueAoe damages around the burst point. damageNearbyFire calls
 * fireDamageNoIframe for each entity it hits.
 */
package com.lantafen.patch;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Static helpers for fire and plague weapon effects.
 */
final class FireUtil {

    private FireUtil() {}

    /**
     * True only for a non-null world whose field_72995_K flag is false; the effect helpers return
     * early otherwise.
     */
    static boolean server(World world) {
        return world != null && !world.field_72995_K;
    }

    /**
     * Uses the world's random, falling back to Math.random when the world or its random is null or
     * the call throws; either way the result lies in [0, 1).
     */
    static double rnd(World world) {
        try {
            return world.field_73012_v.nextDouble();
        } catch (Throwable ex) {
            return Math.random();
        }
    }

    static void fieryGround(World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        // Places three points at a random angle and a radius of 0.3 to 1.2 from the player. Only
        // even indices add smoke, so two of the three do.
        for (int i = 0; i < 3; i++) {
            double ang = rnd(world) * Math.PI * 2.0D;
            double rad = 0.3D + rnd(world) * 0.9D;
            double x = player.field_70165_t + Math.cos(ang) * rad;
            double z = player.field_70161_v + Math.sin(ang) * rad;
            double y = player.field_70163_u + 0.05D;
            ParticleCompat.spawn(world, "flame", x, y, z, 0.0D, 0.02D, 0.0D);
            if ((i & 1) == 0) {
                ParticleCompat.spawn(world, "smoke", x, y, z, 0.0D, 0.01D, 0.0D);
            }
        }
    }

    static void fieryHit(World world, EntityLivingBase target) {
        if (!server(world) || target == null) return;
        double cx = target.field_70165_t;
        // The center sits 0.55 of field_70131_O above the target's position. Spread is ±0.5
        // horizontally and ± half of field_70131_O vertically. Every fourth point, six of the 24,
        // also gets large smoke.
        double cy = target.field_70163_u + target.field_70131_O * 0.55D;
        double cz = target.field_70161_v;
        for (int i = 0; i < 24; i++) {
            double spreadX = (rnd(world) - 0.5D) * 1.0D;
            double spreadY = (rnd(world) - 0.5D) * target.field_70131_O;
            double spreadZ = (rnd(world) - 0.5D) * 1.0D;
            ParticleCompat.spawn(world, "flame", cx + spreadX, cy + spreadY, cz + spreadZ, 0.0D, 0.05D, 0.0D);
            if (i % 4 == 0) {
                ParticleCompat.spawn(world, "largesmoke", cx + spreadX, cy + spreadY, cz + spreadZ, 0.0D, 0.02D, 0.0D);
            }
        }
    }

    static void blazingPulse(World world, EntityPlayer player, double r) {
        if (!server(world) || player == null) return;
        // Spaces 96 points evenly around the circle, 3.75 degrees apart. Each radius is jittered
        // to 75–100% of r, so r = 4 puts points 3 to 4 blocks out. Every third point, 32 in all,
        // adds large smoke.
        int points = 96;
        for (int i = 0; i < points; i++) {
            double ang = (Math.PI * 2.0D * i) / points;
            double rr = r * (0.75D + 0.25D * rnd(world));
            double x = player.field_70165_t + Math.cos(ang) * rr;
            double z = player.field_70161_v + Math.sin(ang) * rr;
            double y = player.field_70163_u + 0.08D;
            ParticleCompat.spawn(world, "flame", x, y, z, 0.0D, 0.035D, 0.0D);
            if (i % 3 == 0) {
                ParticleCompat.spawn(world, "largesmoke", x, y, z, 0.0D, 0.015D, 0.0D);
            }
        }
    }

    /** Apply fire damage bypassing existing iframes, then restore the original invulnerability ticks. */
    static void fireDamageNoIframe(EntityPlayer attacker, EntityLivingBase target, float damage) {
        if (attacker == null || target == null) return;
        // The prior value is captured before zeroing, so the finally block restores it even when
        // the damage call throws. The damage comes from the fixed DamageSource.field_76372_a, not
        // from the attacker.
        int origIframes = target.field_70172_ad;
        try {
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.field_76372_a, damage);
        } catch (Throwable ignored) {
        } finally {
            try { target.field_70172_ad = origIframes; } catch (Throwable ignored) {}
        }
    }

    static void shootSmallFireball(World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        try {
            Vec3 dir = player.func_70040_Z();
            if (dir == null) return;
            // The fireball starts 1.4 blocks along the look vector from eye height, and nothing
            // spawns when func_70040_Z returns null. After construction its three motion fields
            // are overwritten with one tenth of the look vector. The sound plays and the entity
            // spawns before the held stack, if any, gets func_77972_a(5, player) and func_71038_i
            // is called.
            EntitySmallFireball fb = new EntitySmallFireball(world, player, dir.field_72450_a, dir.field_72448_b, dir.field_72449_c);
            fb.func_70107_b(
                    player.field_70165_t + dir.field_72450_a * 1.4D,
                    player.field_70163_u + player.func_70047_e() + dir.field_72448_b * 1.4D,
                    player.field_70161_v + dir.field_72449_c * 1.4D);
            fb.field_70232_b = dir.field_72450_a * 0.1D;
            fb.field_70233_c = dir.field_72448_b * 0.1D;
            fb.field_70230_d = dir.field_72449_c * 0.1D;
            world.func_72956_a(player, "mob.ghast.fireball", 0.8F, 1.2F);
            world.func_72838_d(fb);
            ItemStack held = player.func_70694_bm();
            if (held != null) {
                held.func_77972_a(5, player);
            }
            player.func_71038_i();
        } catch (Throwable ignored) {}
    }

    /** Damages and ignites all non-attacker living entities within {@code radius}. */
    static void damageNearbyFire(World world, EntityPlayer attacker, double radius, float dmg, int fireSeconds) {
        if (!server(world) || attacker == null) return;
        try {
            // The box reaches radius horizontally but only 2 below and 3 above the attacker, and
            // the later check trims the square to a horizontal circle. Example with radius 3: an
            // entity 2 east and 2 south (8 ≤ 9) is hit; one 3 east and 1 south (10 > 9) is skipped
            // even though it lies inside the box.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    attacker.field_70165_t - radius, attacker.field_70163_u - 2.0D, attacker.field_70161_v - radius,
                    attacker.field_70165_t + radius, attacker.field_70163_u + 3.0D, attacker.field_70161_v + radius);
            @SuppressWarnings("unchecked")
            List<Object> found = world.func_72872_a(EntityLivingBase.class, box);
            for (Object o : found) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                // Skips the attacker and any entity flagged field_70128_L.
                if (target == attacker || target.field_70128_L) continue;
                double dx = target.field_70165_t - attacker.field_70165_t;
                double dz = target.field_70161_v - attacker.field_70161_v;
                if (dx * dx + dz * dz > radius * radius) continue;
                // The target is ignited before the damage is applied.
                target.func_70015_d(fireSeconds);
                fireDamageNoIframe(attacker, target, dmg);
            }
        } catch (Throwable ignored) {}
    }

    /** Soft red dust trail around the player. */
    static void nythendraTrail(World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        // Each call spawns two pairs within ±0.4 horizontally, 0.9 to 1.7 above the player's
        // position. The reddust particle gets 0.2 as its first velocity argument, and a
        // "noParticle" spawn follows at the same point.
        for (int i = 0; i < 2; i++) {
            double dx = (rnd(world) - 0.5D) * 0.8D;
            double y = player.field_70163_u + 0.9D + rnd(world) * 0.8D;
            double dz = (rnd(world) - 0.5D) * 0.8D;
            ParticleCompat.spawn(world, "reddust",
                    player.field_70165_t + dx, y, player.field_70161_v + dz,
                    0.2D, 0.0D, 0.0D);
            ParticleCompat.spawn(world, "noParticle",
                    player.field_70165_t + dx, y, player.field_70161_v + dz,
                    0.0D, 0.03D, 0.0D);
        }
    }

    /** Plague AoE around a point: small damage and a potion effect on non-attacker living entities in a sphere. */
    static void plagueAoe(World world, EntityPlayer attacker, double cx, double cy, double cz) {
        if (!server(world) || attacker == null) return;
        try {
            // Uses a fixed 4-block radius, with distance measured to the target's middle (position
            // plus half of field_70131_O). Example: a middle offset 3 horizontally and 3
            // vertically gives 18 > 16, so that target is skipped.
            double r = 4.0D;
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    cx - r, cy - r, cz - r,
                    cx + r, cy + r, cz + r);
            @SuppressWarnings("unchecked")
            List<Object> found = world.func_72872_a(EntityLivingBase.class, box);
            for (Object o : found) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                if (target == attacker || target.field_70128_L) continue;
                double dx = target.field_70165_t - cx;
                double dy = (target.field_70163_u + target.field_70131_O * 0.5D) - cy;
                double dz = target.field_70161_v - cz;
                if (dx * dx + dy * dy + dz * dz > r * r) continue;
                // Invulnerability ticks are zeroed around the 3-point attacker-attributed hit and
                // then restored. Afterwards the target gets potion effect id 19 for 100 ticks at
                // amplifier 2, with the ambient flag true.
                int orig = target.field_70172_ad;
                target.field_70172_ad = 0;
                target.func_70097_a(DamageSource.func_76365_a(attacker), 3.0F);
                target.field_70172_ad = orig;
                target.func_70690_d(new PotionEffect(19, 100, 2, true));
            }
        } catch (Throwable ignored) {}
    }

    /** Cylinder-ish ray hit cast for the plague scythe. Returns nearest living target within {@code range}. */
    static EntityLivingBase rayHit(World world, EntityPlayer shooter, Vec3 dir, double range) {
        try {
            // The search cube has side 2 × range and is centered on the shooter's feet, while the
            // ray starts at eye height.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(
                    shooter.field_70165_t - range, shooter.field_70163_u - range, shooter.field_70161_v - range,
                    shooter.field_70165_t + range, shooter.field_70163_u + range, shooter.field_70161_v + range);
            @SuppressWarnings("unchecked")
            List<Object> found = world.func_72872_a(EntityLivingBase.class, box);
            double ex = shooter.field_70165_t;
            double ey = shooter.field_70163_u + shooter.func_70047_e();
            double ez = shooter.field_70161_v;
            EntityLivingBase best = null;
            // bestT starts above range, so the first accepted target always becomes best.
            double bestT = range + 1.0D;
            for (Object o : found) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                if (target == shooter || target.field_70128_L) continue;
                double rx = target.field_70165_t - ex;
                double ry = (target.field_70163_u + target.field_70131_O * 0.5D) - ey;
                double rz = target.field_70161_v - ez;
                // t is the projection onto dir of the offset from the eye to the target's middle.
                // It equals the distance along the ray in blocks only if dir has unit length.
                // Targets behind the eye, beyond range, or no nearer than the current best are
                // skipped.
                double t = rx * dir.field_72450_a + ry * dir.field_72448_b + rz * dir.field_72449_c;
                if (t < 0.0D || t > range) continue;
                if (t >= bestT) continue;
                double px = ex + dir.field_72450_a * t;
                double py = ey + dir.field_72448_b * t;
                double pz = ez + dir.field_72449_c * t;
                double ddx = target.field_70165_t - px;
                double ddy = (target.field_70163_u + target.field_70131_O * 0.5D) - py;
                double ddz = target.field_70161_v - pz;
                // perp2 is the squared distance from the target's middle to its closest point on
                // the ray, accepted up to 1.35 squared (1.8225). Example: a middle 10 blocks along
                // the ray and 1 block off gives perp2 = 1, which is accepted with t = 10, so later
                // candidates need t below 10.
                double perp2 = ddx * ddx + ddy * ddy + ddz * ddz;
                double tol = 1.35D;
                if (perp2 > tol * tol) continue;
                bestT = t;
                best = target;
            }
            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    static void shootPlague(World world, EntityPlayer player) {
        if (!server(world) || player == null) return;
        try {
            Vec3 dir = player.func_70040_Z();
            if (dir == null) return;
            double ex = player.field_70165_t;
            double ey = player.field_70163_u + player.func_70047_e();
            double ez = player.field_70161_v;
            // The beam runs 100 blocks when nothing is hit; otherwise it stops at the
            // straight-line distance from the eye to the hit target's middle.
            double maxRange = 100.0D;

            EntityLivingBase hit = rayHit(world, player, dir, maxRange);
            double dist = maxRange;
            if (hit != null) {
                double dx = hit.field_70165_t - ex;
                double dy = (hit.field_70163_u + hit.field_70131_O * 0.5D) - ey;
                double dz = hit.field_70161_v - ez;
                dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            }

            // Dense red beam up to dist (or maxRange if no hit).
            double step = 0.7D;
            // Puts a particle every 0.7 blocks, plus a "noParticle" marker wherever (int)(t × 10)
            // is a multiple of 14, for example at t = 0.
            for (double t = 0.0D; t <= Math.min(maxRange, dist); t += step) {
                double px = ex + dir.field_72450_a * t;
                double py = ey + dir.field_72448_b * t;
                double pz = ez + dir.field_72449_c * t;
                ParticleCompat.spawn(world, "reddust", px, py, pz, 0.2D, 0.0D, 0.0D);
                if (((int) (t * 10.0D)) % 14 == 0) {
                    ParticleCompat.spawn(world, "noParticle", px, py, pz, 0.0D, 0.0D, 0.0D);
                }
            }

            // Burst at hit (or final point).
            double hx = hit != null ? hit.field_70165_t : ex + dir.field_72450_a * dist;
            double hy = hit != null ? hit.field_70163_u + hit.field_70131_O * 0.5D : ey + dir.field_72448_b * dist;
            double hz = hit != null ? hit.field_70161_v : ez + dir.field_72449_c * dist;
            // Scatters 24 reddust particles within ±2 horizontally and ±0.9 vertically around the
            // burst point, which is the hit target's middle or the beam's end.
            for (int i = 0; i < 24; i++) {
                double ox = (rnd(world) - 0.5D) * 4.0D;
                double oy = (rnd(world) - 0.5D) * 1.8D;
                double oz = (rnd(world) - 0.5D) * 4.0D;
                ParticleCompat.spawn(world, "reddust", hx + ox, hy + oy, hz + oz, 0.2D, 0.0D, 0.0D);
            }

            // Plague damage centers on the burst point, so with no hit it lands 100 blocks out
            // along the look vector.
            plagueAoe(world, player, hx, hy, hz);

            // func_71038_i runs last, and only when no earlier step threw.
            player.func_71038_i();
        } catch (Throwable ignored) {}
    }
}
