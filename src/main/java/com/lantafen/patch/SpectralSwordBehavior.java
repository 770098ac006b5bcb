/*
 * Weapon behavior built on AWUserNewWeaponsBootstrap.SPECTRAL_SWORD. Each held tick gives the
 * player a PotionEffect with the id from Potion.field_76441_p.field_76415_H, 2 ticks, amplifier 0
 * and true as the last argument. onProjectileAttack is overridden with an empty body, so
 * projectile hits get no added effect from this class.
 */
package com.lantafen.patch;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class SpectralSwordBehavior extends BaseWeaponBehavior {

    public SpectralSwordBehavior() {
        super(AWUserNewWeaponsBootstrap.SPECTRAL_SWORD);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        try {
            // With a 2-tick duration the effect lasts only while this call keeps renewing it, so
            // it ends almost at once when the calls stop.
            player.func_70690_d(new PotionEffect(
                    Potion.field_76441_p.field_76415_H,
                    2,
                    0,
                    true
            ));
        } catch (Throwable ignored) {}
    }

    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
    }
}
