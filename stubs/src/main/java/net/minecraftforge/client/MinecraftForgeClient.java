// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.client;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class MinecraftForgeClient {
    public static final Map<Item, IItemRenderer> RENDERERS = new IdentityHashMap<Item, IItemRenderer>();

    public static void registerItemRenderer(Item item, IItemRenderer renderer) { RENDERERS.put(item, renderer); }

    /** The renderer the game draws the stack with in this view: the item's, if it takes the view. */
    public static IItemRenderer getItemRenderer(ItemStack stack, IItemRenderer.ItemRenderType type) {
        IItemRenderer r = RENDERERS.get(stack.func_77973_b());
        return r != null && r.handleRenderType(stack, type) ? r : null;
    }

}
