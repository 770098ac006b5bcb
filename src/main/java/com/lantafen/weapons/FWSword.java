package com.lantafen.weapons;

import com.lantafen.patch.AWCustomEffectsRouter;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.world.World;

/**
 * The base sword of every weapon. Its item hooks hand on to AWCustomEffectsRouter with the
 * item's unlocalized name.
 */
public class FWSword extends ItemSword {

    public FWSword(Item.ToolMaterial material) {
        super(material);
    }

    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {
        super.func_77663_a(stack, world, entity, slot, held);
        // Only the held stack gets the held effects.
        if (held) AWCustomEffectsRouter.onHeldUpdate(stack, world, entity, func_77658_a());
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        ItemStack result = super.func_77659_a(stack, world, player);
        AWCustomEffectsRouter.onRightClick(stack, world, player, func_77658_a());
        return result;
    }

    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        boolean hit = super.func_77644_a(stack, target, attacker);
        AWCustomEffectsRouter.onHit(stack, target, attacker, func_77658_a(), target.func_110143_aJ() <= 0.0F);
        return hit;
    }

    /** Enchantments that may be applied to this sword; subclasses add their own. */
    public boolean func_92089_a(ItemStack stack, Enchantment ench) {
        return ench.func_92089_a(stack);
    }

    /** Remornia is worn in the chest slot (armour type 1). */
    public boolean isValidArmor(ItemStack stack, int armorType, Entity entity) {
        return armorType == 1 && "item.Remornia".equals(func_77658_a());
    }
}
