/*
 * Fire-themed axe behavior. While the axe is held on the server, each tick spawns two flame
 * particles at the wielder's feet. Each attack outside AWReplacementUtil's event path ignites the
 * target and surrounds it with flame and large smoke.
 */
package com.lantafen.patch;

import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class FieryBattleAxeBehavior extends AWNewBaseBehavior {

    FieryBattleAxeBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        if (!server(world) || player == null) {
            return;
        }

        Random rand = world.field_73012_v;
        // Offsets fall within ±0.35 of the player's x and z, 0.05 above the feet, drifting upward
        // at 0.03.
        for (int i = 0; i < 2; i++) {
            double x = player.field_70165_t + (rand.nextDouble() - 0.5D) * 0.7D;
            double y = player.field_70163_u + 0.05D;
            double z = player.field_70161_v + (rand.nextDouble() - 0.5D) * 0.7D;
            ParticleCompat.spawn(world, "flame", x, y, z, 0.0D, 0.03D, 0.0D);
        }
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer attacker, EntityLivingBase target) {
        // An attack reported through AWReplacementUtil's event path skips both the ignition and
        // the particles.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        try {
            World world = attacker.field_70170_p;
            if (!server(world)) {
                return false;
            }
            // Passes 5 to func_70015_d, the same call FireUtil feeds with its fireSeconds
            // argument.
            target.func_70015_d(5);
            Random rand = world.field_73012_v;
            // Spawns 20 flames and then 8 large smoke puffs. Each lies within ±0.5 horizontally
            // and between 0.2 and 0.2 plus field_70131_O above the target.
            for (int i = 0; i < 20; i++) {
                double x = target.field_70165_t + (rand.nextDouble() - 0.5D);
                double y = target.field_70163_u + 0.2D + rand.nextDouble() * target.field_70131_O;
                double z = target.field_70161_v + (rand.nextDouble() - 0.5D);
                ParticleCompat.spawn(world, "flame", x, y, z, 0.0D, 0.05D, 0.0D);
            }
            for (int i = 0; i < 8; i++) {
                double x = target.field_70165_t + (rand.nextDouble() - 0.5D);
                double y = target.field_70163_u + 0.2D + rand.nextDouble() * target.field_70131_O;
                double z = target.field_70161_v + (rand.nextDouble() - 0.5D);
                ParticleCompat.spawn(world, "largesmoke", x, y, z, 0.0D, 0.02D, 0.0D);
            }
        } catch (Throwable ignored) {
        }
        // Returns false on every path, whether the effect ran, was skipped or threw.
        return false;
    }
}
