/*
 * Implements the behaviour of a held dual-blade weapon, driven by hold ticks, right clicks and
 * melee hits. Each hold tick removes non-creative flight and applies a jump boost. On the client
 * it also runs a double-jump and glide state machine and starts blocking once a right click has
 * been held long enough. On the server it adds a green particle trail and heals the wielder when a
 * target it recently struck dies. Right click dashes forward (fel rush), or leaps backward when
 * sneaking (vengeful retreat). All per-player state lives in static maps keyed by player name,
 * with cooldowns tracked separately for client prediction and for the server.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IEntityOwnable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public final class WarglaivesOfAzzinothBehavior extends BaseWeaponBehavior {

    /**
     * Cap on downward speed while gliding: any vertical motion below -0.12 is raised to -0.12, so
     * the fall stays slow but never turns upward.
     */
    private static final double GLIDE_MAX_FALL = -0.12;
    /**
     * Vertical velocity set outright by a double jump, replacing whatever vertical motion the
     * player had.
     */
    private static final double DOUBLE_JUMP_Y = 0.72;
    /**
     * Minimum horizontal speed kept while gliding; slower players are pushed to this speed along
     * their facing direction.
     */
    private static final double RUN_SPEED = 0.28;
    /**
     * Horizontal speed of the fel rush; multiplied by the unit facing vector, so at yaw 0 the
     * motion becomes (0, 1.20) in x and z.
     */
    private static final double FEL_RUSH_SPEED = 1.20;

    /**
     * After the last glide tick, fall distance keeps being cleared for up to this many ticks, so
     * letting go of jump just above the ground causes no fall damage.
     */
    private static final long GLIDE_GRACE_TICKS = 8L;
    private static final long FEL_RUSH_COOLDOWN = 3L * 20L;
    private static final long VENGEFUL_RETREAT_COOLDOWN = 120L;

    /**
     * RGB passed to the "reddust" particles to tint them green; reused by the trail, the hit burst
     * and the fel rush rectangle.
     */
    private static final float GREEN_R = 0.01f;
    private static final float GREEN_G = 1.00f;
    private static final float GREEN_B = 0.23f;

    /**
     * Every map below is keyed by playerKey and shared by all instances and worlds in the JVM;
     * missing entries read as false or 0 through the helpers, which means "no state" or "no
     * cooldown".
     */
    private static final Map JUMP_WAS_DOWN = new HashMap();
    private static final Map DOUBLE_READY = new HashMap();
    private static final Map DOUBLE_USED = new HashMap();
    private static final Map GLIDE_UNTIL = new HashMap();
    private static final Map GROUND_WAS_DOWN = new HashMap();
    private static final Map GLIDE_WAS_ACTIVE = new HashMap();
    private static final Map AIR_TICKS = new HashMap();
    private static final Map RELEASED_AFTER_LIFTOFF = new HashMap();
    /**
     * Server-side cooldown end ticks for each ability; a value above the current world time blocks
     * that ability.
     */
    private static final Map FEL_CD = new HashMap();
    private static final Map VENGEFUL_CD = new HashMap();
    private static final Map LAST_DIRECT_TARGET = new HashMap();
    private static final Map LAST_DIRECT_CHECK_UNTIL = new HashMap();
    private static final Map LAST_DIRECT_HEALED_TARGET = new HashMap();
    /**
     * World time of the last cooldown chat message for each ability, used to throttle repeats to
     * one per second.
     */
    private static final Map FEL_LAST_CD_MSG = new HashMap();
    private static final Map VENGEFUL_LAST_CD_MSG = new HashMap();
    /**
     * Client-only end tick of the 10-tick wait after a right click, before blocking may start.
     */
    private static final Map BLOCK_DELAY_UNTIL = new HashMap();
    /**
     * Client-predicted cooldowns, kept apart from FEL_CD and VENGEFUL_CD so the client's
     * prediction never writes into the entries the server checks.
     */
    private static final Map CLIENT_FEL_CD = new HashMap();
    private static final Map CLIENT_VENGEFUL_CD = new HashMap();
    /**
     * True while a jump press must first be released before a double jump can count.
     */
    private static final Map WAIT_RELEASE = new HashMap();

    private static final float DARK_PURPLE_R = 0.55f;
    private static final float DARK_PURPLE_G = 0.00f;
    private static final float DARK_PURPLE_B = 1.00f;
    private static final float DARK_RED_R = 1.00f;
    private static final float DARK_RED_G = 0.00f;
    private static final float DARK_RED_B = 0.00f;
    private static final float VENGEFUL_DAMAGE = 3.0f;
    private static final double VENGEFUL_RADIUS = 3.0D;
    private static final double BASE_KNOCKBACK = 0.225D;
    /**
     * A jump release only counts after this many airborne ticks, and a double jump needs at least
     * this many as well.
     */
    private static final int MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS = 5;


    public WarglaivesOfAzzinothBehavior() {
        super(new WeaponDef(
                "WarglaivesOfAzzinoth",
                "WarglaivesOfAzzinoth",
                "Warglaives of Azzinoth",
                "You are not prepared",
                new String[]{
                        "~ The wielder of these glaives gains the powers of a demon hunter, gaining access to double jump, glide, fel rush on right click, and vengeful retreat on shift right click. The blade consumes the soul of slain targets, healing user for 4 hp.",
                        ""
                },
                2500,
                8.0F,
                0,
                0
        ));
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return;

        // Runs first and on both sides, so any non-creative flight is gone before jump and glide
        // handling looks at the player's motion.
        clearOldFlight(player);

        // Jump Boost while the glaives are held.
        PotionEffectModule.apply(player, 8, 120, 2);

        spawnGreenTrail(world, player);
        handleJumpAndGlide(world, player);
        tryStartDelayedBlock(stack, world, player);
        checkDirectKillHeal(world, player);
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return false;

        boolean sneaking = isSneaking(player);
        long now = world.func_82737_E();
        String name = playerKey(player);

        // Client branch: no motion or damage is applied here; it only predicts the cooldown and
        // sets up the delayed block check that tryStartDelayedBlock reads.
        if (world.field_72995_K) {
            Map cdMap = sneaking ? CLIENT_VENGEFUL_CD : CLIENT_FEL_CD;
            long cdUntil = longValue(cdMap.get(name));
            if (cdUntil > now) return false;

            // Predict the ability cooldown on the client and schedule the delayed block start.
            cdMap.put(name, now + (sneaking ? WarglaiveCooldownConfig.getRetreatCooldownTicks() : WarglaiveCooldownConfig.getRushCooldownTicks()));
            // Blocking may start 10 ticks after the click, and only if the right button is still
            // held at that point.
            BLOCK_DELAY_UNTIL.put(name, now + 10L);

            return true;
        }

        // Sneaking at click time selects vengeful retreat; otherwise fel rush. Each checks its own
        // cooldown and sends its own message.
        if (sneaking) {
            return vengefulRetreat(world, player);
        }
        return felRush(world, player);
    }


    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // Calls reported by AWReplacementUtil as coming from its attack event are ignored, so they
        // neither record a target nor spawn particles.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (player == null || target == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String name = playerKey(player);
        LAST_DIRECT_TARGET.put(name, target);
        // Opens a 12-tick window: if this target dies before world time passes this mark,
        // checkDirectKillHeal heals the player.
        LAST_DIRECT_CHECK_UNTIL.put(name, player.field_70170_p.func_82737_E() + 12L);

        // Green particle effect on successful melee hit.
        java.util.Random rand = player.field_70170_p.field_73012_v;
        double x = target.field_70165_t;
        double y = target.field_70163_u + (double) target.field_70131_O * 0.55D;
        double z = target.field_70161_v;
        // 42 particles scattered within ±0.7 blocks horizontally, and vertically over ±half of the
        // target's height (at least ±0.5), around 55% of its height.
        for (int i = 0; i < 42; i++) {
            double ox = (rand.nextDouble() - 0.5D) * 1.4D;
            double oy = (rand.nextDouble() - 0.5D) * Math.max(1.0D, target.field_70131_O);
            double oz = (rand.nextDouble() - 0.5D) * 1.4D;
            ParticleCompat.spawn(player.field_70170_p, "reddust", x + ox, y + oy, z + oz, GREEN_R, GREEN_G, GREEN_B);
        }
        return false;
    }

    /**
     * Server side. On cooldown it only sends a throttled message. Otherwise it dashes, shows the
     * strike box, damages targets in it, starts the cooldown and costs 1 durability.
     */
    private static boolean felRush(World world, EntityPlayer player) {
        String name = playerKey(player);
        long now = world.func_82737_E();
        long until = longValue(FEL_CD.get(name));
        if (until > now) {
            // Remaining ticks are rounded up to whole seconds: 21 ticks give (21+19)/20 = 2, and
            // 20 ticks give 39/20 = 1.
            maybeCooldownMessage(player, FEL_LAST_CD_MSG, name, now, "Fel rush has " + (((until - now) + 19L) / 20L) + " seconds cooldown remaining.");
            return false;
        }

        // Yaw is turned into a unit facing vector: yaw 0 gives (0, 1), and yaw 90 gives about (-1,
        // 0).
        double yawRad = Math.toRadians(player.field_70177_z);
        double dashX = -Math.sin(yawRad);
        double dashZ = Math.cos(yawRad);

        // Fel Rush dashes forward and damages everything inside a 4 block long rectangle in front of the player.
        applyDashVelocity(player, dashX * FEL_RUSH_SPEED, dashZ * FEL_RUSH_SPEED, 0.18D);
        // The particle box and the damage check both use the same dash and right vectors, so they
        // share one orientation.
        spawnFelRushRectangle(world, player, dashX, dashZ);
        AWAbilityDamageExtra.setWargPlayer(player);
        damageFelRushRectangle(world, player, dashX, dashZ, AWAbilityDamageExtra.warglaiveFelRush(currentWeaponDamage()));

        // The cooldown length comes from WarglaiveCooldownConfig at use time, so a change in that
        // config affects the next use.
        FEL_CD.put(name, now + WarglaiveCooldownConfig.getRushCooldownTicks());

        // Damages the currently held item by 1, handing the player to the call.
        player.func_71045_bC().func_77972_a(1, player);
        return true;
    }

    /**
     * Same flow as felRush, but with a backward leap, a radial damage area, its own cooldown map,
     * and 2 durability.
     */
    private static boolean vengefulRetreat(World world, EntityPlayer player) {
        String name = playerKey(player);
        long now = world.func_82737_E();
        long until = longValue(VENGEFUL_CD.get(name));
        if (until > now) {
            maybeCooldownMessage(player, VENGEFUL_LAST_CD_MSG, name, now, "Vengeful Retreat has " + (((until - now) + 19L) / 20L) + " seconds cooldown remaining.");
            return false;
        }

        // Vengeful Retreat: leap backward, then damage nearby enemies with knockback and slowness.
        double yawRad = Math.toRadians(player.field_70177_z);
        // Backward vector is the negated fel rush vector (sin yaw, -cos yaw): yaw 0 gives (0, -1).
        double backX = -(-Math.sin(yawRad));
        double backZ = -(Math.cos(yawRad));
        // Unlike fel rush, vertical motion is set to exactly 0.75, so the leap always has the same
        // lift, even mid-fall.
        applyDashVelocityExactY(player, backX * VENGEFUL_RETREAT_SPEED, backZ * VENGEFUL_RETREAT_SPEED, 0.75D);

        spawnVengefulVisual(world, player);
        AWAbilityDamageExtra.setWargPlayer(player);
        damageVengefulRetreat(world, player);

        VENGEFUL_CD.put(name, now + WarglaiveCooldownConfig.getRetreatCooldownTicks());

        // Double the durability cost of Fel Rush.
        player.func_71045_bC().func_77972_a(2, player);
        return true;
    }

    /**
     * Horizontal speed of the backward leap; with yaw 0 the motion becomes (0, -1.80).
     */
    private static final double VENGEFUL_RETREAT_SPEED = 1.80D;

    /**
     * Client-only. The delay entry is removed once its time has come, whether or not the button is
     * held, so each click gets exactly one chance to start blocking.
     */
    private static void tryStartDelayedBlock(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null || !world.field_72995_K) return;
        String name = playerKey(player);
        long until = longValue(BLOCK_DELAY_UNTIL.get(name));
        if (until <= 0L) return;
        long now = world.func_82737_E();
        // Entries in the future are left in place; the check repeats every hold tick until the 10
        // ticks have passed.
        if (now < until) return;
        BLOCK_DELAY_UNTIL.remove(name);
        if (!isRightClickDown()) return;

        // Start blocking once the delay after the right click has passed and the button is still held.
        try {
            // Puts the stack into use for 72000 ticks; any failure is swallowed so the hold tick
            // goes on.
            player.func_71008_a(stack, 72000);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads LWJGL mouse button 1 through reflection. Where the class is absent, or the call fails
     * or does not return a Boolean, the result is false.
     */
    private static boolean isRightClickDown() {
        try {
            Class<?> mouse = Class.forName("org.lwjgl.input.Mouse");
            Object result = mouse.getMethod("isButtonDown", int.class).invoke(null, Integer.valueOf(1));
            return result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Replaces horizontal motion and only raises vertical motion. A player already rising faster
     * than minUpward keeps that speed; a falling player is lifted to 0.18. Fall distance is
     * cleared as well.
     */
    private static void applyDashVelocity(EntityPlayer player, double vx, double vz, double minUpward) {
        try {
            player.field_70159_w = vx;
            player.field_70179_y = vz;
            player.field_70181_x = Math.max(player.field_70181_x, minUpward);
            player.field_70143_R = 0.0F;
            markVelocityChanged(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same as applyDashVelocity, except vertical motion is overwritten rather than raised to a
     * minimum.
     */
    private static void applyDashVelocityExactY(EntityPlayer player, double vx, double vz, double vy) {
        try {
            player.field_70159_w = vx;
            player.field_70179_y = vz;
            player.field_70181_x = vy;
            player.field_70143_R = 0.0F;
            markVelocityChanged(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets the entity's velocity-changed flag through reflection, trying both field names, so the
     * new motion gets sent to the client. If neither field is found, nothing happens.
     */
    private static void markVelocityChanged(EntityPlayer player) {
        try {
            Field f = null;
            f = findField(player.getClass(), "field_70133_I", "velocityChanged");
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(player, true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws particles along the dash direction, in 0.35-block steps from 0.35 to 3.85, across five
     * side offsets from -0.5 to 0.5, and in three layers 0.35 apart: about 165 particles.
     */
    private static void spawnFelRushRectangle(World world, EntityPlayer player, double dashX, double dashZ) {
        // The particle rectangle is also the visual representation of the damage box.
        double rightX = dashZ;
        double rightZ = -dashX;
        double y = player.field_70163_u + 0.15D;

        for (double forward = 0.35D; forward <= 4.0D; forward += 0.35D) {
            for (double side = -0.50D; side <= 0.50D; side += 0.25D) {
                for (int layer = 0; layer < 3; layer++) {
                    double px = player.field_70165_t + dashX * forward + rightX * side;
                    double py = y + layer * 0.35D;
                    double pz = player.field_70161_v + dashZ * forward + rightZ * side;
                    ParticleCompat.spawn(world, "reddust", px, py, pz, GREEN_R, GREEN_G, GREEN_B);
                }
            }
        }
    }

    /**
     * Collects living entities from a coarse box and then filters them into an oriented rectangle.
     * Any exception drops the rest of the damage pass.
     */
    private static void damageFelRushRectangle(World world, EntityPlayer player, double dashX, double dashZ, float damage) {
        try {
            // The player's bounding box, enlarged by 4 horizontally and 2 vertically, is only a
            // broad pre-filter; the exact shape is tested per entity below.
            AxisAlignedBB area = player.field_70121_D == null ? null : player.field_70121_D.func_72314_b(4.0D, 2.0D, 4.0D);
            if (area == null) return;
            List targets = world.func_72872_a(EntityLivingBase.class, area);
            double rightX = dashZ;
            double rightZ = -dashX;

            for (Object obj : targets) {
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase living = (EntityLivingBase) obj;
                if (living == player || isPetOf(living, player)) continue;

                double dx = living.field_70165_t - player.field_70165_t;
                double dz = living.field_70161_v - player.field_70161_v;
                // Dot product with the dash vector gives the distance ahead of the player.
                // Entities behind the player, or more than 4 blocks ahead, are skipped.
                double forward = dx * dashX + dz * dashZ;
                if (forward < 0.0D || forward > 4.0D) continue;

                // Perpendicular distance from the dash line; anything more than 0.75 to either
                // side is skipped.
                double side = Math.abs(dx * rightX + dz * rightZ);
                if (side > 0.75D) continue;

                // Compares the target's mid-height to a point 0.9 above the player's feet; a gap
                // of more than 2 blocks excludes it.
                double dy = Math.abs((living.field_70163_u + (double) living.field_70131_O * 0.5D) - (player.field_70163_u + 0.90D));
                if (dy > 2.0D) continue;

                // Damage comes from warglaiveFelRush, computed from the weapon damage, and is
                // applied through damageNoIFrame with a fire damage source.
                AWAbilityDamageExtra.damageNoIFrame(living, AWAbilityDamageExtra.fireDamage(player), damage);
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Server-side ring of 80 particles, alternating purple and red by index. Each particle sits at
     * a random radius between 0.75 and 3.0 and a random height up to 0.65 above the feet.
     */
    private static void spawnVengefulVisual(World world, EntityPlayer player) {
        // The actual damage area is rendered as a noticeable dark purple ring with alternating red flashes.
        try {
            int points = 80;
            double baseY = player.field_70163_u + 0.05D;
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0D) * i / points;
                double radialNoise = 0.25D + 0.75D * rnd(world);
                double radius = VENGEFUL_RADIUS * radialNoise;
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;
                double y = baseY + rnd(world) * 0.65D;
                if ((i & 1) == 0) {
                    ParticleCompat.spawnServer(world, "reddust", x, y, z, DARK_PURPLE_R, DARK_PURPLE_G, DARK_PURPLE_B);
                } else {
                    ParticleCompat.spawnServer(world, "reddust", x, y + 0.04D, z, DARK_RED_R, DARK_RED_G, DARK_RED_B);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Hits every living entity, other than the player and the player's pets, within 3 blocks
     * horizontally. Each one takes the retreat damage, is pushed away and gets potion effect 2 for
     * 80 ticks at amplifier 1.
     */
    private static void damageVengefulRetreat(World world, EntityPlayer player) {
        try {
            AxisAlignedBB area = player.field_70121_D == null ? null : player.field_70121_D.func_72314_b(VENGEFUL_RADIUS, 2.0D, VENGEFUL_RADIUS);
            if (area == null) return;
            List targets = world.func_72872_a(EntityLivingBase.class, area);

            for (Object obj : targets) {
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase living = (EntityLivingBase) obj;
                if (living == player || isPetOf(living, player)) continue;
                double dx = living.field_70165_t - player.field_70165_t;
                double dz = living.field_70161_v - player.field_70161_v;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // The box's corners reach about 4.2 blocks out, but this horizontal distance check
                // trims the area to a 3-block circle.
                if (distance > VENGEFUL_RADIUS) continue;

                AWAbilityDamageExtra.damageNoIFrame(living, AWAbilityDamageSource.create(player), AWAbilityDamageExtra.warglaiveVengefulRetreat());
                // A target standing exactly on the player has no direction to be pushed in; (0.01,
                // 0.01) pushes it diagonally, with about 0.159 in each axis.
                if (distance < 0.001D) {
                    dx = 0.01D;
                    dz = 0.01D;
                    distance = Math.sqrt(dx * dx + dz * dz);
                }
                double kb = BASE_KNOCKBACK;
                // The knockback is normalized so the distance does not change its strength: a
                // target at dx=3, dz=0 gets (0.225, 0.21375, 0).
                living.func_70024_g((dx / distance) * kb, 0.95D * kb, (dz / distance) * kb);
                living.func_70690_d(new PotionEffect(2, 80, 1));
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Server-side, once per hold tick. Once the 12-tick window has passed, the record is dropped.
     * A dead target heals 4 once and then the record is cleared. A target still alive inside the
     * window is checked again next tick.
     */
    private static void checkDirectKillHeal(World world, EntityPlayer player) {
        if (world == null || world.field_72995_K || player == null) return;
        String name = playerKey(player);
        Object obj = LAST_DIRECT_TARGET.get(name);
        if (!(obj instanceof EntityLivingBase)) return;
        // Passing world time ends the window; a missing entry reads as 0, which also counts as
        // expired.
        if (longValue(LAST_DIRECT_CHECK_UNTIL.get(name)) < world.func_82737_E()) {
            LAST_DIRECT_TARGET.remove(name);
            LAST_DIRECT_CHECK_UNTIL.remove(name);
            return;
        }
        EntityLivingBase target = (EntityLivingBase) obj;
        if (!isDeadOrZeroHealth(target)) return;
        // Targets are identified by identity hash. Only the last healed one is remembered, so a
        // repeated death report for the same entity does not heal twice.
        String targetId = String.valueOf(System.identityHashCode(target));
        if (!targetId.equals(LAST_DIRECT_HEALED_TARGET.get(name))) {
            heal(player, 4.0F);
            LAST_DIRECT_HEALED_TARGET.put(name, targetId);
        }
        LAST_DIRECT_TARGET.remove(name);
        LAST_DIRECT_CHECK_UNTIL.remove(name);
    }

    /**
     * Treats either the dead flag or health at or below 0 as a kill. If both reads throw, it
     * returns false.
     */
    private static boolean isDeadOrZeroHealth(EntityLivingBase living) {
        try {
            if (living.field_70128_L) return true;
        } catch (Throwable ignored) {
        }
        try {
            return living.func_110143_aJ() <= 0.0F;
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void heal(EntityPlayer player, float amount) {
        try {
            player.func_70691_i(amount);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true only when both the name test and the ownership test pass; any exception counts
     * as not a pet, so the entity is hit.
     */
    private static boolean isPetOf(EntityLivingBase target, EntityPlayer owner) {
        try {
            // An entity whose lowercased class name contains "pet" or "minion" is spared only
            // when it is owned by this player.
            String cls = target.getClass().getName().toLowerCase();
            if (cls.indexOf("pet") < 0 && cls.indexOf("minion") < 0) return false;
            return target instanceof IEntityOwnable && ((IEntityOwnable) target).func_70902_q() == owner;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the configured damage from WeaponDefs.WARG, falling back to 8.0 (the damage the
     * constructor passes) if that read throws.
     */
    private static float currentWeaponDamage() {
        try {
            return WeaponDefs.WARG.damage;
        } catch (Throwable ignored) {
            return 8.0F;
        }
    }

    private static boolean isSneaking(EntityPlayer player) {
        try {
            return player.func_70093_af();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Client-side jump state machine. A ground jump must be released after at least 5 airborne
     * ticks and then pressed again to double jump. Holding jump while falling after a double jump
     * then glides. Edges are detected against JUMP_WAS_DOWN from the previous tick.
     */
    private static void handleJumpAndGlide(World world, EntityPlayer player) {
        // Jump and glide run on the client; elsewhere only the fall distance is cleared.
        if (world == null || !world.field_72995_K) {
            // On the server, fall distance is zeroed every tick the glaives are held, so the
            // wielder takes no fall damage there.
            player.field_70143_R = 0.0F;
            return;
        }

        String name = playerKey(player);
        boolean jumpDown = isJumpDown(player, world);
        boolean jumpWasDown = Boolean.TRUE.equals(JUMP_WAS_DOWN.get(name));
        boolean jumpPressed = jumpDown && !jumpWasDown;
        boolean onGround = player.field_70122_E;
        boolean groundWasDown = Boolean.TRUE.equals(GROUND_WAS_DOWN.get(name));

        // On the liftoff tick, AIR_TICKS is reset here and then raised to 1 by the airborne branch
        // below.
        if (!onGround && groundWasDown) {
            // Just left the ground: the jump key must be released before a double jump counts.
            AIR_TICKS.put(name, Integer.valueOf(0));
            RELEASED_AFTER_LIFTOFF.put(name, Boolean.FALSE);
            WAIT_RELEASE.put(name, Boolean.TRUE);
            DOUBLE_READY.put(name, Boolean.FALSE);
        }

        // Touching the ground resets all air state, so one double jump is allowed per trip through
        // the air.
        if (onGround) {
            AIR_TICKS.put(name, Integer.valueOf(0));
            RELEASED_AFTER_LIFTOFF.put(name, Boolean.FALSE);
            DOUBLE_USED.put(name, Boolean.FALSE);
            GLIDE_WAS_ACTIVE.put(name, Boolean.FALSE);
            GLIDE_UNTIL.remove(name);
            if (jumpDown) {
                // Prevent the same ground-jump button hold from counting as the double jump.
                WAIT_RELEASE.put(name, Boolean.TRUE);
                DOUBLE_READY.put(name, Boolean.FALSE);
            } else {
                WAIT_RELEASE.put(name, Boolean.FALSE);
                DOUBLE_READY.put(name, Boolean.TRUE);
            }
        } else {
            // Counts airborne ticks; release and double jump both need this to reach
            // MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS (5).
            int airTicks = intValue(AIR_TICKS.get(name)) + 1;
            AIR_TICKS.put(name, Integer.valueOf(airTicks));

            // Require a release/re-press, but after the grace delay. This stops one jump from chaining
            // into two jumps when the client reports jump state one tick late.
            if (Boolean.TRUE.equals(WAIT_RELEASE.get(name))) {
                if (!jumpDown && airTicks >= MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS) {
                    WAIT_RELEASE.put(name, Boolean.FALSE);
                    RELEASED_AFTER_LIFTOFF.put(name, Boolean.TRUE);
                    DOUBLE_READY.put(name, Boolean.TRUE);
                } else {
                    DOUBLE_READY.put(name, Boolean.FALSE);
                }
            }

            // All four conditions must hold. Trace: liftoff at tick 1, release at tick 5 or later,
            // a new press on a later tick, and the double jump fires with vertical motion set to
            // 0.72.
            boolean canUseDouble = jumpPressed
                    && Boolean.TRUE.equals(DOUBLE_READY.get(name))
                    && Boolean.TRUE.equals(RELEASED_AFTER_LIFTOFF.get(name))
                    && airTicks >= MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS;

            if (canUseDouble) {
                // Double jump: launch upward and clear the fall distance.
                player.field_70181_x = DOUBLE_JUMP_Y;
                player.field_70143_R = 0.0F;
                DOUBLE_READY.put(name, Boolean.FALSE);
                WAIT_RELEASE.put(name, Boolean.FALSE);
                DOUBLE_USED.put(name, Boolean.TRUE);
                RELEASED_AFTER_LIFTOFF.put(name, Boolean.FALSE);
                GLIDE_UNTIL.remove(name);
            }

            // Gliding needs the double jump to have been used, jump to be held and the player to
            // be falling. Fall speed is capped at -0.12, horizontal speed is raised to at least
            // 0.28, and the grace deadline is refreshed to now plus 8.
            if (Boolean.TRUE.equals(DOUBLE_USED.get(name)) && jumpDown && player.field_70181_x < 0.0D) {
                if (player.field_70181_x < GLIDE_MAX_FALL) player.field_70181_x = GLIDE_MAX_FALL;
                applyGlideSpeed(player);
                player.field_70143_R = 0.0F;
                GLIDE_WAS_ACTIVE.put(name, Boolean.TRUE);
                GLIDE_UNTIL.put(name, Long.valueOf(world.func_82737_E() + GLIDE_GRACE_TICKS));
            } else if (recentlyGliding(world, name)) {
                player.field_70143_R = 0.0F;
                GLIDE_WAS_ACTIVE.put(name, Boolean.FALSE);
            } else {
                GLIDE_WAS_ACTIVE.put(name, Boolean.FALSE);
            }
        }

        GROUND_WAS_DOWN.put(name, Boolean.valueOf(onGround));
        // While waiting for a release during the first 4 airborne ticks, the previous jump state
        // is stored as held, so a press in that span cannot register as a new edge next tick.
        if (!onGround && Boolean.TRUE.equals(WAIT_RELEASE.get(name)) && intValue(AIR_TICKS.get(name)) < MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS) {
            JUMP_WAS_DOWN.put(name, Boolean.TRUE);
        } else {
            JUMP_WAS_DOWN.put(name, Boolean.valueOf(jumpDown));
        }
    }

    /**
     * Missing or non-Integer values read as 0.
     */
    private static int intValue(Object obj) {
        return obj instanceof Integer ? ((Integer) obj).intValue() : 0;
    }

    /**
     * Missing or non-Long values read as 0, so an absent cooldown entry never blocks.
     */
    private static long longValue(Object obj) {
        return obj instanceof Long ? ((Long) obj).longValue() : 0L;
    }

    private static void debug(EntityPlayer player, String message) {
    }

    /**
     * Sends at most one message per 20 ticks for each player and map. The first send needs world
     * time of at least 20, because a missing entry reads as 0.
     */
    private static void maybeCooldownMessage(EntityPlayer player, Map messageMap, String name, long now, String message) {
        long last = longValue(messageMap.get(name));
        if (now - last >= 20L) {
            cooldownMessage(player, message);
            messageMap.put(name, Long.valueOf(now));
        }
    }

    /**
     * Builds a chat component through reflection, with the "§a" colour code in front. It tries
     * func_145747_a first and then addChatMessage; if both fail, nothing is sent.
     */
    private static void cooldownMessage(EntityPlayer player, String message) {
        try {
            Class<?> chatClass = Class.forName("net.minecraft.util.ChatComponentText");
            Class<?> componentClass = Class.forName("net.minecraft.util.IChatComponent");
            Object component = chatClass.getConstructor(String.class).newInstance("§a" + message);
            try {
                player.getClass().getMethod("func_145747_a", componentClass).invoke(player, component);
                return;
            } catch (Throwable ignored) {
            }
            player.getClass().getMethod("addChatMessage", componentClass).invoke(player, component);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Inclusive check: with a deadline of now+8, fall distance stays cleared through tick now+8.
     */
    private static boolean recentlyGliding(World world, String name) {
        Object until = GLIDE_UNTIL.get(name);
        return until instanceof Long && ((Long) until).longValue() >= world.func_82737_E();
    }

    /**
     * Only raises speed: a player already moving horizontally at 0.28 or more keeps their current
     * direction and speed.
     */
    private static void applyGlideSpeed(EntityPlayer player) {
        double yawRad = Math.toRadians(player.field_70177_z);
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double horizontal = Math.sqrt(player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y);
        if (horizontal < RUN_SPEED) {
            player.field_70159_w = forwardX * RUN_SPEED;
            player.field_70179_y = forwardZ * RUN_SPEED;
        }
    }

    /**
     * Server only; three particles per tick, within ±0.45 blocks horizontally and 0.2 to 1.2
     * blocks above the feet.
     */
    private static void spawnGreenTrail(World world, EntityPlayer player) {
        if (world.field_72995_K) return;
        java.util.Random rand = world.field_73012_v;
        for (int i = 0; i < 3; i++) {
            double x = player.field_70165_t + (rand.nextDouble() - 0.5D) * 0.9D;
            double y = player.field_70163_u + 0.2D + rand.nextDouble();
            double z = player.field_70161_v + (rand.nextDouble() - 0.5D) * 0.9D;
            ParticleCompat.spawn(world, "reddust", x, y, z, GREEN_R, GREEN_G, GREEN_B);
        }
    }

    private static boolean isJumpDown(EntityPlayer player, World world) {
        if (world != null && world.field_72995_K) {
            // On the client, read the jump key binding through reflection.
            return isClientJumpKeyDown();
        }

        // Off the client, the entity's jumping flag is read through reflection; if the field is
        // missing or unreadable, the result is false.
        try {
            Field f = null;
            f = findField(player.getClass(), "field_70703_bu", "isJumping");
            if (f == null) return false;
            f.setAccessible(true);
            return f.getBoolean(player);
        } catch (Throwable ignored) {
        }
        return false;
    }


    /**
     * Reads the jump key binding from the client's game settings, trying func_151470_d and then
     * isKeyDown. Any failure, such as running where client classes do not exist, returns false.
     */
    private static boolean isClientJumpKeyDown() {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object mc = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object settings = getFieldObj(mc, "field_71474_y", "gameSettings");
            Object keyBind = getFieldObj(settings, "field_74314_A", "keyBindJump");
            try {
                Object v = keyBind.getClass().getMethod("func_151470_d").invoke(keyBind);
                return v instanceof Boolean && ((Boolean) v).booleanValue();
            } catch (Throwable ignored) {
            }
            Object v = keyBind.getClass().getMethod("isKeyDown").invoke(keyBind);
            return v instanceof Boolean && ((Boolean) v).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks up the class hierarchy, trying both names on each class's declared fields, then tries
     * public fields on the starting class. Returns null when nothing matches.
     */
    private static Field findField(Class cls, String mcpName, String devName) {
        Class current = cls;
        while (current != null) {
            try {
                return current.getDeclaredField(mcpName);
            } catch (Throwable ignored) {
            }
            try {
                return current.getDeclaredField(devName);
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        try {
            return cls.getField(mcpName);
        } catch (Throwable ignored) {
        }
        try {
            return cls.getField(devName);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Looks up public fields only, first by mcpName and then by devName. If neither exists the
     * exception reaches the caller, unlike findField, which returns null.
     */
    private static Object getFieldObj(Object holder, String mcpName, String devName) throws Exception {
        try {
            Field f = holder.getClass().getField(mcpName);
            f.setAccessible(true);
            return f.get(holder);
        } catch (Throwable ignored) {
        }
        Field f = holder.getClass().getField(devName);
        f.setAccessible(true);
        return f.get(holder);
    }

    /**
     * Uses the world's random source when it has one, otherwise Math.random.
     */
    private static double rnd(World world) {
        try {
            return world.field_73012_v != null ? world.field_73012_v.nextDouble() : Math.random();
        } catch (Throwable ignored) {
            return Math.random();
        }
    }

    /**
     * Keys all state maps by player name. If reading the name throws, an identity hash string is
     * used instead, which only matches that same player object.
     */
    private static String playerKey(EntityPlayer player) {
        try {
            return player.func_70005_c_();
        } catch (Throwable ignored) {
            return String.valueOf(System.identityHashCode(player));
        }
    }

    /**
     * Runs every hold tick on both sides. If any of the three capability fields cannot be found,
     * the exception skips the whole method.
     */
    private static void clearOldFlight(EntityPlayer player) {
        // Remove flight from players that are not in creative mode.
        try {
            Object capabilities = getFieldObj(player, "field_71075_bZ", "capabilities");
            Field isFlying = null;
            Field allowFlying = null;
            Field creative = null;
            try { isFlying = capabilities.getClass().getField("field_75101_c"); } catch (Throwable ignored) { isFlying = capabilities.getClass().getField("isFlying"); }
            try { allowFlying = capabilities.getClass().getField("field_75100_b"); } catch (Throwable ignored) { allowFlying = capabilities.getClass().getField("allowFlying"); }
            try { creative = capabilities.getClass().getField("field_75098_d"); } catch (Throwable ignored) { creative = capabilities.getClass().getField("isCreativeMode"); }
            // Creative players keep their flight untouched.
            if (creative.getBoolean(capabilities)) return;
            if (allowFlying.getBoolean(capabilities) || isFlying.getBoolean(capabilities)) {
                allowFlying.setBoolean(capabilities, false);
                isFlying.setBoolean(capabilities, false);
                // After both flags are cleared, the abilities are pushed out by calling
                // func_71016_p, or sendPlayerAbilities if that method is missing. Failures of both
                // are ignored.
                try { player.getClass().getMethod("func_71016_p").invoke(player); } catch (Throwable inner) {
                    try { player.getClass().getMethod("sendPlayerAbilities").invoke(player); } catch (Throwable ignored2) { }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
