/*
 * Scales Ashbringer initial-consecration and Staff of Winter projectile damage by their configured
 * multipliers. The first passes the scaled amount to AshbringerInitialBurstHelper.damage; the
 * second returns it, with 8 as currentDamage's fallback base.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class AWAbilityDamageRuntimeFix {

    public static void ashInitialDamage(EntityPlayer shooter, EntityLivingBase target, float amount) {
        AshbringerInitialBurstHelper.damage(shooter, target, amount * AWAbilityDamageConfig.multTheAshbringerInitialConsecration());
    }

    public static float staffWinterProjectileDamage(ItemStack stack, EntityPlayer shooter, EntityLivingBase target) {
        float base = com.lantafen.patch.AshbringerBehavior.currentDamage(stack, shooter, 8.0F);
        return base * AWAbilityDamageConfig.multStaffOfWinterProjectile();
    }
}
