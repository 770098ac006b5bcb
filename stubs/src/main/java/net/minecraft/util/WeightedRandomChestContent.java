// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

import java.util.Random;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class WeightedRandomChestContent {
    public int field_76292_a;
    public ItemStack field_76297_b;
    public int field_76295_d, field_76296_e;

    public WeightedRandomChestContent(ItemStack stack, int min, int max, int weight) {
        this.field_76297_b = stack; this.field_76295_d = min; this.field_76296_e = max; this.field_76292_a = weight;
    }

    /** Forge's hook: the stacks this entry puts in a chest. */
    public ItemStack[] generateChestContent(Random rand, IInventory inv) {
        ItemStack stack = field_76297_b.func_77946_l();
        stack.field_77994_a = field_76295_d + rand.nextInt(field_76296_e - field_76295_d + 1);
        return new ItemStack[]{stack};
    }

    /** Draws count entries by weight and puts their stacks in random slots of the chest. */
    public static void func_76293_a(Random rand, WeightedRandomChestContent[] entries, IInventory inv, int count) {
        int total = 0;
        for (WeightedRandomChestContent e : entries) total += e.field_76292_a;
        for (int n = 0; n < count && total > 0; n++) {
            int pick = rand.nextInt(total);
            for (WeightedRandomChestContent e : entries) {
                if ((pick -= e.field_76292_a) >= 0) continue;
                for (ItemStack s : e.generateChestContent(rand, inv)) inv.func_70299_a(rand.nextInt(inv.func_70302_i_()), s);
                break;
            }
        }
    }
}
