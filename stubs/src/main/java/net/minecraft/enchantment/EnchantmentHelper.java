// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.entity.EnumCreatureAttribute;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagList;

public class EnchantmentHelper {
    /** The level of an enchantment, read from the stack's "ench" list. */
    public static int func_77506_a(int id, ItemStack stack) {
        Integer lvl = func_82781_a(stack).get(id);
        return lvl == null ? 0 : lvl;
    }

    public static Map<Integer, Integer> func_82781_a(ItemStack stack) {
        Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
        NBTTagList list = stack == null ? null : stack.func_77986_q();
        for (int i = 0; list != null && i < list.func_74745_c(); i++) {
            map.put((int) list.func_150305_b(i).func_74765_d("id"), (int) list.func_150305_b(i).func_74765_d("lvl"));
        }
        return map;
    }

    /** Extra damage from Sharpness (1.25 a level); the creature-kind enchantments are not stood in. */
    public static float func_152377_a(ItemStack stack, EnumCreatureAttribute attribute) {
        return func_77506_a(16, stack) * 1.25F;
    }
}
