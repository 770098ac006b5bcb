/*
 * Deals one burst of Ashbringer damage that the target's hurt time can't block, doubles it against
 * undead, and then restores the target's hurt time and motion.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Ashbringer's burst damage helper: ignores hurt time, keeps the target's motion
 * and deals double damage to undead.
 */
public class AshbringerInitialBurstHelper {
    public static void damage(EntityPlayer player, EntityLivingBase target, float baseDamage) {
        // A null target or non-positive damage does nothing. For example, base 5 against an undead
        // target deals 10.
        if (target == null || baseDamage <= 0.0F) return;
        float dmg = baseDamage;
        if (AWReplacementUtil.undead(target)) dmg *= 2.0F;
        int oldTime = target.field_70172_ad;
        double ox = target.field_70159_w;
        double oy = target.field_70181_x;
        double oz = target.field_70179_y;
        // Hurt time is cleared only for this hit. The saved timer and velocity are then written
        // back, so the hit changes neither.
        target.field_70172_ad = 0;
        target.func_70097_a(AWAbilityDamageSource.create(player), dmg);
        target.field_70172_ad = oldTime;
        target.field_70159_w = ox;
        target.field_70181_x = oy;
        target.field_70179_y = oz;
    }
}
