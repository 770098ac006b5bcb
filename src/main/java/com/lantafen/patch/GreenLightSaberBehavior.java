/*
 * Links the green light saber to the shared light saber runtime. Each hook passes its arguments on
 * with the colour tag "Green", and lore and abilities come from the WeaponDef given to the
 * constructor. The static helpers let the event handler test items, blocking state and projectiles
 * without needing an instance.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class GreenLightSaberBehavior
        extends BaseWeaponBehavior {
    public GreenLightSaberBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        LightSaberRuntime.heldTick(stack, world, player, "Green");
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        return LightSaberRuntime.attack(stack, player, target, "Green");
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        return LightSaberRuntime.rightClick(stack, world, player, "Green");
    }

    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event) {
        LightSaberRuntime.projectileAttack(stack, event, "Green");
    }

    @Override
    public String getLore() {
        return this.def.lore;
    }

    @Override
    public String[] getAbilities() {
        return this.def.abilities;
    }

    public static boolean isGreenLightSaberItem(Object item) {
        return LightSaberRuntime.isLightSaberItem(item, "Green");
    }

    public static boolean isGreenSaberBlockingNow(EntityPlayer player) {
        return LightSaberRuntime.isBlocking(player, "Green");
    }

    /**
     * Anything that is not an Entity is rejected before the name-based projectile test, which
     * needs an Entity.
     */
    public static boolean isProjectileEntity(Object entity) {
        return entity instanceof Entity && LightSaberRuntime.isProjectileName((Entity) entity);
    }
}
