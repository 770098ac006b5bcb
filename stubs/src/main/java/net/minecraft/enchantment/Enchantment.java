// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.enchantment;

import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;

/**
 * Each enchantment registers by id in the shared array; the level cap is ignored, and non-weapon
 * kinds fit any damageable stack, unlike vanilla's per-type limits.
 */
public class Enchantment {
    public static final Enchantment[] field_77331_b = new Enchantment[256];
    public static final Enchantment field_77332_c = new Enchantment(0, "protect", false, 4);
    public static final Enchantment field_77338_j = new Enchantment(16, "damage.all", true, 5);
    public static final Enchantment field_77337_m = new Enchantment(19, "knockback", true, 2);
    public static final Enchantment field_77334_n = new Enchantment(20, "fire", true, 2);
    public static final Enchantment field_77335_o = new Enchantment(21, "lootBonus", true, 3);
    public static final Enchantment field_77349_p = new Enchantment(32, "digging", false, 5);
    public static final Enchantment field_77348_q = new Enchantment(33, "untouching", false, 1);
    public static final Enchantment field_77347_r = new Enchantment(34, "durability", false, 3);
    public static final Enchantment field_77346_s = new Enchantment(35, "lootBonusDigger", false, 3);

    public final int field_77352_x;
    private final boolean weapon;

    protected Enchantment(int id, String name, boolean weapon, int maxLevel) {
        this.field_77352_x = id; this.weapon = weapon;
        field_77331_b[id] = this;
    }

    /** Whether the enchantment can go on the stack: weapon enchantments on swords, the rest on anything damageable. */
    public boolean func_92089_a(ItemStack stack) {
        return weapon ? stack.func_77973_b() instanceof ItemSword : stack.func_77984_f();
    }
}
