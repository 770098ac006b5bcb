/*
 * Crafting recipes that upgrade a weapon cache one tier: type 0 turns common into rare, type 1
 * rare into epic, and any other value epic into legendary. A match needs the exact 3×3 layout,
 * read row by row in slots 0–8, with the lower-tier cache in the centre slot and every further
 * slot empty. The result is a new cache of the next tier, carrying the centre cache's enchant and
 * restriction tags through AWCacheEnchantCopy.
 */
package com.lantafen.items;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.world.World;

/**
 * Cache upgrade recipes that keep the center cache's enchantments:
 * - type 0: common satchel -> rare cache
 * - type 1: rare cache -> epic cache
 * - otherwise: epic cache -> legendary cache
 */
public final class AWCacheUpgradeRecipe implements IRecipe {
    private final int type;

    public AWCacheUpgradeRecipe(int type) {
        this.type = type;
    }

    /**
     * The world is ignored; only the grid contents decide a match.
     */
    @Override
    public boolean func_77569_a(InventoryCrafting inv, World world) {
        return matches(inv);
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting inv) {
        ItemStack center = center(inv);
        // A fresh stack, so only the ench and restrictions tags move over from the centre cache.
        ItemStack out = new ItemStack(outputItem(), 1);

        // copy from center item if it has enchantments
        AWCacheEnchantCopy.copyEnchantments(center, out);

        return out;
    }

    @Override
    public int func_77570_a() {
        // Nine slots for the full 3×3 layout.
        return 9;
    }

    /**
     * Used for display only, so it has no enchant tags.
     */
    @Override
    public ItemStack func_77571_b() {
        return new ItemStack(outputItem(), 1);
    }

    private boolean matches(InventoryCrafting inv) {
        // Grids with fewer than nine slots, such as a 4-slot 2×2 grid, can never match.
        if (inv == null || inv.func_70302_i_() < 9) {
            return false;
        }

        // Recipes: vanilla materials around, center item is the previous cache.
        // Tier1
        if (type == 0) {
            Item[] need = {
                    findItemByName("diamond"), findItemByName("gold_ingot"), findItemByName("diamond"),
                    findItemByName("iron_ingot"), AwesomeItemsBootstrap.commonWeaponSatchel, findItemByName("iron_ingot"),
                    findItemByName("diamond"), findBlockOrItem("iron_block"), findItemByName("diamond")
            };
            return check(inv, need);
        }

        // Tier2
        if (type == 1) {
            Item[] need = {
                    findBlockOrItem("obsidian"), findBlockOrItem("iron_bars"), findBlockOrItem("obsidian"),
                    findBlockOrItem("iron_block"), AwesomeItemsBootstrap.rareWeaponCache, findBlockOrItem("iron_block"),
                    findBlockOrItem("obsidian"), findBlockOrItem("diamond_block"), findBlockOrItem("obsidian")
            };
            return check(inv, need);
        }

        // Tier3
        Item[] need = {
                findBlockOrItem("gold_block"), findItemByName("diamond"), findBlockOrItem("gold_block"),
                findBlockOrItem("lapis_block"), AwesomeItemsBootstrap.epicWeaponCache, findBlockOrItem("lapis_block"),
                findBlockOrItem("gold_block"), findBlockOrItem("diamond_block"), findBlockOrItem("gold_block")
        };
        return check(inv, need);
    }

    /**
     * A null expected item, meaning a vanilla lookup failed, rejects the recipe instead of
     * matching an empty slot.
     */
    private boolean check(InventoryCrafting inv, Item[] need) {
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.func_70301_a(i);
            Item expected = need[i];
            if (expected == null) {
                return false;
            }
            // Only the item is compared, not damage or NBT, so an enchanted centre cache still
            // matches.
            if (s == null || s.func_77973_b() != expected) {
                return false;
            }
        }
        // Require the rest empty
        for (int i = 9; i < inv.func_70302_i_(); i++) {
            if (inv.func_70301_a(i) != null) return false;
        }
        return true;
    }

    private ItemStack center(InventoryCrafting inv) {
        if (inv == null) return null;
        // Slot 4 is the centre of a 3×3 grid read row by row.
        return inv.func_70301_a(4);
    }

    private Item outputItem() {
        if (type == 0) return AwesomeItemsBootstrap.rareWeaponCache;
        if (type == 1) return AwesomeItemsBootstrap.epicWeaponCache;
        // Every type other than 0 or 1 falls through to legendary, in step with the last branch of
        // matches.
        return AwesomeItemsBootstrap.legendaryWeaponCache;
    }

    private static Item findItemByName(String name) {
        return GameRegistry.findItem("minecraft", name);
    }

    /**
     * The block is tried first and turned into its item form, so it compares equal to the item in
     * a grid stack. The item registry is the fallback.
     */
    private static Item findBlockOrItem(String name) {
        Block b = GameRegistry.findBlock("minecraft", name);
        if (b != null) {
            return Item.func_150898_a(b);
        }
        return GameRegistry.findItem("minecraft", name);
    }
}
