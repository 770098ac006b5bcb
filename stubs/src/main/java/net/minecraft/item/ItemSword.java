// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.item;

import com.google.common.collect.Multimap;
import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemSword extends Item {
    private float field_150934_a;
    private final Item.ToolMaterial field_150933_b;

    /**
     * Sets no creative tab, unlike Minecraft, which puts every sword in the combat tab.
     */
    public ItemSword(Item.ToolMaterial material) {
        this.field_150933_b = material;
        this.field_77777_bU = 1;
        func_77656_e(material.func_77997_a());
        this.field_150934_a = 4.0F + material.func_78000_c();
    }

    public float func_150931_i() { return field_150933_b.func_78000_c(); }
    /**
     * Only cobweb speeds up here, unlike Minecraft, where plants, vines, leaves, coral and gourds
     * also give 1.5.
     */
    public float func_150893_a(ItemStack stack, Block block) { return block == net.minecraft.init.Blocks.field_150321_G ? 15.0F : 1.0F; }
    public boolean func_150897_b(Block block) { return block == net.minecraft.init.Blocks.field_150321_G; }
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        stack.func_77972_a(1, attacker);
        return true;
    }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }
    public int func_77626_a(ItemStack stack) { return 72000; }
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        player.func_71008_a(stack, func_77626_a(stack));
        return stack;
    }
    public int func_77619_b() { return field_150933_b.func_77995_e(); }
    public Multimap func_111205_h() {
        Multimap map = super.func_111205_h();
        map.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(field_111210_e, "Weapon modifier", (double) field_150934_a, 0));
        return map;
    }
}
