/*
 * Builds the mod's content once: it creates the creative tab, then the essence, cache and hammer
 * items, puts each item on that tab, registers them by name and adds their recipes. The public
 * static item fields are read by the drop handler and the upgrade recipes, and they stay null
 * until init runs, which is why those callers check for null. Init has to create the items before
 * adding recipes, because the recipes use the instances as ingredients.
 */
package com.lantafen.items;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public final class AwesomeItemsBootstrap {
    public static Item wakeningEssence;
    public static Item focusingEssence;

    public static Item commonWeaponSatchel;
    public static Item rareWeaponCache;
    public static Item epicWeaponCache;
    public static Item legendaryWeaponCache;
    public static Item gladiatorCacheOfWar;
    public static Item blacksmithHammer;

    public static CreativeTabs tabAwesomeItems;

    /**
     * Makes repeated init calls no-ops, so items are never created or registered twice.
     */
    private static boolean done = false;

    /**
     * A no-op once the tab exists, so init can call it without checking first.
     */
    public static void createTab() {
        if (tabAwesomeItems != null) {
            return;
        }

        tabAwesomeItems = new CreativeTabs("AwesomeItems") {
            public Item getTabIconItem() {
                // Returns whatever wakeningEssence holds when the icon is asked for, which is null
                // before init assigns it.
                return wakeningEssence;
            }

            @Override
            public Item func_78016_d() {
                return getTabIconItem();
            }
        };
    }

    /**
     * Vanilla lookups in the "minecraft" namespace. A missing name gives null, which is then
     * passed into the recipe arrays below.
     */
    private static Item item(String name) {
        return GameRegistry.findItem("minecraft", name);
    }

    /**
     * Returns Object because its only use is as a recipe ingredient argument.
     */
    private static Object block(String name) {
        return GameRegistry.findBlock("minecraft", name);
    }

    public static void init() {
        if (done) {
            return;
        }
        done = true;
        createTab();

        wakeningEssence = new EssenceItem("WakeningEssence", "Wakening Essence", "Can be combined with an item to increase it's sharpness by 1");
        focusingEssence = new EssenceItem("FocusingEssence", "Focusing Essence", "Can be combined with an item to increase it's protection by 1");

        // Each of the first four weight arrays sums to 100. The Gladiator cache's array is all
        // zeros.
        commonWeaponSatchel = new WeaponCacheItem("CommonWeaponSatchel", "Common Weapon Satchel", 0, new int[]{60, 30, 6, 3, 1});
        rareWeaponCache = new WeaponCacheItem("RareWeaponCache", "Rare Weapon Cache", 2, new int[]{0, 20, 60, 15, 5});
        epicWeaponCache = new WeaponCacheItem("EpicWeaponCache", "Epic Weapon Cache", 3, new int[]{0, 0, 0, 75, 25});
        legendaryWeaponCache = new WeaponCacheItem("LegendaryWeaponCache", "Legendary Weapon Cache", 4, new int[]{0, 0, 0, 0, 100});
        gladiatorCacheOfWar = new WeaponCacheItem("GladiatorsCacheOfWar", "Gladiator's Cache of War", 5, new int[]{0, 0, 0, 0, 0});

        blacksmithHammer = new BlacksmithHammerItem();

        // Set creative tab on the instances.
        wakeningEssence.func_77637_a(tabAwesomeItems);
        focusingEssence.func_77637_a(tabAwesomeItems);
        commonWeaponSatchel.func_77637_a(tabAwesomeItems);
        rareWeaponCache.func_77637_a(tabAwesomeItems);
        epicWeaponCache.func_77637_a(tabAwesomeItems);
        legendaryWeaponCache.func_77637_a(tabAwesomeItems);
        gladiatorCacheOfWar.func_77637_a(tabAwesomeItems);
        blacksmithHammer.func_77637_a(tabAwesomeItems);

        // The registry names are the same strings the drop handler uses as config keys, except for
        // the Gladiator cache, which the handler gives directly.
        GameRegistry.registerItem(wakeningEssence, "WakeningEssence");
        GameRegistry.registerItem(focusingEssence, "FocusingEssence");

        GameRegistry.registerItem(commonWeaponSatchel, "CommonWeaponSatchel");
        GameRegistry.registerItem(rareWeaponCache, "RareWeaponCache");
        GameRegistry.registerItem(epicWeaponCache, "EpicWeaponCache");
        GameRegistry.registerItem(legendaryWeaponCache, "LegendaryWeaponCache");
        GameRegistry.registerItem(gladiatorCacheOfWar, "GladiatorsCacheOfWar");
        GameRegistry.registerItem(blacksmithHammer, "BlacksmithHammer");

        // recipes
        GameRegistry.addRecipe(new ItemStack(wakeningEssence, 1), new Object[]{
                "GBG", "GEG", "GMG", 'G', item("gold_ingot"), 'B', block("gold_block"), 'E', item("ender_eye"), 'M', item("emerald")
        });
        GameRegistry.addRecipe(new ItemStack(focusingEssence, 1), new Object[]{
                "IBI", "IPI", "IDI", 'I', item("iron_ingot"), 'B', block("iron_block"), 'P', item("ender_pearl"), 'D', item("diamond")
        });
        GameRegistry.addRecipe(new ItemStack(commonWeaponSatchel, 1), new Object[]{
                "LGL", "LBL", "SDS", 'L', item("leather"), 'G', item("gold_ingot"), 'B', block("iron_block"), 'S', item("string"), 'D', item("diamond")
        });
        // This and the next two layouts are the same as AWCacheUpgradeRecipe types 0, 1 and 2.
        // These shaped versions output a plain cache with no copied enchant tags.
        GameRegistry.addRecipe(new ItemStack(rareWeaponCache, 1), new Object[]{
                "DGD", "IRI", "DBD", 'D', item("diamond"), 'G', item("gold_ingot"), 'I', item("iron_ingot"), 'R', commonWeaponSatchel, 'B', block("iron_block")
        });
        GameRegistry.addRecipe(new ItemStack(epicWeaponCache, 1), new Object[]{
                "OAO", "IRI", "ODO", 'O', block("obsidian"), 'A', block("iron_bars"), 'I', block("iron_block"), 'R', rareWeaponCache, 'D', block("diamond_block")
        });
        GameRegistry.addRecipe(new ItemStack(legendaryWeaponCache, 1), new Object[]{
                "GDG", "LEL", "GCG", 'G', block("gold_block"), 'D', item("diamond"), 'L', block("lapis_block"), 'E', epicWeaponCache, 'C', block("diamond_block")
        });

        // The hammer pattern is a diagonal iron handle with flint in the top-right corner.
        GameRegistry.addRecipe(new ItemStack(blacksmithHammer, 1), new Object[]{
                " IC", " I ", "I  ", 'I', item("iron_ingot"), 'C', item("flint")
        });

        // custom recipes
        GameRegistry.addRecipe(new EssenceUpgradeRecipe(wakeningEssence, 16));
        GameRegistry.addRecipe(new EssenceUpgradeRecipe(focusingEssence, 0));
        GameRegistry.addRecipe(new BlacksmithHammerRepairRecipe(blacksmithHammer));
    }
}
