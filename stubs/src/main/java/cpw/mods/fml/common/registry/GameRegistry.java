// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.registry;

import java.util.Collection;
import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;

public class GameRegistry {
    /** Files the item as "modid:name" for the mod being loaded; a name taken twice is refused. */
    public static Item registerItem(Item item, String name) {
        String modId = cpw.mods.fml.common.Loader.activeModId;
        String key = (modId == null ? "minecraft" : modId) + ":" + name;
        if (Item.field_150901_e.containsKey(key)) throw new IllegalArgumentException("Duplicate item name " + key);
        Item.field_150901_e.put(key, item);
        return item;
    }

    /** The registered item, else the item form of the block of that name. */
    public static Item findItem(String modId, String name) {
        Item item = Item.field_150901_e.get(modId + ":" + name);
        return item != null ? item : Item.func_150898_a(findBlock(modId, name));
    }

    public static Block findBlock(String modId, String name) { return Block.REGISTRY.get(modId + ":" + name); }

    public static void addRecipe(ItemStack output, Object... spec) { CraftingManager.func_77594_a().func_92103_a(output, spec); }

    public static void addRecipe(IRecipe recipe) { CraftingManager.func_77594_a().func_77592_b().add(recipe); }

    /** The item names the mods registered (the vanilla ones left out), for the launcher's report. */
    public static Collection<String> itemNames() {
        Collection<String> names = new java.util.ArrayList<String>(Item.field_150901_e.keySet());
        names.removeIf(name -> name.startsWith("minecraft:"));
        return names;
    }
}
