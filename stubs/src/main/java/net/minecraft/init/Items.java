// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.init;

import net.minecraft.item.Item;

/** The vanilla items the mod names, filed in the item registry as "minecraft:name". */
public class Items {
    public static final Item field_151045_i = reg("diamond");
    public static final Item field_151042_j = reg("iron_ingot");
    public static final Item field_151043_k = reg("gold_ingot");
    public static final Item field_151055_y = reg("stick");
    public static final Item field_151007_F = reg("string");
    public static final Item field_151145_ak = reg("flint");
    public static final Item field_151116_aA = reg("leather");
    public static final Item field_151079_bi = reg("ender_pearl");
    public static final Item field_151072_bj = reg("blaze_rod");
    public static final Item field_151061_bv = reg("ender_eye");
    public static final Item field_151166_bC = reg("emerald");

    private static Item reg(String name) {
        Item item = new Item().func_77655_b(name);
        Item.field_150901_e.put("minecraft:" + name, item);
        return item;
    }
}
