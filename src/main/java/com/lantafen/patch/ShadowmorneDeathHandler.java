/*
 * Grants the kill effect on a death. When the entity from the source's func_76346_g is a player,
 * it tests that player's func_70694_bm stack with ShadowmorneBehavior.isShadowmorne and, on a
 * match, calls giveSoulStrength for that player. A null event or source, any other killer and any
 * error end the handler with no effect.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ShadowmorneDeathHandler {

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        try {
            if (event == null || event.source == null) return;

            Entity killer = event.source.func_76346_g();
            // The instanceof test also rejects a null killer.
            if (!(killer instanceof EntityPlayer)) return;

            EntityPlayer player = (EntityPlayer) killer;

            ItemStack stack = player.func_70694_bm();

            if (!ShadowmorneBehavior.isShadowmorne(stack)) return;

            ShadowmorneBehavior.giveSoulStrength(player);

        } catch (Throwable ignored) {
        }
    }
}
