/*
 * Adds a melee hit effect to a weapon built from a passed-in WeaponDef. On a server-side hit it
 * calls AWBatchWeaponsBootstrap.potion on the target and sprays 70 reddust particles around it.
 * Calls that AWReplacementUtil.calledFromAWEventAttack or
 * AWBatchWeaponsBootstrap.fromRightClickEntityHook detect are skipped.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class CrowBarBehavior extends BaseWeaponBehavior {

    CrowBarBehavior(WeaponDef d) {

        super(d);

    }

    @Override
    public boolean onAttack(ItemStack s, EntityPlayer p, EntityLivingBase t) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;

        if (AWBatchWeaponsBootstrap.fromRightClickEntityHook())
            return false;

        if (p == null || t == null)
            return false;

        // Only a non-null world with field_72995_K false gets the effect.
        if (p.field_70170_p == null || p.field_70170_p.field_72995_K)
            return false;

        AWBatchWeaponsBootstrap.potion(t, 2, 100, 1);

        World w = p.field_70170_p;
        for (int i = 0; i < 70; i++) {

            // X and Z offsets fall in [-0.625, 0.625), and Y runs from 0.1 up to 0.1 plus
            // field_70131_O above the target.
            double ox = (Math.random() - 0.5D) * 1.25D;
            double oy = Math.random() * t.field_70131_O;
            double oz = (Math.random() - 0.5D) * 1.25D;

            ParticleCompat.spawn(
                    w,
                    "reddust",
                    t.field_70165_t + ox,
                    t.field_70163_u + 0.1D + oy,
                    t.field_70161_v + oz,
                    1.0D,
                    0.0D,
                    0.0D);

        }

        // Always false, the same as every early exit.
        return false;

    }

}
