/*
 * Hooks the FML init event to run the lightning bootstrap once.
 */
package com.lantafen.energyblade;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;

public class EnergyBladeEpicLightningMod {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        AWStandaloneLightningBootstrap.init();
    }
}
