/*
 * Purple light saber: each weapon hook forwards to LightSaberRuntime with the "Purple" tag, while
 * lore and abilities come straight from the WeaponDef. The static helpers let other code test a
 * stack, a blocking player or a projectile with the same runtime checks.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class PurpleLightSaberBehavior extends BaseWeaponBehavior {
    public PurpleLightSaberBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        LightSaberRuntime.heldTick(stack, world, player, "Purple");
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        return LightSaberRuntime.attack(stack, player, target, "Purple");
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        return LightSaberRuntime.rightClick(stack, world, player, "Purple");
    }

    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
        LightSaberRuntime.projectileAttack(stack, event, "Purple");
    }

    @Override
    public String getLore() {
        return def.lore;
    }

    @Override
    public String[] getAbilities() {
        return def.abilities;
    }

    public static boolean isPurpleLightSaberItem(Object stack) {
        // Accepts any Object; the runtime decides what counts as a purple saber.
        return LightSaberRuntime.isLightSaberItem(stack, "Purple");
    }

    public static boolean isPurpleSaberBlockingNow(EntityPlayer player) {
        return LightSaberRuntime.isBlocking(player, "Purple");
    }

    public static boolean isProjectileEntity(Object entity) {
        // Non-Entity objects return false before the runtime's name check runs.
        return entity instanceof Entity && LightSaberRuntime.isProjectileName((Entity) entity);
    }
}
