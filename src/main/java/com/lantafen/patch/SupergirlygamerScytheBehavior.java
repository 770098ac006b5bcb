/*
 * Gives one weapon particle effects only: while held, each server tick puts one reddust and one
 * heart particle at a random spot near the player's feet. Each melee hit puts twelve hearts around
 * the target. Both hooks return false, and any failure while spawning is swallowed so neither hook
 * throws.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class SupergirlygamerScytheBehavior extends BaseWeaponBehavior {

    public SupergirlygamerScytheBehavior() {
        super(ExtraWeaponDefs.SUPERGIRL_SCYTHE);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null || world.field_72995_K) return;

        try {
            // The offset is (r - 0.5) * 0.6 with r in [0, 1), so x and z land within 0.3 blocks of
            // the player.
            double px = player.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D) * 0.6D;
            double py = player.field_70163_u + 0.08D;
            double pz = player.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D) * 0.6D;
            ParticleCompat.spawn(world, "reddust", px, py, pz, 1.0D, 0.0D, 0.85D);
            ParticleCompat.spawn(world, "heart", px, py + 0.1D, pz, 0.0D, 0.02D, 0.0D);
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // Does nothing when AWReplacementUtil.calledFromAWEventAttack() is true, so no hearts are
        // spawned for that call path.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (target == null || player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;

        try {
            for (int i = 0; i < 12; i++) {
                double tx = target.field_70165_t + (player.field_70170_p.field_73012_v.nextDouble() - 0.5D) * 0.8D;
                // Height starts 0.5 above the target's field_70163_u and adds up to max(0.5,
                // field_70131_O), so even a very low field_70131_O still spreads the hearts over
                // 0.5 blocks.
                double ty = target.field_70163_u + 0.5D + player.field_70170_p.field_73012_v.nextDouble() * Math.max(0.5D, target.field_70131_O);
                double tz = target.field_70161_v + (player.field_70170_p.field_73012_v.nextDouble() - 0.5D) * 0.8D;
                ParticleCompat.spawn(player.field_70170_p, "heart", tx, ty, tz, 0.0D, 0.03D, 0.0D);
            }
        } catch (Throwable ignored) {}

        return false;
    }
}
