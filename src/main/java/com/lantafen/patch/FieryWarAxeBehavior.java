package com.lantafen.patch;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Axe behavior that shows flame particles at the wielder's feet while held.
 */
class FieryWarAxeBehavior extends BaseWeaponBehavior {

    FieryWarAxeBehavior(WeaponDef def) { super(def); }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // field_72995_K is set on client worlds, so particles are spawned only on the server.
        if (world == null || world.field_72995_K || player == null) return;
        try {
            // Faint flame wisps near the player's feet while wielding.
            for (int i = 0; i < 2; i++) {
                // Uses Math.random rather than the world's random; offsets stay within plus or
                // minus 0.35 blocks.
                double dx = (Math.random() - 0.5D) * 0.7D;
                double dz = (Math.random() - 0.5D) * 0.7D;
                ParticleCompat.spawn(world, "flame",
                        player.field_70165_t + dx,
                        player.field_70163_u + 0.05D,
                        player.field_70161_v + dz,
                        0.0D, 0.03D, 0.0D);
            }
        } catch (Throwable ignored) {}
    }
}
