/*
 * Adds server-side effects to a weapon built on BaseWeaponBehavior. While it is held, each
 * onHeldTick call requests blue lightning from AWStandaloneLightningServerSync and spawns two
 * portal particles around the player. Each accepted hit scatters reddust particles over the
 * target. Both hooks return early when world.field_72995_K is set, and onAttack returns false on
 * every path.
 */
package com.lantafen.patch;

import com.lantafen.energyblade.AWStandaloneLightningServerSync;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class VoidReaperBehavior extends BaseWeaponBehavior
{
    VoidReaperBehavior(WeaponDef def)
    {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player)
    {
        if (world == null || world.field_72995_K)
        {
            return;
        }

        // Any int modulo 1 is 0, so this runs on every call that gets this far; lightning failures
        // are swallowed so the particles below still spawn.
        if (player.field_70173_aa % 1 == 0)
        {
            try
            {
                AWStandaloneLightningServerSync.spawnBlueLightning(world, player);
            }
            catch (Throwable ignored)
            {
            }
        }

        for (int i = 0; i < 2; i++)
        {
            ParticleCompat.spawn(world, "portal", player.field_70165_t + Math.random() - 0.5D, player.field_70163_u + 0.8D + Math.random(), player.field_70161_v + Math.random() - 0.5D, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target)
    {
        // Hits that AWReplacementUtil or AWBatchWeaponsBootstrap report as coming through their
        // own paths get no particles.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (AWBatchWeaponsBootstrap.fromRightClickEntityHook())
        {
            return false;
        }

        if (player == null || target == null || player.field_70170_p == null || player.field_70170_p.field_72995_K)
        {
            return false;
        }

        for (int i = 0; i < 90; i++)
        {
            // The x and z offsets fall within ±0.725 of the target; y runs from 0.10 above
            // target.field_70163_u up to that plus target.field_70131_O.
            double ox = (Math.random() - 0.5D) * 1.45D;
            double oy = Math.random() * target.field_70131_O;
            double oz = (Math.random() - 0.5D) * 1.45D;

            ParticleCompat.spawn(player.field_70170_p, "reddust", target.field_70165_t + ox, target.field_70163_u + 0.10D + oy, target.field_70161_v + oz, 0.55D, 0.0D, 1.0D);
        }

        return false;
    }
}
