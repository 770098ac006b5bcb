/*
 * Implements a sword that attacks by slashing rather than by plain hits. Attacks, left clicks and
 * server-side swing starts all route to cast, which damages every living entity along a 3-block
 * line and a forward half-disc at its end, then dashes the player. On the client, the same held
 * tick sends an "AWRYU" packet when a swing starts and runs a double-jump state machine over
 * static maps keyed by playerKey strings. Right-click arms a short deflect window in blockTicks,
 * which RyuProjectileReflectScan also reads, and sneak plus right-click launches a swift strike on
 * its own cooldown. Per-instance cooldown and swing maps are weak-keyed on the player object.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public final class RyuIchimonjiBehavior extends BaseWeaponBehavior {
    /**
     * Remaining slash cooldown in ticks per player. canCast sets it and tickCooldown lowers it by
     * one per held tick.
     */
    private final Map cooldown = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Swing flag from the previous held tick, so detectSwingAir acts only on the tick a swing
     * begins.
     */
    private final Map wasSwinging = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Remaining deflect-window ticks per player: 10 after a right-click and 14 after a swift
     * strike, counted down by tickBlock. RyuProjectileReflectScan reads this field reflectively by
     * the name "blockTicks", so renaming it silently disables that scan's third blocking check.
     */
    private static final Map blockTicks = Collections.synchronizedMap(new WeakHashMap());

    private static final int COOLDOWN_TICKS = 30;
    /**
     * Facing yaw 0 gives direction (0, 1), so a swift strike sets field_79179_y-style forward
     * speed to 2.4 along +z and none along x.
     */
    private static final double SWIFT_HORIZONTAL_SPEED = 2.4D;
    private static final double SWIFT_VERTICAL_SPEED = 0.9375D;
    /**
     * Absolute world time (func_82737_E) at which each player's swift strike becomes usable again;
     * a missing entry reads as 0, meaning ready.
     */
    private static final Map SWIFT_CD = new HashMap();
    /**
     * World time of the last cooldown message per player, used to send at most one message every
     * 20 ticks.
     */
    private static final Map SWIFT_LAST_CD_MSG = new HashMap();

    private static final double DOUBLE_JUMP_Y = 0.62D;
    /**
     * Serves two purposes: a jump-key release only counts after this many airborne ticks, and a
     * double jump can't fire earlier than that either.
     */
    private static final int MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS = 5;
    // Double jump needs the jump key released while airborne, then pressed again as a fresh input.
    private static final Map JUMP_WAS_DOWN = new HashMap();
    /**
     * DOUBLE_READY marks that a valid release has been seen, WAIT_RELEASE that one is still
     * required, GROUND_WAS_DOWN holds last tick's on-ground flag for liftoff detection, AIR_TICKS
     * counts airborne ticks, and RELEASED_AFTER_LIFTOFF records a release made after leaving the
     * ground.
     */
    private static final Map DOUBLE_READY = new HashMap();
    private static final Map WAIT_RELEASE = new HashMap();
    private static final Map DOUBLE_USED = new HashMap();
    private static final Map GROUND_WAS_DOWN = new HashMap();
    private static final Map AIR_TICKS = new HashMap();
    private static final Map RELEASED_AFTER_LIFTOFF = new HashMap();

    public RyuIchimonjiBehavior() {
        super(new WeaponDef(
            "RyuIchimonji",
            "RyuIchimonji",
            "Ry\u016b Ichimonji",
            "Unleash the Dragon Blade.",
            new String[]{
                "~ This powerful sword can not attack normally. Instead, lunge forward to attack, dashing and dealing weapon's current damage as armor bypassing true damaging to all enemies hit by the strike. User gains double jump and swift strike (shift + right click). Blocking allows user to deflect most projectiles."
            },
            2500,
            8.0F,
            0,
            30
        ));
    }

    /**
     * Order matters here: cooldown and block counters are decremented before swing detection, so a
     * cooldown of 1 becomes 0 and still allows a cast on this same tick.
     */
    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // With no player, scan is still called, but it returns at once on a null player.
        if (player == null) {
            RyuProjectileReflectScan.scan(world, player);
            return;
        }
        applyHeldPassives(player);
        this.tickCooldown(player);
        this.tickBlock(player);
        this.detectSwingAir(player);
        this.handleDoubleJump(world, player);

        RyuProjectileReflectScan.scan(world, player);
    }

    /**
     * Both effects are reapplied on every held tick with a 120-tick duration, so they don't lapse
     * while the sword is held. Each step has its own try, so one failure doesn't skip the others.
     */
    private static void applyHeldPassives(EntityPlayer player) {
        try {
            player.func_70690_d(new PotionEffect(8, 12 * 10, 1));
        } catch (Throwable ignored) {}

        try {
            player.func_70690_d(new PotionEffect(1, 12 * 10, 1));
        } catch (Throwable ignored) {}

        try {
            player.field_70143_R = 0.0F;
        } catch (Throwable ignored) {}
    }

    /**
     * Attack and left click both go to cast. canCast starts the cooldown, so when both fire for
     * one swing, only the first one slashes.
     */
    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        this.cast(player);
        return true;
    }

    @Override
    public boolean onLeftClick(ItemStack stack, EntityPlayer player) {
        this.cast(player);
        return true;
    }

    /**
     * The deflect window is armed and item use is started before the sneak check, so a plain
     * right-click and a swift strike both count as blocking.
     */
    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        try {
            blockTicks.put(player, Integer.valueOf(10));
            player.func_71008_a(stack, 72000);
        } catch (Throwable ignored) {}

        // The swift strike runs only when world.field_72995_K is false and the player is sneaking.
        if (world != null && player != null && !world.field_72995_K && isSneaking(player)) {
            swiftStrike(world, player);
        }
        return false;
    }

    private static boolean isSneaking(EntityPlayer player) {
        try {
            return player.func_70093_af();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Launches the player along their yaw and then starts the cooldown. Yaw 90 gives dx = -1 and
     * dz ≈ 0, so the velocity becomes -2.4 along x with 0.9375 upward.
     */
    private static void swiftStrike(World world, EntityPlayer player) {
        String key = playerKey(player);
        long time = world.func_82737_E();
        long until = longValue(SWIFT_CD.get(key));

        // The remaining time is rounded up to whole seconds: 25 ticks left gives (25 + 19) / 20 =
        // 2 seconds.
        if (until > time) {
            maybeCooldownMessage(player, SWIFT_LAST_CD_MSG, key, time,
                    "Swift Strike is on cooldown for " + (((until - time + 19) / 20)) + " seconds.");
            return;
        }

        double yaw = Math.toRadians(player.field_70177_z);
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);

        try {
            player.field_70159_w = dx * SWIFT_HORIZONTAL_SPEED;
            player.field_70179_y = dz * SWIFT_HORIZONTAL_SPEED;
            player.field_70181_x = SWIFT_VERTICAL_SPEED;
            player.field_70143_R = 0.0F;
            markVelocityChanged(player);
        } catch (Throwable ignored) {}

        // The cooldown is stored as an absolute world time, so it needs no per-tick countdown and
        // works even while the item isn't held.
        SWIFT_CD.put(key, Long.valueOf(time + RyuSwiftStrikeConfig.getSwiftStrikeCooldownTicks()));
        try {
            player.func_71045_bC().func_77972_a(1, player);
            // Setting 14 opens a slightly longer deflect window right after the strike than the 10
            // a plain right-click gives.
            blockTicks.put(player, Integer.valueOf(14));
        } catch (Throwable ignored) {}
    }

    /**
     * A message is sent only when at least 20 ticks have passed since the last one. A key with no
     * entry reads as 0, so its first message is sent once world time reaches 20.
     */
    private static void maybeCooldownMessage(EntityPlayer player, Map cooldowns, String key, long time, String message) {
        long last = longValue(cooldowns.get(key));
        if (time - last >= 20L) {
            cooldownMessage(player, message);
            cooldowns.put(key, Long.valueOf(time));
        }
    }

    /**
     * Builds the chat component by reflection with a "§a" colour prefix. It tries func_145747_a
     * first and addChatMessage second, and drops the message if both fail.
     */
    private static void cooldownMessage(EntityPlayer player, String text) {
        try {
            Class chatClass = Class.forName("net.minecraft.util.ChatComponentText");
            Object msg = chatClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{"\u00a7a" + text});
            try {
                player.getClass().getMethod("func_145747_a", new Class[]{Class.forName("net.minecraft.util.IChatComponent")}).invoke(player, new Object[]{msg});
            } catch (Throwable ignored) {
                player.getClass().getMethod("addChatMessage", new Class[]{Class.forName("net.minecraft.util.IChatComponent")}).invoke(player, new Object[]{msg});
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Null or non-Long values read as 0, which is how an absent cooldown entry means "ready".
     */
    private static long longValue(Object value) {
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        return 0L;
    }

    /**
     * Reacts only when the victim is a player inside a deflect window and the damage source can be
     * resolved. Living sources are left alone, so only non-living causes are cancelled and
     * deflected.
     */
    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
        if (event == null || event.entityLiving == null || !(event.entityLiving instanceof EntityPlayer) || event.source == null) {
            return;
        }

        EntityPlayer player = (EntityPlayer) event.entityLiving;
        if (!isRyuBlocking(player)) {
            return;
        }

        // The source entity is resolved in three tries, each guarded: func_76364_f when
        // func_76352_a reports true, then func_76364_f regardless, then func_76346_g only if both
        // earlier tries gave null.
        Entity projectile = null;
        try {
            if (event.source.func_76352_a()) {
                projectile = event.source.func_76364_f();
            }
        } catch (Throwable ignored) {}
        try {
            if (projectile == null) projectile = event.source.func_76364_f();
        } catch (Throwable ignored) {}
        try {
            if (projectile == null) projectile = event.source.func_76346_g();
        } catch (Throwable ignored) {}

        if (projectile != null && projectile != player) {
            if (projectile instanceof EntityLivingBase) {
                return;
            }

            event.setCanceled(true);
            ProjectileDeflectEffect.deflect(player, projectile);
        }
    }

    /**
     * Three signals count as blocking, tried in order: func_71039_bw, a positive func_71052_bv, or
     * a positive blockTicks entry. The last one covers the ticks after a right-click even when the
     * first two report nothing.
     */
    private static boolean isRyuBlocking(EntityPlayer player) {
        try {
            if (player.func_71039_bw()) return true;
        } catch (Throwable ignored) {}

        try {
            if (player.func_71052_bv() > 0) return true;
        } catch (Throwable ignored) {}

        try {
            Integer ticks = (Integer) blockTicks.get(player);
            return ticks != null && ticks.intValue() > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Counts down to 0 and stops there; the entry stays in the map at 0 rather than being removed.
     */
    private void tickBlock(EntityPlayer player) {
        try {
            Integer ticks = (Integer) blockTicks.get(player);
            if (ticks != null && ticks.intValue() > 0) {
                blockTicks.put(player, Integer.valueOf(ticks.intValue() - 1));
            }
        } catch (Throwable ignored) {}
    }

    private void tickCooldown(EntityPlayer player) {
        Integer c = (Integer) this.cooldown.get(player);
        if (c != null && c.intValue() > 0) {
            this.cooldown.put(player, Integer.valueOf(c.intValue() - 1));
        }
    }

    /**
     * Fires on the rising edge of the swing flag, and only when the swing progress is at most 1 or
     * couldn't be read (-1). On the client (field_72995_K true) it sends the packet; otherwise it
     * casts directly.
     */
    private void detectSwingAir(EntityPlayer player) {
        boolean swing = false;
        int progress = -1;

        try {
            swing = getBoolField(EntityLivingBase.class, player, "field_82175_bq", "isSwingInProgress");
        } catch (Throwable ignored) {}

        try {
            progress = getIntField(EntityLivingBase.class, player, "field_110158_av", "swingProgressInt");
        } catch (Throwable ignored) {}

        Boolean prev = (Boolean) this.wasSwinging.get(player);
        try {
            if (swing && (prev == null || !prev.booleanValue())) {
                if (progress <= 1 || progress == -1) {
                    if (player.field_70170_p != null && player.field_70170_p.field_72995_K) {
                        sendRyuPacket(player);
                    } else {
                        this.cast(player);
                    }
                }
            }
        } catch (Throwable ignored) {}
        // This is outside the try, so the previous-swing state is updated even if casting threw; a
        // failed cast isn't retried on the next tick.
        this.wasSwinging.put(player, Boolean.valueOf(swing));
    }

    /**
     * Looks only at fields declared on the given class. If the first name fails, the second is
     * tried, and a second failure is thrown to the caller, which ignores it.
     */
    private static boolean getBoolField(Class type, Object target, String obf, String srg) throws Exception {
        try {
            Field f = type.getDeclaredField(obf);
            f.setAccessible(true);
            return f.getBoolean(target);
        } catch (Throwable ignored) {
            Field f = type.getDeclaredField(srg);
            f.setAccessible(true);
            return f.getBoolean(target);
        }
    }

    private static int getIntField(Class type, Object target, String obf, String srg) throws Exception {
        try {
            Field f = type.getDeclaredField(obf);
            f.setAccessible(true);
            return f.getInt(target);
        } catch (Throwable ignored) {
            Field f = type.getDeclaredField(srg);
            f.setAccessible(true);
            return f.getInt(target);
        }
    }

    /**
     * A successful check also starts the cooldown from RyuSwiftStrikeConfig, so calling this uses
     * up the slash. It refuses when the world is null or field_72995_K is true.
     */
    private boolean canCast(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return false;
        }

        Integer c = (Integer) this.cooldown.get(player);
        if (c != null && c.intValue() > 0) {
            return false;
        }

        this.cooldown.put(player, Integer.valueOf(RyuSwiftStrikeConfig.getSlashCooldownTicks()));
        return true;
    }

    /**
     * The shared hit set makes each entity take damage at most once per cast, even if it lies in
     * both the line and the half-disc.
     */
    private void cast(EntityPlayer player) {
        if (!this.canCast(player)) {
            return;
        }

        player.func_71045_bC().func_77972_a(1, player);

        World world = player.field_70170_p;
        double dirX = EffectMath.dirX(player.field_70177_z);
        double dirZ = EffectMath.dirZ(player.field_70177_z);
        Set hit = new HashSet();
        double y = player.field_70163_u + 1.4D;

        // Twelve sample points from 0.25 to 3.0 blocks ahead, at 1.4 above field_70163_u. Each
        // gets a dust particle and a 0.5-radius damage box.
        for (double d = 0.25D; d <= 3.0D; d += 0.25D) {
            double px = player.field_70165_t + dirX * d;
            double pz = player.field_70161_v + dirZ * d;
            ServerDustEffect.green(world, px, y, pz);
            damageNear(player, world, px, y, pz, 0.5D, hit);
        }

        double endX = player.field_70165_t + dirX * 3.0D;
        double endZ = player.field_70161_v + dirZ * 3.0D;
        // Pure visuals: 23 rays from -90° to +86° in 8° steps, each with about 8 particles from
        // 0.5 to 2.95 blocks, forming a forward arc around the end point.
        for (double a2 = -90.0D; a2 <= 90.0D; a2 += 8.0D) {
            double aim = Math.toRadians(player.field_70177_z) + Math.toRadians(a2);
            for (double d = 0.5D; d <= 3.0D; d += 0.35D) {
                ServerDustEffect.green(world, endX - Math.sin(aim) * d, y, endZ + Math.cos(aim) * d);
            }
        }

        // The half-disc is centred on the end point at field_70163_u rather than at the particle
        // height. The dash is applied only after all damage.
        damageCone(player, world, endX, player.field_70163_u, endZ, 3.0D, hit);
        RyuDashEffect.dash(player, dirX, dirZ);
    }

    /**
     * Searches a box of ±radius horizontally, from 1 below to 2 above y. The caster and anything
     * already in the hit set are skipped, and each entity is marked in the set before it is
     * damaged.
     */
    private static void damageNear(EntityPlayer player, World world, double x, double y, double z, double radius, Set hit) {
        try {
            List list = world.func_72872_a(EntityLivingBase.class,
                    AxisAlignedBB.func_72330_a(x - radius, y - 1.0D, z - radius, x + radius, y + 2.0D, z + radius));
            for (Object raw : list) {
                if (!(raw instanceof EntityLivingBase)) continue;
                EntityLivingBase live = (EntityLivingBase) raw;
                if (live == player || hit.contains(live)) continue;
                hit.add(live);
                TrueDamageEffect.dealWeapon(player, live, "ryu");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Filters a ±range box to entities whose horizontal distance from the end point is at most
     * range and that aren't behind it relative to the player's facing.
     */
    private static void damageCone(EntityPlayer player, World world, double ex, double ey, double ez, double range, Set hit) {
        try {
            List list = world.func_72872_a(EntityLivingBase.class,
                    AxisAlignedBB.func_72330_a(ex - range, ey - 1.0D, ez - range, ex + range, ey + 2.0D, ez + range));
            double aim = Math.toRadians(player.field_70177_z);
            double dx = -Math.sin(aim);
            double dz = Math.cos(aim);
            for (Object raw : list) {
                if (!(raw instanceof EntityLivingBase)) continue;
                EntityLivingBase live = (EntityLivingBase) raw;
                if (live == player || hit.contains(live)) continue;

                double vx = live.field_70165_t - ex;
                double vz = live.field_70161_v - ez;
                double len = Math.sqrt(vx * vx + vz * vz);
                // Entities within 0.001 of the end point are skipped to avoid dividing by a
                // near-zero length.
                if (len > range || len < 0.001D) continue;

                // Example with yaw 0 (facing (0, 1)): an entity at offset (1, 1) has dot ≈ 0.71
                // and is kept, while one at (2, -1) has len ≈ 2.24 and dot ≈ -0.45 and is skipped.
                double dot = (vx / len) * dx + (vz / len) * dz;
                if (!(dot >= 0.0D)) continue;

                hit.add(live);
                TrueDamageEffect.dealWeapon(player, live, "ryu");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Runs only when world.field_72995_K is true and sets velocity locally. Trace: the player
     * lifts off with jump held, so WAIT_RELEASE is true. Releasing during air ticks 1–4 doesn't
     * count; releasing at tick 5 sets ready. A new press at tick 7 then gives field_70181_x =
     * 0.62. The flags stay cleared until the player is on the ground again, which allows one extra
     * jump per airborne stretch.
     */
    private static void handleDoubleJump(World world, EntityPlayer player) {
        if (world == null || !world.field_72995_K || player == null) {
            return;
        }

        String key = playerKey(player);
        boolean down = isJumpDown(player, world);
        boolean was = Boolean.TRUE.equals(JUMP_WAS_DOWN.get(key));
        boolean pressed = down && !was;

        boolean ground = player.field_70122_E;
        boolean groundWas = Boolean.TRUE.equals(GROUND_WAS_DOWN.get(key));

        // The liftoff edge resets air time and demands a fresh release, so holding jump from the
        // ground can't trigger the double jump.
        if (!ground && groundWas) {
            AIR_TICKS.put(key, Integer.valueOf(0));
            RELEASED_AFTER_LIFTOFF.put(key, Boolean.FALSE);
            WAIT_RELEASE.put(key, Boolean.TRUE);
            DOUBLE_READY.put(key, Boolean.FALSE);
        }

        if (ground) {
            AIR_TICKS.put(key, Integer.valueOf(0));
            RELEASED_AFTER_LIFTOFF.put(key, Boolean.FALSE);
            DOUBLE_USED.put(key, Boolean.FALSE);
            // Being on the ground with jump held already requires a release. Being on the ground
            // without it pre-arms readiness, but RELEASED_AFTER_LIFTOFF still blocks a press until
            // a release after liftoff.
            if (down) {
                WAIT_RELEASE.put(key, Boolean.TRUE);
                DOUBLE_READY.put(key, Boolean.FALSE);
            } else {
                WAIT_RELEASE.put(key, Boolean.FALSE);
                DOUBLE_READY.put(key, Boolean.TRUE);
            }
        } else {
            int airTicks = intValue(AIR_TICKS.get(key)) + 1;
            AIR_TICKS.put(key, Integer.valueOf(airTicks));

            boolean waitRelease = Boolean.TRUE.equals(WAIT_RELEASE.get(key));
            if (waitRelease) {
                if (!down && airTicks >= MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS) {
                    WAIT_RELEASE.put(key, Boolean.FALSE);
                    RELEASED_AFTER_LIFTOFF.put(key, Boolean.TRUE);
                    DOUBLE_READY.put(key, Boolean.TRUE);
                } else {
                    DOUBLE_READY.put(key, Boolean.FALSE);
                }
            }

            boolean released = Boolean.TRUE.equals(DOUBLE_READY.get(key));
            boolean releasedAfterLiftoff = Boolean.TRUE.equals(RELEASED_AFTER_LIFTOFF.get(key));
            boolean validPress = pressed && released && releasedAfterLiftoff && airTicks >= MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS;

            if (validPress) {
                player.field_70181_x = DOUBLE_JUMP_Y;
                player.field_70143_R = 0.0F;
                DOUBLE_READY.put(key, Boolean.FALSE);
                WAIT_RELEASE.put(key, Boolean.FALSE);
                DOUBLE_USED.put(key, Boolean.TRUE);
                RELEASED_AFTER_LIFTOFF.put(key, Boolean.FALSE);
                markVelocityChanged(player);
            }
        }

        GROUND_WAS_DOWN.put(key, Boolean.valueOf(ground));
        // During the first airborne ticks, the stored previous state is forced to "down". A press
        // made then can't count as fresh on the next tick; the player must release and press again
        // after tick 5.
        if (!ground && Boolean.TRUE.equals(WAIT_RELEASE.get(key)) && intValue(AIR_TICKS.get(key)) < MIN_AIR_TICKS_BEFORE_RELEASE_COUNTS) {
            JUMP_WAS_DOWN.put(key, Boolean.TRUE);
        } else {
            JUMP_WAS_DOWN.put(key, Boolean.valueOf(down));
        }
    }

    private static int intValue(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        return 0;
    }

    /**
     * On the client it reads the jump key binding. Otherwise it reads the field found by findField
     * on the player's class hierarchy, and any failure gives false.
     */
    private static boolean isJumpDown(EntityPlayer player, World world) {
        if (world != null && world.field_72995_K) {
            return isClientJumpKeyDown();
        }

        try {
            Field field = findField(player.getClass(), "field_70703_bu", "isJumping");
            if (field == null) {
                return false;
            }
            field.setAccessible(true);
            return field.getBoolean(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Everything goes through reflection, so this class has no direct reference to
     * net.minecraft.client.Minecraft. Any missing class, field or method gives false.
     */
    private static boolean isClientJumpKeyDown() {
        try {
            Class minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object settings = getFieldObj(minecraft, "field_71474_y", "gameSettings");
            Object key = getFieldObj(settings, "field_74314_A", "keyBindJump");

            try {
                Object result = key.getClass().getMethod("func_151470_d").invoke(key);
                return result instanceof Boolean && ((Boolean) result).booleanValue();
            } catch (Throwable ignored) {
                Object result = key.getClass().getMethod("isKeyDown").invoke(key);
                return result instanceof Boolean && ((Boolean) result).booleanValue();
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, trying both names on each class,
     * and then tries public fields. It returns null when nothing matches.
     */
    private static Field findField(Class type, String obf, String srg) {
        Class current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(obf);
            } catch (Throwable ignored) {
            }
            try {
                return current.getDeclaredField(srg);
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        try {
            return type.getField(obf);
        } catch (Throwable ignored) {
        }
        try {
            return type.getField(srg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses getField, so only public fields (including inherited ones) are found, unlike getField
     * below, which sees only fields declared on the exact runtime class.
     */
    private static Object getFieldObj(Object obj, String obf, String srg) throws Exception {
        try {
            Field f = obj.getClass().getField(obf);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {
            Field f = obj.getClass().getField(srg);
            f.setAccessible(true);
            return f.get(obj);
        }
    }

    /**
     * These string keys feed the static double-jump and swift maps. If func_70005_c_ throws, the
     * identity hash string is used instead.
     */
    private static String playerKey(EntityPlayer player) {
        try {
            return player.func_70005_c_();
        } catch (Throwable ignored) {
            return String.valueOf(System.identityHashCode(player));
        }
    }

    private static void markVelocityChanged(EntityPlayer player) {
        try {
            Field field = findField(player.getClass(), "field_70133_I", "velocityChanged");
            if (field != null) {
                field.setAccessible(true);
                field.setBoolean(player, true);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Called by AWWeaponClientHandler through reflection when the client player swings in the air.
     */
    public static void sendClientAirSwing(Object player) {
        // The cast is outside sendRyuPacket's catch, so a non-player argument throws
        // ClassCastException to the caller.
        sendRyuPacket((EntityPlayer) player);
    }

    /**
     * Sends a one-byte payload (value 1) on channel "AWRYU". It wraps the buffer in PacketBuffer
     * when available, falls back to the constructor that takes raw byte[], and sends through
     * field_71174_a with func_147297_a or addToSendQueue. Any failure drops the packet silently.
     */
    private static void sendRyuPacket(EntityPlayer player) {
        try {
            Class unpooledClass = Class.forName("io.netty.buffer.Unpooled");
            Object buffer = unpooledClass.getMethod("buffer").invoke(null);
            buffer.getClass().getMethod("writeByte", new Class[]{Integer.TYPE}).invoke(buffer, new Object[]{Integer.valueOf(1)});

            Class byteBufType = Class.forName("io.netty.buffer.ByteBuf");
            Object payload = buffer;
            Class payloadType = byteBufType;
            try {
                Class packetBufferClass = Class.forName("net.minecraft.network.PacketBuffer");
                payload = packetBufferClass.getConstructor(new Class[]{byteBufType}).newInstance(new Object[]{buffer});
                payloadType = packetBufferClass;
            } catch (Throwable ignored) {}

            Class packetClass = Class.forName("net.minecraft.network.play.client.C17PacketCustomPayload");
            Object packet;
            try {
                packet = packetClass.getConstructor(new Class[]{String.class, payloadType}).newInstance(new Object[]{"AWRYU", payload});
            } catch (Throwable ignored) {
                byte[] data = new byte[]{1};
                packet = packetClass.getConstructor(new Class[]{String.class, byte[].class}).newInstance(new Object[]{"AWRYU", data});
            }

            Object connection = getField(player, "field_71174_a", "sendQueue");
            try {
                connection.getClass().getMethod("func_147297_a", new Class[]{Class.forName("net.minecraft.network.Packet")}).invoke(connection, new Object[]{packet});
            } catch (Throwable ignored) {
                connection.getClass().getMethod("addToSendQueue", new Class[]{Class.forName("net.minecraft.network.Packet")}).invoke(connection, new Object[]{packet});
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Looks only at fields declared on the object's exact runtime class, not its superclasses; the
     * second name's failure is thrown.
     */
    private static Object getField(Object obj, String obf, String srg) throws Exception {
        try {
            Field f = obj.getClass().getDeclaredField(obf);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {
            Field f = obj.getClass().getDeclaredField(srg);
            f.setAccessible(true);
            return f.get(obj);
        }
    }
}
