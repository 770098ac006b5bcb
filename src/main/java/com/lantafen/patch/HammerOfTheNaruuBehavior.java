/*
 * Hammer weapon with two area attacks, and both run only when the world's field_72995_K is false.
 * A normal hit calls quake with radius 3 around the attacker. Right-click calls func_71008_a. On
 * each tick where isBlockingWith is true, onHeldTick builds a per-player charge in CHARGE and
 * reapplies effect 11. On the first tick after blocking stops, it turns that charge into radius,
 * damage and knockback for smash, and WAS_BLOCKING is what marks that release tick apart from
 * ordinary idle ticks.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IEntityOwnable;
import net.minecraft.entity.passive.EntityTameable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public class HammerOfTheNaruuBehavior extends BaseWeaponBehavior {
    public static final WeaponDef DEF = new WeaponDef(
            "HammerOfTheNaruu",
            "HammerOfTheNaruu",
            "Hammer of the Naruu",
            "There's a time for prayer, and a time for action.",
            new String[]{"~ Swings the mighty hammer, knocking back enemies from you. Can charge up for an extra powerful swing."},
            2500,
            8.0F,
            0,
            0
    );

    /**
     * Weak keys let players be collected, and because the map is static the charge is kept per
     * player across all instances. Values stay within 0 to 30.
     */
    private static final Map<EntityPlayer, Integer> CHARGE = new WeakHashMap<EntityPlayer, Integer>();
    /**
     * Only a stored true lets a non-blocking tick run the release steps.
     */
    private static final Map<EntityPlayer, Boolean> WAS_BLOCKING = new WeakHashMap<EntityPlayer, Boolean>();

    public HammerOfTheNaruuBehavior() {
        super(DEF);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // When AWReplacementUtil.calledFromAWEventAttack() holds, the hit is left alone; every
        // path returns false.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        try {
            if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
                return false;
            }

            float damage = getCurrentWeaponDamage(stack);
            // With knockback 0.225, each target is pushed up by 0.18 + 0.225 * 0.15 = 0.21375.
            quake(player.field_70170_p, player, 3.0D, AWAbilityDamageExtra.hammerOnHit(damage), 0.225D);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, net.minecraft.world.World world, EntityPlayer player) {
        try {
            if (player != null) {
                player.func_71008_a(stack, 72000);
            }
        } catch (Throwable ignored) {
        }
        // Returns true even if player is null or the call throws.
        return true;
    }

    @Override
    public void onHeldTick(ItemStack stack, net.minecraft.world.World world, EntityPlayer player) {
        try {
            if (world == null || player == null || world.field_72995_K) return;

            boolean blocking = isBlockingWith(player, stack);
            boolean wasBlocking = Boolean.TRUE.equals(WAS_BLOCKING.get(player));

            if (blocking) {
                int charge = CHARGE.containsKey(player) ? CHARGE.get(player) : 0;

                // charge grows every other tick while blocking, capped at 30
                if ((player.field_70173_aa & 1) == 0 && charge < 30) charge++;
                if (charge > 30) charge = 30;
                // Because charge rises only on even field_70173_aa, it takes about 60 blocking
                // ticks to reach 30.
                CHARGE.put(player, charge);
                WAS_BLOCKING.put(player, Boolean.TRUE);

                // The effect has duration 3 and amplifier 0 and is reapplied on every blocking
                // tick, so it lapses soon after blocking stops.
                player.func_70690_d(new PotionEffect(11, 3, 0));
            } else {
                // On release, only a short effect like the one applied while blocking is removed.
                PotionEffect held = player.func_70660_b(Potion.field_76429_m);
                if (wasBlocking && held != null && held.func_76459_b() <= 3) removeResistance(player);

                if (wasBlocking) {
                    int charge = CHARGE.containsKey(player) ? CHARGE.get(player) : 0;
                    if (charge > 0) {
                        // Worked numbers: charge 15 gives strength 0.5, radius 3 * (1 + 1) = 6 and
                        // knockback 0.45 * (1 + 2) = 1.35; charge 30 gives radius 9 and knockback
                        // 2.25.
                        double strength = Math.max(0.0D, Math.min(1.0D, charge / 30.0D));
                        double radius = 3.0D * (1.0D + 2.0D * strength);
                        float damage = AWAbilityDamageExtra.hammerCharged(getCurrentWeaponDamage(stack), charge);
                        double knockback = 0.45D * (1.0D + 4.0D * strength);
                        // Passes 5 and the player to func_77972_a once per release, before the
                        // smash.
                        stack.func_77972_a(5, player);
                        smash(world, player, radius, damage, knockback);
                    }
                }

                // Clearing both maps on every non-blocking tick means later idle ticks see
                // wasBlocking false and skip both the removal and the smash.
                CHARGE.remove(player);
                WAS_BLOCKING.put(player, Boolean.FALSE);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isBlockingWith(EntityPlayer player, ItemStack stack) {
        return player.func_71039_bw();
    }

    /**
     * Hits each living entity within radius of the player horizontally, except the player and its
     * pets. Each one takes damage from an AWAbilityDamageSource for the player, then a push away
     * from the player. The particles spawn before the box check, so they show even when nothing is
     * hit.
     */
    private static void quake(net.minecraft.world.World world, EntityPlayer player, double radius, float damage, double knockback) {
        try {
            spawnQuakeVisual(world, player, radius);
            // The box is field_70121_D passed through func_72314_b with radius, 2.0, radius; a
            // null field_70121_D ends the attack after the visuals.
            AxisAlignedBB box = player.field_70121_D != null
                    ? player.field_70121_D.func_72314_b(radius, 2.0D, radius)
                    : null;
            if (box == null) return;

            java.util.List<?> targets = world.func_72872_a(EntityLivingBase.class, box);
            for (Object o : targets) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                if (target == player || isPetOf(target, player)) continue;

                double dx = target.field_70165_t - player.field_70165_t;
                double dz = target.field_70161_v - player.field_70161_v;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // This circle check cuts off the corners of the square box: with radius 3, a
                // target offset 3 and 3 is 4.24 away and is skipped. Vertical offset plays no part
                // in this check.
                if (dist > radius) continue;

                target.func_70097_a(AWAbilityDamageSource.create(player), damage);
                // At zero horizontal distance the direction would divide by zero, so the target is
                // pushed along (0.01, 0.01), normalized to about (0.707, 0.707).
                if (dist < 0.001D) {
                    dx = 0.01D;
                    dz = 0.01D;
                    dist = Math.sqrt(dx * dx + dz * dz);
                }
                target.func_70024_g((dx / dist) * knockback, 0.18D + knockback * 0.15D, (dz / dist) * knockback);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A target counts as a pet only when it is owned by this player: a tamed tameable, or an owned
     * entity whose lower-cased class name contains "pet".
     */
    private static boolean isPetOf(EntityLivingBase target, EntityPlayer player) {
        try {
            // A tamed EntityTameable is decided by its owner here alone; untamed ones, and any
            // exception, fall through to the name check.
            if (target instanceof EntityTameable && ((EntityTameable) target).func_70909_n()) return ((EntityTameable) target).func_70902_q() == player;
        } catch (Throwable ignored) {
        }
        try {
            return target.getClass().getName().toLowerCase().indexOf("pet") >= 0
                    && target instanceof IEntityOwnable && ((IEntityOwnable) target).func_70902_q() == player;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void spawnQuakeVisual(net.minecraft.world.World world, EntityPlayer player, double radius) {
        try {
            // Radius 3 gives 30 points and radius 9 gives 90, while radius 1.5 gives 15, which is
            // raised to the floor of 18.
            int points = Math.max(18, (int) (radius * 10.0D));
            double y = player.field_70163_u + 1.08D;

            for (int i = 0; i < points; i++) {
                double t = (Math.PI * 2.0D) * ((double) i / (double) points);
                // Outer points land at 55% to 100% of radius, so the ring is ragged.
                double ringRadius = radius * (0.55D + 0.45D * rnd(world));
                double ox = Math.cos(t) * ringRadius;
                double oz = Math.sin(t) * ringRadius;

                double rx = player.field_70165_t + ox;
                double rz = player.field_70161_v + oz;

                ParticleCompat.spawnServer(world, "fireworksSpark", rx, y, rz, Math.cos(t) * 0.12D, 0.10D, Math.sin(t) * 0.12D);
                ParticleCompat.spawnServer(world, "reddust", rx, y + 0.04D, rz, 1.0D, 0.72D, 0.05D);
                ParticleCompat.spawnServer(world, "reddust", rx, y + 0.08D, rz, 1.0D, 0.18D, 0.75D);

                // Even-indexed points also emit an inner burst 0.35 to 1.0 blocks out.
                if ((i & 1) == 0) {
                    double r = 0.35D + 0.65D * rnd(world);
                    double cx = player.field_70165_t + Math.cos(t) * r;
                    double cz = player.field_70161_v + Math.sin(t) * r;
                    double speed = 0.22D + 0.12D * rnd(world);
                    ParticleCompat.spawnServer(world, "fireworksSpark", cx, y + 0.10D, cz, Math.cos(t) * speed, 0.04D, Math.sin(t) * speed);
                    ParticleCompat.spawnServer(world, "reddust", cx, y + 0.14D, cz, 1.0D, 0.72D, 0.05D);
                    ParticleCompat.spawnServer(world, "reddust", cx, y + 0.18D, cz, 1.0D, 0.18D, 0.75D);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static double rnd(net.minecraft.world.World world) {
        try {
            // Falls back to Math.random when the world's field_73012_v is null or reading it
            // throws.
            return world.field_73012_v != null ? world.field_73012_v.nextDouble() : Math.random();
        } catch (Throwable ignored) {
            return Math.random();
        }
    }

    private static float getCurrentWeaponDamage(ItemStack stack) {
        return AWAbilityDamageExtra.currentDamageFromStack(stack, DEF.damage);
    }

    private static int getEnchantmentLevel(ItemStack stack, int enchantmentId) {
        try {
            if (stack == null) return 0;
            Object tags = stack.getClass().getMethod("func_77986_q").invoke(stack);
            if (tags == null) return 0;

            Method size = tags.getClass().getMethod("func_74745_c");
            Method get = tags.getClass().getMethod("func_150305_b", new Class<?>[]{int.class});
            int len = ((Integer) size.invoke(tags)).intValue();

            short best = 0;
            for (int i = 0; i < len; i++) {
                Object tag = get.invoke(tags, new Object[]{Integer.valueOf(i)});
                Method getShort = tag.getClass().getMethod("func_74765_d", String.class);
                short id = ((Short) getShort.invoke(tag, new Object[]{"id"})).shortValue();
                short lvl = ((Short) getShort.invoke(tag, new Object[]{"lvl"})).shortValue();
                if (id == enchantmentId && lvl > best) best = lvl;
            }

            return best;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static void removeResistance(EntityPlayer player) {
        try {
            // Calls func_82170_o(int) with 11 by reflection; a failed lookup or call is ignored.
            player.getClass().getMethod("func_82170_o", new Class<?>[]{int.class})
                    .invoke(player, new Object[]{Integer.valueOf(11)});
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same selection, damage and push as quake, with radius, damage and knockback taken
     * from the charge in onHeldTick.
     */
    private static void smash(net.minecraft.world.World world, EntityPlayer player, double radius, float damage, double knockback) {
        try {
            spawnQuakeVisual(world, player, radius);

            AxisAlignedBB box = player.field_70121_D != null
                    ? player.field_70121_D.func_72314_b(radius, 2.0D, radius)
                    : null;

            if (box == null) return;

            java.util.List<?> targets = world.func_72872_a(EntityLivingBase.class, box);
            for (Object o : targets) {
                if (!(o instanceof EntityLivingBase)) continue;
                EntityLivingBase target = (EntityLivingBase) o;
                if (target == player || isPetOf(target, player)) continue;

                double dx = target.field_70165_t - player.field_70165_t;
                double dz = target.field_70161_v - player.field_70161_v;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius) continue;

                target.func_70097_a(AWAbilityDamageSource.create(player), damage);

                if (dist < 0.001D) {
                    dx = 0.01D;
                    dz = 0.01D;
                    dist = Math.sqrt(dx * dx + dz * dz);
                }

                target.func_70024_g((dx / dist) * knockback, 0.18D + knockback * 0.15D, (dz / dist) * knockback);
            }
        } catch (Throwable ignored) {
        }
    }

}
