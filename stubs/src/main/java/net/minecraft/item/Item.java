// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.block.Block;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

public class Item {
    /** The item registry: registry name ("modid:name") to item. */
    public static final net.minecraft.util.RegistryNamespaced<Item> field_150901_e = new net.minecraft.util.RegistryNamespaced<Item>();
    protected static final UUID field_111210_e = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    private static final java.util.Map<Block, Item> BLOCK_ITEMS = new java.util.HashMap<Block, Item>();

    protected int field_77777_bU = 64;
    private int maxDamage;
    protected boolean field_77787_bX;
    private CreativeTabs tab;
    private String unlocalizedName;
    protected String field_111218_cA;
    protected IIcon field_77791_bV;

    /**
     * Makes and caches a new bare Item for any block without one, unlike Minecraft, which returns
     * only the item registered for the block and null if there is none.
     */
    public static Item func_150898_a(Block block) {
        Item item = BLOCK_ITEMS.get(block);
        if (item == null && block != null) {
            item = new Item().func_77655_b(block.func_149739_a().replace("tile.", ""));
            BLOCK_ITEMS.put(block, item);
        }
        return item;
    }

    public Item func_77655_b(String name) { unlocalizedName = name; return this; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }
    /**
     * Returns the untranslated key plus ".name", unlike Minecraft, which translates it into the
     * current language.
     */
    public String func_77653_i(ItemStack stack) { return (func_77667_c(stack) + ".name").trim(); }
    public Item func_111206_d(String texture) { field_111218_cA = texture; return this; }
    public Item func_77625_d(int size) { field_77777_bU = size; return this; }
    public int func_77639_j() { return field_77777_bU; }
    public Item func_77656_e(int damage) { maxDamage = damage; return this; }
    public int func_77612_l() { return maxDamage; }
    public boolean func_77645_m() { return maxDamage > 0 && !field_77787_bX; }
    public Item func_77637_a(CreativeTabs tab) { this.tab = tab; return this; }
    public CreativeTabs func_77640_w() { return tab; }

    public int func_77626_a(ItemStack stack) { return 0; }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { return stack; }
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) { return false; }
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int remaining) {}
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { return false; }
    public boolean func_111207_a(ItemStack stack, EntityPlayer player, EntityLivingBase target) { return false; }
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {}
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {}
    public boolean func_150897_b(Block block) { return false; }
    public float func_150893_a(ItemStack stack, Block block) { return 1.0F; }
    public boolean func_77662_d() { return false; }
    public boolean func_77629_n_() { return false; }
    public Multimap func_111205_h() { return HashMultimap.create(); }

    public void func_94581_a(IIconRegister reg) { field_77791_bV = reg.func_94245_a(field_111218_cA); }
    public IIcon func_77617_a(int damage) { return field_77791_bV; }
    public IIcon func_77650_f(ItemStack stack) { return func_77617_a(stack.func_77960_j()); }

    // Forge additions
    public Set<String> getToolClasses(ItemStack stack) { return Collections.<String>emptySet(); }
    public int getHarvestLevel(ItemStack stack, String toolClass) { return -1; }
    public boolean canHarvestBlock(Block block, ItemStack stack) { return func_150897_b(block); }
    /**
     * Unlike Forge, a non-armour item never fits here, while Forge also lets a pumpkin or a skull
     * fit the head slot.
     */
    public boolean isValidArmor(ItemStack stack, int armorType, Entity entity) {
        return this instanceof ItemArmor && ((ItemArmor) this).field_77881_a == armorType;
    }
    public Multimap getAttributeModifiers(ItemStack stack) { return func_111205_h(); }

    public static class ToolMaterial {
        private final String name;
        private final int maxUses, enchantability;
        private final float damage;

        /**
         * Harvest level and efficiency are dropped, unlike Minecraft's tool material, which keeps
         * and exposes them.
         */
        public ToolMaterial(String name, int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
            this.name = name; this.maxUses = maxUses;
            this.damage = damage; this.enchantability = enchantability;
        }
        public int func_77997_a() { return maxUses; }
        public float func_78000_c() { return damage; }
        public int func_77995_e() { return enchantability; }
        public String toString() { return name; }
    }
}
