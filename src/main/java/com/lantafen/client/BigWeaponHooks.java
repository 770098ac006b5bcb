/*
 * Registers BigWeaponItemRenderer as the Forge item renderer for the given item, loading the Forge
 * classes and the renderer by name so any failure is swallowed and the item keeps its default
 * rendering.
 */
package com.lantafen.client;

import net.minecraft.item.Item;

public class BigWeaponHooks {
    public static void register(Item item) {
        try {
            Class<?> mc = Class.forName("net.minecraftforge.client.MinecraftForgeClient");
            Class<?> iface = Class.forName("net.minecraftforge.client.IItemRenderer");
            Object renderer = Class.forName("com.lantafen.client.BigWeaponItemRenderer").newInstance();
            mc.getMethod("registerItemRenderer", Item.class, iface).invoke(null, item, renderer);
        } catch (Throwable ignored) {
            // Non-Forge / incompatible client: item still exists, just without custom renderer.
        }
    }
}
