/*
 * On right click, calls player.func_71008_a with 72000. Then, when world.field_72995_K is clear,
 * it aims the living entity picked by AWTargetingHelper.pointedLiving within 15.0 toward the
 * player.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class WhalingHarpoonBehavior extends BaseWeaponBehavior
{
    WhalingHarpoonBehavior(WeaponDef def)
    {
        super(def);
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player)
    {
        // This runs before the world check, so it happens whatever world.field_72995_K is.
        if (player != null)
        {
            player.func_71008_a(stack, 72000);
        }

        if (world == null || world.field_72995_K || player == null)
        {
            return false;
        }

        EntityLivingBase target = AWTargetingHelper.pointedLiving(player, 15.0D);

        if (target != null)
        {
            double dx = player.field_70165_t - target.field_70165_t;
            double dy = player.field_70163_u - target.field_70163_u;
            double dz = player.field_70161_v - target.field_70161_v;
            double dd = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Within 3.0 the target is left alone, and the check also keeps dd away from zero for
            // the divisions. At dd = 10, pull = 0.55 + 1.3 = 1.85; the 2.6 cap takes over past dd
            // ≈ 15.8.
            if (dd >= 3.0D)
            {
                double pull = Math.min(2.6D, 0.55D + dd * 0.13D);
                target.field_70159_w = dx / dd * pull;
                target.field_70181_x = dy / dd * pull;
                target.field_70179_y = dz / dd * pull;
                target.field_70160_al = true;
            }
        }

        return false;
    }
}
