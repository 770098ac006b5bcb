/*
 * Declares the hooks a weapon behavior supplies: a per-tick call while held, melee attack, left
 * click, right click and projectile attack, plus lore text and ability lines. The behaviors in
 * this package extend BaseWeaponBehavior and override only some of these.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public interface WeaponBehavior
{
    void onHeldTick(ItemStack stack, World world, EntityPlayer player);
    boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target);
    boolean onLeftClick(ItemStack stack, EntityPlayer player);
    boolean onRightClick(ItemStack stack, World world, EntityPlayer player);
    void onProjectileAttack(ItemStack stack, LivingAttackEvent event);

    String getLore();
    String[] getAbilities();
}
