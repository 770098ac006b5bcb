/*
 * Installs the cache upgrade recipes and registers AWCacheCraftingNBTHandler on the FML bus, once
 * per run thanks to the static flag. A registration failure is ignored.
 */
package com.lantafen.items;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;

public class AWCacheUpgradeRecipeMod {
    /**
     * Kept apart from AWCacheUpgradeRecipeInstaller's own flag, which also guards against a second
     * install.
     */
    private static boolean installed = false;

    public void init(FMLInitializationEvent event) {
        if (installed) {
            return;
        }
        installed = true;

        AWCacheUpgradeRecipeInstaller.install();

        try {
            FMLCommonHandler.instance().bus().register(new AWCacheCraftingNBTHandler());
        } catch (Throwable t) {
            // no crash
        }
    }
}
