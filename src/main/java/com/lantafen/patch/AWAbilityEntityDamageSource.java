/*
 * Entity damage source with the same AW_Ability_Dmg name as AWAbilityDamageSource, but it carries
 * the player as its entity; create returns a new instance on each call.
 */
package com.lantafen.patch;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EntityDamageSource;

public class AWAbilityEntityDamageSource extends EntityDamageSource {

    public AWAbilityEntityDamageSource(EntityPlayer player) {
        super("AW_Ability_Dmg", player);
    }

    public static AWAbilityEntityDamageSource create(EntityPlayer player) {
        return new AWAbilityEntityDamageSource(player);
    }
}
