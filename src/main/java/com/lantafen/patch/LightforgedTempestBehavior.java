/*
 * Weapon behavior built on a fixed WeaponDef whose attack hook spawns a dust burst at the target,
 * skipping calls that come from AWReplacementUtil's event attack path; it returns false in both
 * cases.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class LightforgedTempestBehavior extends BaseWeaponBehavior {
    public static final WeaponDef DEF = new WeaponDef(
        "LightforgedTempest", "LightforgedTempest", "Lightforged Tempest",
        "Stand against darkness.", new String[0], 2000, 8f, 0, 0);

    public LightforgedTempestBehavior() {
        super(DEF);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (target != null) {
            AWReplacementUtil.burstDust(player.field_70170_p, target, 1.0D, 0.86D, 0.16D, 12, 0.45D);
        }
        return false;
    }
}
