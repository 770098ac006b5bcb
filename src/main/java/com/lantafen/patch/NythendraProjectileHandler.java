/*
 * Calling init puts a new instance on the Forge event bus, subscribing its PlayerInteractEvent
 * handler. Each call registers another instance. RayHit is an immutable pair of a living entity
 * and a distance.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class NythendraProjectileHandler {

    public static void init() {
        MinecraftForge.EVENT_BUS.register(new NythendraProjectileHandler());
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent e) {
    }

    /**
     * Both fields are set only in the constructor and never change.
     */
    static class RayHit {
        final EntityLivingBase entity;
        final double dist;
        RayHit(EntityLivingBase entity, double dist) {
            this.entity = entity;
            this.dist = dist;
        }
    }
}
