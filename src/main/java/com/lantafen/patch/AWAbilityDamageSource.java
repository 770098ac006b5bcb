/*
 * Damage source with the fixed name AW_Ability_Dmg; create builds a new one on each call and is
 * what AWAbilityDamageHooks.abilityDamageSource invokes by reflection.
 */
package com.lantafen.patch;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

public class AWAbilityDamageSource extends DamageSource {
    public AWAbilityDamageSource(EntityPlayer player) {
        super("AW_Ability_Dmg");
    }

    public static DamageSource create(EntityPlayer player) {
        return new AWAbilityDamageSource(player);
    }
}
