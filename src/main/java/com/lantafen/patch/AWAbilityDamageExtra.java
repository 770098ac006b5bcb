/*
 * Helper routines for weapon abilities. They look up current weapon damage through
 * AshbringerBehavior.currentDamage, scale it by multipliers from AWAbilityDamageConfig, and apply
 * hits with damageNoIFrame, which restores the saved oldHurtTime and motion values afterwards. The
 * Warglaives helpers take their damage from the player last passed to setWargPlayer, so that call
 * must come first.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;

public final class AWAbilityDamageExtra {

    /**
     * Shared static for all callers; until setWargPlayer runs it is null, and null is what
     * AshbringerBehavior then receives as the player.
     */
    private static EntityPlayer wargPlayer;

    private AWAbilityDamageExtra() {
    }

    public static void setWargPlayer(EntityPlayer player) {
        wargPlayer = player;
    }

    public static float currentDamageFromStack(ItemStack stack, float fallback) {
        try {
            // Any exception from the lookup returns the caller's fallback unchanged.
            return AshbringerBehavior.currentDamage(stack, null, fallback);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    public static float hammerOnHit(float damage) {
        return damage * (float) AWAbilityDamageConfig.get("HammerOfTheNaruu_On_Hit", 0.50D);
    }

    public static float hammerCharged(float damage, int useCount32) {
        // Charge fraction is the use count over 30, clamped to 0..1. Example with the defaults 0.5
        // and 3.0: a count of 15 gives power 0.5 and mult 0.5 + 2.5 * 0.5 = 1.75.
        float power = useCount32 / 30.0F;
        if (power < 0.0F) power = 0.0F;
        if (power > 1.0F) power = 1.0F;

        float min = (float) AWAbilityDamageConfig.get("HammerOfTheNaruu_Charged_Min", 0.50D);
        float max = (float) AWAbilityDamageConfig.get("HammerOfTheNaruu_Charged_Max", 3.00D);
        float mult = min + (max - min) * power;
        return damage * mult;
    }

    public static float warglaiveFelRush(float fallback) {
        // Used only if currentDamage throws; otherwise the WARG weapon's damage serves as
        // currentDamage's own fallback.
        float base = 8.0F;
        try {
            base = AshbringerBehavior.currentDamage(null, wargPlayer, WeaponDefs.WARG.damage);
        } catch (Throwable ignored) {
        }
        return base * (float) AWAbilityDamageConfig.get("WarglaivesOfAzzinoth_Fel_Rush", 0.35D);
    }

    public static float warglaiveVengefulRetreat() {
        float base = 8.0F;
        try {
            base = AshbringerBehavior.currentDamage(null, wargPlayer, WeaponDefs.WARG.damage);
        } catch (Throwable ignored) {
        }
        return base * (float) AWAbilityDamageConfig.get("WarglaivesOfAzzinoth_Vengeful_Retreat", 0.65D);
    }

    public static DamageSource fireDamage(EntityPlayer player) {
        return DamageSource.field_76372_a;
    }

    public static boolean damageNoIFrame(EntityLivingBase target, DamageSource source, float damage) {
        // A null target or non-positive damage returns false without touching the target.
        if (target == null || damage <= 0.0F) {
            return false;
        }

        int oldHurtTime = target.field_70172_ad;
        double motionX = target.field_70159_w;
        double motionY = target.field_70181_x;
        double motionZ = target.field_70179_y;
        boolean damaged = false;

        try {
            // Zeroed only around the func_70097_a call and restored below. If the call throws, it
            // is retried once with DamageSource.field_76377_j, and that attempt's result is
            // returned.
            target.field_70172_ad = 0;
            damaged = target.func_70097_a(source, damage);
        } catch (Throwable ignored) {
            try {
                DamageSource fallback = DamageSource.field_76377_j;
                damaged = target.func_70097_a(fallback, damage);
            } catch (Throwable ignored2) {
            }
        }

        try {
            // Each restore sits in its own try, so a failure here still lets the motion values be
            // put back.
            target.field_70172_ad = oldHurtTime;
        } catch (Throwable ignored) {
        }

        try {
            // Undo the physical knockback while keeping the damage dealt.
            target.field_70159_w = motionX;
            target.field_70181_x = motionY;
            target.field_70179_y = motionZ;
        } catch (Throwable ignored) {
        }

        return damaged;
    }
}
