/*
 * Implements a weapon behaviour whose right-click fires server-side projectiles kept in a static
 * list and whose melee hits apply an area plague. onRightClick limits each player to one shot per
 * 12 world ticks and records a PlagueProjectile, and onHeldTick then advances all pending
 * projectiles, guarded so each world moves them at most once per tick value. Each projectile moves
 * up to 2.25 units a step, testing blocks and entities along that segment, and on a hit or at 75
 * units it draws a particle cloud, damages a struck entity and calls plagueAoeLong. plagueAoeLong
 * filters nearby entities by a cylinder and a line-of-sight test before applying PotionEffect 19.
 */
package com.lantafen.patch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Right-click spawns a server-side plague projectile that uses ray-based collision,
 * bursts into a cloud on impact and inflicts Poison III on nearby living entities.
 *
 * Melee attacks inflict the same plague as an Area of Effect (AOE) around the target.
 */
public class NythendraThePlaguedNightmareBehavior extends BaseWeaponBehavior {
    /**
     * Shared definition passed to the base class; abilityDamage reads its damage field as the base
     * value for direct projectile hits.
     */
    public static final WeaponDef DEF = new WeaponDef(
            "NythendraThePlaguedNightmare",
            "NythendraThePlaguedNightmare",
            "Nythendra, The Plagued Nightmare",
            "The first to fall to the nightmare.",
            new String[]{
                    "~Attacks inflict the plague upon nearby enemies. Can shoot a ranged projectile to apply the plague from ranged."
            },
            2500, 8.0F, 0, 0);

    /**
     * Live projectiles of every player and world; entries leave only when tickProjectiles removes
     * them, and projectiles of a world that is not being ticked stay here untouched.
     */
    private static final List PROJECTILES = new ArrayList();
    /**
     * Maps each player to the world time of their last accepted shot; weak keys let an entry
     * disappear once the player object is no longer referenced elsewhere.
     */
    private static final Map LAST_PROJECTILE_TICK_BY_PLAYER = new WeakHashMap();
    /**
     * Maps each world to the tick value at which projectiles were last advanced, so several
     * players holding the weapon in one world do not move projectiles several times in one tick.
     */
    private static final Map LAST_PROJECTILE_TICK_BY_WORLD = new WeakHashMap();

    public NythendraThePlaguedNightmareBehavior() {
        super(DEF);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // The trail is drawn first and projectiles are advanced second; the per-world guard in
        // tickProjectiles makes repeated calls in the same tick do nothing.
        loweredNythendraTrail(world, player);
        tickProjectiles(world);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // On the AW event attack path neither the particles nor the area plague are applied here,
        // and the attack is reported as not handled.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (target != null && player != null) {
            // Melee: plague particles at the target and plague on nearby entities.
            NythendraProjectileNet.send(player.field_70170_p,
                    target.field_70165_t,
                    target.field_70163_u + (double) target.field_70131_O * 0.5D,
                    target.field_70161_v,
                    1);
            // Centres the area plague on the struck target with damage 0, so only the potion is
            // applied; plagueAoeLong excludes the attacker but includes the target itself.
            plagueAoeLong(player.field_70170_p, player,
                    target.field_70165_t,
                    target.field_70163_u + (double) target.field_70131_O * 0.5D,
                    target.field_70161_v,
                    0.0F); // damage 0.0F = poison effect only
        }

        // Returns false whether or not the plague was applied.
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world != null && player != null) {
            // If reading func_71039_bw throws, handActive stays false and a shot may still fire.
            boolean handActive = false;

            try {
                handActive = player.func_71039_bw();
            } catch (Throwable ignored) {
            }

            // A shot needs the server side, no active hand use and the cooldown;
            // canSpawnProjectileNow is evaluated last and stores the time only when it allows the
            // shot, so a refused click does not restart the cooldown.
            if (FireUtil.server(world) && !handActive && canSpawnProjectileNow(world, player)) {
                spawnProjectile(world, player);

                try {
                    stack.func_77972_a(1, player);
                } catch (Throwable ignored) {
                    // If func_77972_a throws, the method returns true at once and func_71008_a is
                    // skipped.
                    return true;
                }
            }

            try {
                // Runs on every right-click in a valid world, including clicks where no shot
                // fired.
                player.func_71008_a(stack, 72000);
            } catch (Throwable ignored) {
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Allows a shot once at least 12 ticks have passed since the last allowed one, then stores
     * now. Example: last shot at 100, a click at 111 gives 11 < 12 and is refused, a click at 112
     * is allowed and stores 112. If anything throws, the shot is allowed and no time is recorded.
     */
    private static boolean canSpawnProjectileNow(World world, EntityPlayer player) {
        try {
            long now = world.func_82737_E();
            Long last = (Long) LAST_PROJECTILE_TICK_BY_PLAYER.get(player);

            if (last != null && now - last.longValue() < 12L) {
                return false;
            } else {
                LAST_PROJECTILE_TICK_BY_PLAYER.put(player, Long.valueOf(now));
                return true;
            }
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Normalises the look vector and starts the projectile 1.15 units ahead of the player along
     * it, at func_70047_e() minus 0.15 above field_70163_u; the arm swing happens only after the
     * projectile was added.
     */
    private static void spawnProjectile(World world, EntityPlayer player) {
        try {
            Vec3 look = player.func_70040_Z();

            if (look == null) {
                return;
            }

            double dx = look.field_72450_a;
            double dy = look.field_72448_b;
            double dz = look.field_72449_c;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // A zero-length look vector is rejected before the division below, which would
            // otherwise yield NaN directions.
            if (len < 0.000001D) {
                return;
            }

            dx /= len;
            dy /= len;
            dz /= len;

            double spawnX = player.field_70165_t + dx * 1.15D;
            double spawnY = player.field_70163_u + (double) player.func_70047_e() - 0.15D + dy * 1.15D;
            double spawnZ = player.field_70161_v + dz * 1.15D;

            PROJECTILES.add(new PlagueProjectile(world, player, spawnX, spawnY, spawnZ, dx, dy, dz));

            try {
                player.func_71038_i(); // swing arm
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Advances each projectile of the given world once per world tick value; projectiles of other
     * worlds are kept, null or dead entries are removed, and a projectile whose tick() returns
     * false is removed after its impact.
     */
    static void tickProjectiles(World world) {
        if (!FireUtil.server(world)) {
            return;
        }

        long now;

        try {
            now = world.func_82737_E();
        } catch (Throwable ignored) {
            // If world time cannot be read, wall-clock milliseconds stand in, so the same-tick
            // guard then only blocks calls within the same millisecond.
            now = System.currentTimeMillis();
        }

        Long lastWorldTick = (Long) LAST_PROJECTILE_TICK_BY_WORLD.get(world);

        // Same world and same tick value as the previous pass, so projectiles have already moved
        // this tick.
        if (lastWorldTick != null && lastWorldTick.longValue() == now) {
            return;
        }

        LAST_PROJECTILE_TICK_BY_WORLD.put(world, Long.valueOf(now));

        try {
            Iterator it = PROJECTILES.iterator();

            // Iterates over the projectiles while checking for collision
            while (it.hasNext()) {
                PlagueProjectile p = (PlagueProjectile) it.next();

                // Live projectiles of another world are skipped; dead ones are dropped whatever
                // their world.
                if (p != null && p.world != world && !p.dead) {
                    continue;
                }

                if (p == null || p.dead || !p.tick()) {
                    it.remove();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // Projectile setup and collision logic
    private static class PlagueProjectile {
        final World world;
        final EntityPlayer owner;
        double x;
        double y;
        double z;
        final double dx;
        final double dy;
        final double dz;
        /**
         * Distance covered so far; tick() never lets it exceed MAX_RANGE because each step is
         * capped by the remaining range.
         */
        double traveled;
        /**
         * Set by impact(); tickProjectiles removes entries carrying this flag.
         */
        boolean dead;

        static final double SPEED = 2.25D;
        /**
         * At 2.25 per step the range is reached after 34 steps: 33 full steps cover 74.25 and the
         * 34th covers the remaining 0.75.
         */
        static final double MAX_RANGE = 75.0D;

        PlagueProjectile(World world, EntityPlayer owner, double x, double y, double z, double dx, double dy, double dz) {
            this.world = world;
            this.owner = owner;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
        }

        /**
         * Returns true while the projectile stays in flight. Each call tests the segment from the
         * current point to step units ahead; when both a block and an entity lie on it, the nearer
         * one along the ray is hit, and every outcome draws the trail up to the hit point before
         * impact.
         */
        boolean tick() {
            // A missing world or owner, or an owner with field_70128_L set, ends the projectile
            // with no cloud, damage or plague.
            if (world == null || owner == null || owner.field_70128_L) {
                return false;
            }

            double step = Math.min(SPEED, MAX_RANGE - traveled);

            // Only reached if traveled already equals MAX_RANGE, which the check after moving
            // handles first; the projectile then bursts in place.
            if (step <= 0.0D) {
                impact(x, y, z, null);
                return false;
            }

            double nx = x + dx * step;
            double ny = y + dy * step;
            double nz = z + dz * step;

            Vec3 startVec = Vec3.func_72443_a(x, y, z);
            Vec3 endVec = Vec3.func_72443_a(nx, ny, nz);

            MovingObjectPosition blockHit = null;

            try {
                // A failed block trace leaves blockHit null, so only entities are tested on this
                // step.
                blockHit = world.func_147447_a(startVec, endVec, false, true, false);
            } catch (Throwable ignored) {
            }

            EntityLivingBase entityHit = findEntityOnRay(world, owner, x, y, z, dx, dy, dz, step);

            if (blockHit != null && blockHit.field_72307_f != null) {
                double blockDist = startVec.func_72438_d(blockHit.field_72307_f);

                if (entityHit != null) {
                    double entityDist = distanceAlong(x, y, z, dx, dy, dz, entityHit);

                    // The entity wins only when it projects ahead of the start and strictly nearer
                    // than the block hit; a tie goes to the block. Both distances are measured
                    // along the unit direction, so they are comparable.
                    if (entityDist >= 0.0D && entityDist < blockDist) {
                        drawProjectileTrail(world, x, y, z, dx, dy, dz, entityDist);
                        // The impact is centred on the entity's aim point rather than on the ray,
                        // and the entity receives direct damage.
                        impact(entityHit.field_70165_t, entityHit.field_70163_u + (double) entityHit.field_70131_O * 0.5D, entityHit.field_70161_v, entityHit);
                        return false;
                    }
                }

                drawProjectileTrail(world, x, y, z, dx, dy, dz, blockDist);
                impact(blockHit.field_72307_f.field_72450_a, blockHit.field_72307_f.field_72448_b, blockHit.field_72307_f.field_72449_c, null);
                return false;
            }

            if (entityHit != null) {
                double entityDist = distanceAlong(x, y, z, dx, dy, dz, entityHit);

                // Clamps the trail length to the current segment.
                if (entityDist < 0.0D || entityDist > step) {
                    entityDist = step;
                }

                drawProjectileTrail(world, x, y, z, dx, dy, dz, entityDist);
                impact(entityHit.field_70165_t, entityHit.field_70163_u + (double) entityHit.field_70131_O * 0.5D, entityHit.field_70161_v, entityHit);
                return false;
            }

            drawProjectileTrail(world, x, y, z, dx, dy, dz, step);

            // Position and traveled change only when nothing was hit on this step.
            x = nx;
            y = ny;
            z = nz;
            traveled += step;

            if (traveled >= MAX_RANGE) {
                impact(x, y, z, null);
                return false;
            }

            return true;
        }

        /**
         * Marks the projectile dead first, then draws the cloud, deals abilityDamage to a living
         * target other than the owner, and finally applies the zero-damage area plague around the
         * impact point, which reaches the direct target again.
         */
        void impact(double ix, double iy, double iz, EntityLivingBase directTarget) {
            dead = true;
            NythendraThePlaguedNightmareBehavior.drawImpactCloud(world, ix, iy, iz);

            if (directTarget != null && directTarget != owner && !directTarget.field_70128_L) {
                try {
                    directTarget.func_70097_a(
                            AWAbilityDamageSource.create(owner),
                            NythendraThePlaguedNightmareBehavior.abilityDamage(owner));
                } catch (Throwable ignored) {
                }
            }

            NythendraThePlaguedNightmareBehavior.plagueAoeLong(world, owner, ix, iy, iz, 0.0F); // same as melee plague effect.
        }
    }

    /**
     * Signed projection of the entity's aim point onto the unit direction; negative means behind
     * the start and -1 stands for a null entity. Example: start (0,0,0), direction (1,0,0), aim
     * point (3,1,0) gives 3.
     */
    private static double distanceAlong(double sx, double sy, double sz, double dx, double dy, double dz, EntityLivingBase living) {
        if (living == null) {
            return -1.0D;
        }

        return (living.field_70165_t - sx) * dx + (living.field_70163_u + (double) living.field_70131_O * 0.5D - sy) * dy + (living.field_70161_v - sz) * dz;
    }

    /**
     * Sends two dust packets per call, scattered within ±0.35 horizontally and from 0.15 below to
     * 0.5 above field_70163_u.
     */
    private static void loweredNythendraTrail(World world, EntityPlayer player) {
        if (!FireUtil.server(world) || player == null) {
            return;
        }

        try {
            for (int i = 0; i < 2; i++) {
                double x = player.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D) * 0.70D;
                double y = player.field_70163_u - 0.15D + world.field_73012_v.nextDouble() * 0.65D;
                double z = player.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D) * 0.70D;
                plagueDust(world, x, y, z);
            }
        } catch (Throwable ignored) {
        }
    }

    // Finds the nearest living entity (other than the shooter) along the ray segment
    private static EntityLivingBase findEntityOnRay(World world, EntityPlayer player, double sx, double sy, double sz, double dx, double dy, double dz, double maxDistance) {
        try {
            // Box enclosing the segment, padded by 2 on every side so entities whose aim point
            // lies slightly off the ray are listed. Example: start x 0, dx 1, maxDistance 2.25
            // gives x from -2 to 4.25.
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(Math.min(sx, sx + dx * maxDistance) - 2.0D, Math.min(sy, sy + dy * maxDistance) - 2.0D, Math.min(sz, sz + dz * maxDistance) - 2.0D, Math.max(sx, sx + dx * maxDistance) + 2.0D, Math.max(sy, sy + dy * maxDistance) + 2.0D, Math.max(sz, sz + dz * maxDistance) + 2.0D);

            List list = world.func_72872_a(EntityLivingBase.class, box);

            if (list == null) {
                return null;
            }

            EntityLivingBase best = null;
            double bestDist = maxDistance + 1.0D;

            for (Object hitObj : list) {
                if (!(hitObj instanceof EntityLivingBase)) {
                    continue;
                }

                EntityLivingBase target = (EntityLivingBase) hitObj;

                if (target == player || target.field_70128_L) {
                    continue;
                }

                double ex = target.field_70165_t;
                double ey = target.field_70163_u + (double) target.field_70131_O * 0.5D;
                double ez = target.field_70161_v;
                // t is the aim point's projection on the ray; entities behind the start or beyond
                // this segment are ignored.
                double t = (ex - sx) * dx + (ey - sy) * dy + (ez - sz) * dz;

                if (t < 0.0D || t > maxDistance) {
                    continue;
                }

                double px = sx + dx * t;
                double py = sy + dy * t;
                double pz = sz + dz * t;
                double ox = ex - px;
                double oy = ey - py;
                double oz = ez - pz;
                // The hit radius is 75% of field_70130_N but at least 0.90; a field_70130_N of 0.6
                // gives 0.45, which is raised to 0.90.
                double radius = Math.max(0.90D, (double) target.field_70130_N * 0.75D);

                // Compares squared perpendicular distance, avoiding a square root; bestDist starts
                // past maxDistance so any in-range hit qualifies, and the smallest t wins.
                if (ox * ox + oy * oy + oz * oz <= radius * radius && t < bestDist) {
                    bestDist = t;
                    best = target;
                }
            }

            return best;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void drawProjectileTrail(World world, double sx, double sy, double sz, double dx, double dy, double dz, double length) {
        try {
            // One dust point every 0.16 units plus two jittered within ±0.31; a full 2.25 step
            // covers i from 0 to 2.24, 15 points and 45 packets.
            for (double i = 0.0D; i <= length; i += 0.16D) {
                double px = sx + dx * i;
                double py = sy + dy * i;
                double pz = sz + dz * i;
                plagueDust(world, px, py, pz);

                for (int j = 0; j < 2; j++) {
                    double spread = 0.62D;
                    double rx = px + (world.field_73012_v.nextDouble() - 0.5D) * spread;
                    double ry = py + (world.field_73012_v.nextDouble() - 0.5D) * spread;
                    double rz = pz + (world.field_73012_v.nextDouble() - 0.5D) * spread;
                    plagueDust(world, rx, ry, rz);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // The plague explosion particle effect
    private static void drawImpactCloud(World world, double cx, double cy, double cz) {
        try {
            // Samples 120 points in a cube of side 8 and keeps those inside the radius-4 sphere;
            // the sphere fills about 52% of the cube, so roughly 63 particles are sent.
            for (int particle = 0; particle < 120; particle++) {
                double radius = 4.0D;
                double ox = (world.field_73012_v.nextDouble() - 0.5D) * 2.0D * radius;
                double oy = (world.field_73012_v.nextDouble() - 0.5D) * 2.0D * radius;
                double oz = (world.field_73012_v.nextDouble() - 0.5D) * 2.0D * radius;

                if (ox * ox + oy * oy + oz * oz <= radius * radius) {
                    plagueDust(world, cx + ox, cy + oy, cz + oz);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // Sends a plague dust particle packet
    private static void plagueDust(World world, double x, double y, double z) {
        // Dust uses mode 0; the melee hit in onAttack sends mode 1 instead.
        NythendraProjectileNet.send(world, x, y, z, 0);
    }

    // True if no block lies between the two points
    private static boolean clearLineTo(World world, double sx, double sy, double sz, double ex, double ey, double ez) {
        // A ray-trace failure counts as clear, so an error never blocks the plague.
        try {
            MovingObjectPosition hit = world.func_147447_a(Vec3.func_72443_a(sx, sy, sz), Vec3.func_72443_a(ex, ey, ez), false, true, false);

            return hit == null;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Line of sight exists if any of three points on the target is reachable: 0.15 above
     * field_70163_u, the aim point, and field_70131_O minus 0.15 but at least 0.25 up; with
     * field_70131_O 1.8 these are 0.15, 0.9 and 1.65. The rays are tried in that order and stop at
     * the first clear one.
     */
    private static boolean clearLine(World world, double sx, double sy, double sz, EntityLivingBase target) {
        try {
            double tx = target.field_70165_t;
            double tz = target.field_70161_v;
            double low = target.field_70163_u + 0.15D;
            double mid = target.field_70163_u + (double) target.field_70131_O * 0.5D;
            double headHigh = target.field_70163_u + Math.max(0.25D, (double) target.field_70131_O - 0.15D);

            return clearLineTo(world, sx, sy, sz, tx, low, tz) || clearLineTo(world, sx, sy, sz, tx, mid, tz) || clearLineTo(world, sx, sy, sz, tx, headHigh, tz);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Lists entities in a box 9.5 wide and 6 tall, then keeps those within 4.75 horizontally of
     * the centre whose aim point is within 3.25 plus half field_70131_O vertically, excluding the
     * player and entities with field_70128_L set; each must pass clearLine before optional damage
     * and the potion.
     */
    private static void plagueAoeLong(World world, EntityPlayer player, double cx, double cy, double cz, float damage) {
        if (!FireUtil.server(world) || player == null) {
            return;
        }

        // A throw while handling one target ends the whole loop, so later targets in the list get
        // nothing.
        try {
            // Radius for the aoe
            double radius = 4.75D;
            AxisAlignedBB box = AxisAlignedBB.func_72330_a(cx - radius, cy - 3.0D, cz - radius, cx + radius, cy + 3.0D, cz + radius);

            List list = world.func_72872_a(EntityLivingBase.class, box);

            if (list == null) {
                return;
            }

            for (Object targetObj : list) {
                if (!(targetObj instanceof EntityLivingBase)) {
                    continue;
                }

                EntityLivingBase target = (EntityLivingBase) targetObj;

                if (target == player || target.field_70128_L) {
                    continue;
                }

                double dx = target.field_70165_t - cx;
                double dy = target.field_70163_u + (double) target.field_70131_O * 0.5D - cy;
                double dz = target.field_70161_v - cz;
                double horizontalDistanceSq = dx * dx + dz * dz;
                double verticalLimit = 3.25D + target.field_70131_O * 0.5D;

                if (horizontalDistanceSq > radius * radius || Math.abs(dy) > verticalLimit) {
                    continue;
                }

                if (!clearLine(world, cx, cy, cz, target)) {
                    continue;
                }

                // Both callers in this class pass 0, so only the potion is applied.
                if (damage > 0.0F) {
                    target.func_70097_a(new AWAbilityDamageSource(player), damage);
                }

                target.func_70690_d(new PotionEffect(19, 120, 2, true)); // poison, 120 ticks - 6 seconds, level 3
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scales the held item's damage from AshbringerBehavior.currentDamage, with DEF.damage as the
     * base, by the configured projectile multiplier; a null player passes a null stack.
     */
    public static float abilityDamage(EntityPlayer player) {
        ItemStack held = player != null ? player.func_71045_bC() : null;

        return AshbringerBehavior.currentDamage(held, player, DEF.damage) * AWAbilityDamageConfig.multNythendraProjectile();
    }
}
