package com.lantafen.extrafx;

import com.lantafen.patch.AWAbilityDamageHooks;
import com.lantafen.patch.AWCustomEffectsHelper;
import com.lantafen.patch.AWWeaponHitVisuals;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * The per-weapon hit visuals of AWWeaponHitVisuals for a player's hit that lands, chosen by the
 * held item's unlocalized name, the Taeshalach's fire damage, and the shared player-tick hook.
 */
public class AWExtraCombatEffects {

    public void init(FMLPreInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        try {
            Entity attacker = event.source.func_76346_g();
            if (!(attacker instanceof EntityPlayer)) return;
            ItemStack held = ((EntityPlayer) attacker).func_71045_bC();
            if (held == null) return;
            String name = held.func_77973_b().func_77658_a();
            AWWeaponHitVisuals.onHit(event.entityLiving, name, true);
            // The Taeshalach's fire joins the hit's own damage (Taeshalach_Fire x the weapon damage).
            if ("item.Taeshalach".equals(name)) event.ammount += AWAbilityDamageHooks.taeshalachFireDamage(attacker, event.entityLiving);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Registered on the FML bus by AWUnifiedBootstrap; runs the shared hook once per player tick,
     * in the END phase.
     */
    public static class PlayerTicks {
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase == TickEvent.Phase.END) AWCustomEffectsHelper.onPlayerTick(event.player);
        }
    }
}
