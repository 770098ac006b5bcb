/*
 * Crafting recipe that matches any grid holding exactly one hammer and exactly one other stack
 * whose func_77958_k value is above zero, wherever they sit. The match test and the result both
 * run the same findTarget scan, so they always agree. The result copies the target stack, sets its
 * field_77994_a to 1 and calls func_77964_b(0) on it.
 */
package com.lantafen.items;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.world.World;

public class BlacksmithHammerRepairRecipe implements IRecipe {
    /**
     * The hammer item, supplied by the caller and compared by reference against each stack's
     * func_77973_b() result.
     */
    private final Item hammer;

    public BlacksmithHammerRepairRecipe(Item hammer) {
        this.hammer = hammer;
    }

    public boolean func_77569_a(InventoryCrafting grid, World world) {
        return findTarget(grid) != null;
    }

    public ItemStack func_77572_b(InventoryCrafting grid) {
        ItemStack target = findTarget(grid);
        // A grid that does not match yields null, consistent with func_77569_a returning false.
        if (target == null) return null;
        ItemStack out = target.func_77946_l();
        out.field_77994_a = 1;
        out.func_77964_b(0);
        return out;
    }

    public int func_77570_a() {
        return 10;
    }

    public ItemStack func_77571_b() {
        return null;
    }

    // Exactly one hammer plus exactly one damageable item.
    private ItemStack findTarget(InventoryCrafting grid) {
        // The scan returns early: a second hammer, a second non-hammer stack, or a non-hammer with
        // func_77958_k of 0 or less all give null at once.
        ItemStack target = null;
        int hammers = 0;
        int size = grid.func_70302_i_();
        for (int i = 0; i < size; i++) {
            ItemStack st = grid.func_70301_a(i);
            // Empty slots are skipped, so slot positions and gaps don't matter.
            if (st == null) continue;
            if (st.func_77973_b() == hammer) {
                hammers++;
                if (hammers > 1) return null;
            } else {
                if (target != null) return null;
                if (st.func_77958_k() <= 0) return null;
                target = st;
            }
        }
        // For example, hammer plus sword gives the sword, a hammer alone leaves target null, and a
        // sword alone ends with hammers 0; both of those return null.
        return hammers == 1 ? target : null;
    }
}
