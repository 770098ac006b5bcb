/*
 * Checks what preInit and init leave behind. Every listed weapon, cache, essence and hammer must
 * be found in the game registry under the lantafen mod id, Club must not be, and the Forge event
 * bus must list the cache drop handler.
 */
package com.lantafen.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;
import org.junit.runner.RunWith;

/** After preInit and init the registry and the buses hold what the mod sets up. */
@RunWith(LaunchRunner.class)
public class StartTest {
    @Test
    public void registersTheWeaponsItemsAndHandlers() {
        String[] names = {"RiversSong", "PenetratingShadow", "StarryNight", "HeartOfHeaven", "Taeshalach", "Frostmourne",
                "EdgeOfNight", "QuelSerrar", "LunesChakram", "BladeOfTheRuinedKing", "Remornia", "LunesChakramStainless",
                "TheAshbringer", "ShadowDagger", "BlueLightSaber", "WindlordsDagger", "CommonWeaponSatchel", "RareWeaponCache",
                "EpicWeaponCache", "LegendaryWeaponCache", "GladiatorsCacheOfWar", "WakeningEssence", "FocusingEssence",
                "BlacksmithHammer"};
        for (String name : names) assertNotNull(name, GameRegistry.findItem("lantafen", name));
        // Club is expected to be absent, so registering it under this name fails the test.
        assertNull(GameRegistry.findItem("lantafen", "Club"));

        // The match is on the handler's full name string of class, method and event type, so
        // renaming the method fails this check.
        assertTrue(MinecraftForge.EVENT_BUS.handlerNames().contains("com.lantafen.items.AWCacheDropHandler#onDrops(LivingDropsEvent)"));
    }
}
