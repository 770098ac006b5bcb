/*
 * Checks that each of nine Forge chest categories holds exactly the five caches at their default
 * weights and that dungeon chests draw some of them enchanted. It then edits
 * config/AwesomeWeaposCaches.cfg and restarts the mod through LaunchRunner.callAfterRestart.
 * afterRestart runs in the fresh start and sees the changed weight, the enchanting switch and the
 * lowered drop thresholds. enchantedInAChest is shared by both phases and fails on any generated
 * stack that is not a cache.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Random;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.util.WeightedRandomChestContent;
import net.minecraftforge.common.ChestGenHooks;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The caches are chest loot in Forge's chest categories, by the weights and toggles of config/AwesomeWeaposCaches.cfg. */
@RunWith(LaunchRunner.class)
public class ChestLootTest {
    /**
     * The order here is the order of the entries in each category, so weights[i] in the test below
     * belongs to CACHES[i].
     */
    static final String[] CACHES = {"CommonWeaponSatchel", "RareWeaponCache", "EpicWeaponCache", "LegendaryWeaponCache", "GladiatorsCacheOfWar"};

    /** A 27-slot chest filled from the dungeon loot; returns how many of its stacks are enchanted caches. */
    static int enchantedInAChest() {
        // Unseeded, so the chest's contents differ from run to run.
        Random rand = new Random();
        // A 9 by 3 InventoryCrafting with no container serves as the 27-slot chest.
        InventoryCrafting chest = new InventoryCrafting(null, 9, 3);
        WeightedRandomChestContent.func_76293_a(rand, ChestGenHooks.getItems("dungeonChest", rand), chest, 27);
        int enchanted = 0;
        for (int i = 0; i < 27; i++) {
            ItemStack s = chest.func_70301_a(i);
            if (s == null) continue;
            // Any loot that is not a cache fails here, with the stack's text as the message.
            assertTrue(s.toString(), s.func_77973_b().func_77658_a().matches("item\\.\\w+(Cache|Satchel|CacheOfWar)"));
            if (s.func_77948_v()) enchanted++;
        }
        return enchanted;
    }

    @Test
    public void cachesAreInEveryChestCategoryByWeightAndDrawnEnchanted() {
        // The defaults: satchel 8, rare 4, epic 2, legendary 1, gladiator's 2.
        int[] weights = {8, 4, 2, 1, 2};
        for (String table : new String[]{"dungeonChest", "mineshaftCorridor", "pyramidDesertyChest", "pyramidJungleChest",
                "pyramidJungleDispenser", "strongholdCorridor", "strongholdLibrary", "strongholdCrossing", "villageBlacksmith"}) {
            WeightedRandomChestContent[] loot = ChestGenHooks.getItems(table, new Random());
            // Five entries means the caches and nothing else in that category.
            assertEquals(table, 5, loot.length);
            for (int i = 0; i < 5; i++) {
                assertSame(Game.item(CACHES[i]), loot[i].field_76297_b.func_77973_b());
                assertEquals(weights[i], loot[i].field_76292_a);
            }
        }
        assertTrue(enchantedInAChest() > 0);
    }

    @Test
    public void settingsFileChangesLootAndDropsOnTheNextStart() throws Exception {
        Path cfg = Paths.get("config/AwesomeWeaposCaches.cfg");
        // String.replace leaves the text as it is when the exact key=value is absent, so a changed
        // default would leave that setting untouched.
        String text = new String(Files.readAllBytes(cfg), "UTF-8").replace("Min_HP_Drop=20", "Min_HP_Drop=1")
                .replace("Guarantee_Threshold=120", "Guarantee_Threshold=5");
        // The appended keys are read on the next start: enchanting off and the rare cache's weight
        // raised from 4 to 9.
        Files.write(cfg, (text + "Lootchest_As_Enchanted=0\nRare_Cache_Chest_Loot_Weight=9\n").getBytes("UTF-8"));
        LaunchRunner.callAfterRestart(getClass(), "afterRestart");
    }

    /** Runs in the restarted mod. */
    public static void afterRestart() {
        // Index 1 is RareWeaponCache, following the order of CACHES.
        assertEquals(9, ChestGenHooks.getItems("villageBlacksmith", new Random())[1].field_76292_a);
        assertEquals(0, enchantedInAChest());
        // A 10-health mob is now above the satchel's minimum and its guarantee, and below the others' minimums.
        Game game = new Game();
        assertEquals(Collections.singletonMap("item.CommonWeaponSatchel", 1), KillDropsTest.kill(game, new EntitySkeleton(game.world), 10));
    }
}
