// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class InventoryCrafting implements IInventory {
    private final ItemStack[] slots;
    private final int width;

    public InventoryCrafting(Container container, int width, int height) {
        this.slots = new ItemStack[width * height];
        this.width = width;
    }

    public int func_70302_i_() { return slots.length; }
    public ItemStack func_70301_a(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }
    public ItemStack func_70463_b(int col, int row) { return col >= 0 && col < width ? func_70301_a(col + row * width) : null; }
    /**
     * Only stores the stack; unlike Minecraft, which also tells the container that the grid
     * changed, this stub ignores the container.
     */
    public void func_70299_a(int slot, ItemStack stack) { slots[slot] = stack; }
}
