/*
 * Runs one-time setup: it loads both configs, registers the drop handler on the Forge event bus,
 * and then adds chest loot and the upgrade recipes.
 */
package com.lantafen.items;

import cpw.mods.fml.common.event.FMLInitializationEvent;

import net.minecraftforge.common.MinecraftForge;

public class AWCacheDropMod {
    /**
     * Static, so a second instance of this class also skips setup.
     */
    private static boolean registered = false;

    public void init(FMLInitializationEvent event) {
        if (registered) {
            return;
        }
        registered = true;

        // Load configs before registering the handler and loot.
        AWCacheChestLootConfig.preload();
        AWCacheDropConfig.load();

        MinecraftForge.EVENT_BUS.register(new AWCacheDropHandler());

        AWCacheChestLootConfig.registerChestLoot();
        AWCacheUpgradeRecipeInstaller.install();
    }
}
