/*
 * Adapts the shared light saber logic to the blue saber. Each behaviour hook forwards its
 * arguments to LightSaberRuntime together with the colour tag "Blue". Lore and abilities come
 * straight from the WeaponDef given to the constructor. The static helpers let the event handler
 * ask the same runtime whether an object is a blue saber, whether a player is blocking with one,
 * and whether an entity counts as a projectile.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class BlueLightSaberBehavior extends BaseWeaponBehavior {

	public BlueLightSaberBehavior(WeaponDef def) {
		super(def);
	}

	@Override
	public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
		LightSaberRuntime.heldTick(stack, world, player, "Blue");
	}

	@Override
	public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
		return LightSaberRuntime.attack(stack, player, target, "Blue");
	}

	@Override
	public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
		return LightSaberRuntime.rightClick(stack, world, player, "Blue");
	}

	@Override
	public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
		LightSaberRuntime.projectileAttack(stack, event, "Blue");
	}

	@Override
	public String getLore() {
		return this.def.lore;
	}

	@Override
	public String[] getAbilities() {
		return this.def.abilities;
	}

	// ===== Event helper methods =====

	// Used by BlueLightSaberEventHandler
	public static boolean isBlueLightSaberItem(Object stackObj) {
		return LightSaberRuntime.isLightSaberItem(stackObj, "Blue");
	}

	public static boolean isBlueSaberBlockingNow(EntityPlayer player) {
		return LightSaberRuntime.isBlocking(player, "Blue");
	}

	/**
	 * Anything that is not an Entity, null included, is rejected before the cast, so the runtime
	 * only ever receives an Entity.
	 */
	public static boolean isProjectileEntity(Object o) {
		if (!(o instanceof Entity)) return false;
		Entity e = (Entity) o;
		return LightSaberRuntime.isProjectileName(e);
	}
}
