package com.lantafen.items;

import java.util.Random;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.WeightedRandomChestContent;

/**
 * A chest-loot pick that outputs the item, randomly enchanted when the config allows it.
 */
public class AWRandomEnchantChestContent extends WeightedRandomChestContent {
    private final Item item;

    public AWRandomEnchantChestContent(Item item, int weight) {
        // The stack passed to super always has size 1, size range 1 to 1, and this weight; the
        // real output comes from make.
        super(new ItemStack(item, 1, 0), 1, 1, weight);
        this.item = item;
    }

    public ItemStack[] func_150708_a(Random rand, IInventory inv) {
        return make(rand);
    }

    // same as func_150708_a under its readable name
    @SuppressWarnings("unused")
    public ItemStack[] generateChestContent(Random rand, IInventory inv) {
        return make(rand);
    }

    /**
     * A new stack each call, so chests never share an enchanted stack. The config is checked every
     * time, and the chest's own random is used.
     */
    private ItemStack[] make(Random rand) {
        ItemStack stack = new ItemStack(item, 1, 0);
        if (AWCacheChestLootConfig.lootchestAsEnchanted()) {
            AWCacheEnchantRandom.apply(stack, rand);
        }
        return new ItemStack[]{stack};
    }
}
