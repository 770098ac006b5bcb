// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class CraftingManager {
    private static final CraftingManager INSTANCE = new CraftingManager();
    /**
     * Starts empty, unlike Minecraft, whose manager registers the vanilla recipes when it is
     * created.
     */
    private final List<IRecipe> recipes = new ArrayList<IRecipe>();

    public static CraftingManager func_77594_a() { return INSTANCE; }

    public List func_77592_b() { return recipes; }

    /** A shaped recipe: rows of characters, then each character and its item, block or stack. */
    public ShapedRecipes func_92103_a(ItemStack output, Object... spec) {
        List<String> rows = new ArrayList<String>();
        int i = 0;
        while (i < spec.length && spec[i] instanceof String) rows.add((String) spec[i++]);
        Map<Character, ItemStack> keys = new HashMap<Character, ItemStack>();
        for (; i + 1 < spec.length; i += 2) {
            Object v = spec[i + 1];
            ItemStack s = v instanceof ItemStack ? (ItemStack) v : v instanceof Item ? new ItemStack((Item) v) : new ItemStack((Block) v);
            keys.put((Character) spec[i], s);
        }
        int w = rows.get(0).length(), h = rows.size();
        ItemStack[] grid = new ItemStack[w * h];
        for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) grid[r * w + c] = keys.get(rows.get(r).charAt(c));
        ShapedRecipes recipe = new ShapedRecipes(w, h, grid, output);
        recipes.add(recipe);
        return recipe;
    }

    /** The first recipe in the list that matches the grid, crafted. */
    public ItemStack func_82787_a(InventoryCrafting inv, World world) {
        // Unlike Minecraft, which first merges two worn copies of one item into a repaired one,
        // this only checks the registered recipes.
        for (IRecipe r : recipes) if (r.func_77569_a(inv, world)) return r.func_77572_b(inv);
        return null;
    }
}
