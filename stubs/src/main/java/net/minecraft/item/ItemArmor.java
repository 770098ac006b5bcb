// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item;

public class ItemArmor extends Item {
    public final int field_77881_a;
    /** The armour points this piece gives. */
    public final int field_77879_b;

    /**
     * Sets no max damage, unlike Minecraft, which takes it from the material, so this armour never
     * wears.
     */
    public ItemArmor(ArmorMaterial material, int renderIndex, int armorType) {
        this.field_77881_a = armorType;
        this.field_77879_b = material.func_78044_b(armorType);
        this.field_77777_bU = 1;
    }

    public static class ArmorMaterial {
        private final String name;
        private final int[] reductions;

        public ArmorMaterial(String name, int durability, int[] reductions, int enchantability) {
            this.name = name; this.reductions = reductions;
        }
        public int func_78044_b(int armorType) { return reductions[armorType]; }
        public String toString() { return name; }
    }
}
