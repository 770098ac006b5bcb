/*
 * Default WeaponBehavior that keeps a WeaponDef and adds no behaviour of its own: every hook is
 * empty or returns false, and lore and abilities come straight from the def.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class BaseWeaponBehavior implements WeaponBehavior {
   /**
    * May be null; getLore and getAbilities then return null.
    */
   protected final WeaponDef def;

   public BaseWeaponBehavior(WeaponDef def) {
      this.def = def;
   }

   public void onHeldTick(ItemStack itemStack, World world, EntityPlayer entityPlayer) {
   }

   /**
    * Returning false is the default; subclasses override only the hooks they need.
    */
   public boolean onAttack(ItemStack itemStack, EntityPlayer entityPlayer, EntityLivingBase entityLivingBase) {
      return false;
   }

   public boolean onLeftClick(ItemStack itemStack, EntityPlayer entityPlayer) {
      return false;
   }

   public boolean onRightClick(ItemStack itemStack, World world, EntityPlayer entityPlayer) {
      return false;
   }

   public void onProjectileAttack(ItemStack itemStack, LivingAttackEvent livingAttackEvent) {
   }

   public String getLore() {
      return this.def == null ? null : this.def.lore;
   }

   public String[] getAbilities() {
      return this.def == null ? null : this.def.abilities;
   }
}
