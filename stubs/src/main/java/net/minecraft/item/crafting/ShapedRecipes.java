// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item.crafting;

import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ShapedRecipes implements IRecipe {
    private final int width, height;
    private final ItemStack[] grid;
    private final ItemStack output;

    public ShapedRecipes(int width, int height, ItemStack[] grid, ItemStack output) {
        this.width = width; this.height = height; this.grid = grid; this.output = output;
    }

    /** Matches the pattern at any offset in the 3x3 grid, with nothing outside it. */
    public boolean func_77569_a(InventoryCrafting inv, World world) {
        for (int dx = 0; dx <= 3 - width; dx++) for (int dy = 0; dy <= 3 - height; dy++) if (at(inv, dx, dy)) return true;
        return false;
    }

    private boolean at(InventoryCrafting inv, int dx, int dy) {
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 3; r++) {
                int x = c - dx, y = r - dy;
                ItemStack want = x >= 0 && y >= 0 && x < width && y < height ? grid[x + y * width] : null;
                ItemStack have = inv.func_70463_b(c, r);
                // Compares only items and tries only the unmirrored pattern, unlike Minecraft,
                // which also checks damage values and tries the mirrored pattern.
                if (want == null ? have != null : have == null || want.func_77973_b() != have.func_77973_b()) return false;
            }
        }
        return true;
    }

    public ItemStack func_77572_b(InventoryCrafting inv) { return output.func_77946_l(); }
    public int func_77570_a() { return width * height; }
    public ItemStack func_77571_b() { return output; }
}
