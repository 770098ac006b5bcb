// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.util.WeightedRandomChestContent;

public class ChestGenHooks {
    private static final Map<String, List<WeightedRandomChestContent>> CATEGORIES = new HashMap<String, List<WeightedRandomChestContent>>();

    public static void addItem(String category, WeightedRandomChestContent item) {
        List<WeightedRandomChestContent> list = CATEGORIES.get(category);
        if (list == null) CATEGORIES.put(category, list = new ArrayList<WeightedRandomChestContent>());
        list.add(item);
    }

    /**
     * Ignores rnd and returns the entries as added, while Forge first lets each entry's item
     * replace or drop it through getChestGenBase.
     */
    public static WeightedRandomChestContent[] getItems(String category, Random rnd) {
        List<WeightedRandomChestContent> list = CATEGORIES.get(category);
        return list == null ? new WeightedRandomChestContent[0] : list.toArray(new WeightedRandomChestContent[list.size()]);
    }
}
