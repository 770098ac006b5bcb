/*
 * Red saber behavior: each weapon hook passes its arguments to LightSaberRuntime with the colour
 * tag "Red", so one shared runtime serves every colour. Lore and abilities are read from the
 * inherited def field. The static helpers let event code ask whether an object is a red saber,
 * whether a player is blocking with one, and whether an entity passes LightSaberRuntime's
 * projectile name check.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class RedLightSaberBehavior extends BaseWeaponBehavior
{
    public RedLightSaberBehavior(WeaponDef weapon)
    {
        super(weapon);
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player)
    {
        LightSaberRuntime.heldTick(stack, world, player, "Red");
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target)
    {
        return LightSaberRuntime.attack(stack, player, target, "Red");
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player)
    {
        return LightSaberRuntime.rightClick(stack, world, player, "Red");
    }

    @Override
    public void onProjectileAttack(ItemStack stack, LivingAttackEvent event)
    {
        LightSaberRuntime.projectileAttack(stack, event, "Red");
    }

    @Override
    public String getLore()
    {
        return def.lore;
    }

    @Override
    public String[] getAbilities()
    {
        return def.abilities;
    }

    public static boolean isRedLightSaberItem(Object itemObj)
    {
        return LightSaberRuntime.isLightSaberItem(itemObj, "Red");
    }

    public static boolean isRedSaberBlockingNow(EntityPlayer player)
    {
        return LightSaberRuntime.isBlocking(player, "Red");
    }

    /**
     * Input that is not an Entity, null included, returns false without calling the runtime.
     */
    public static boolean isProjectileEntity(Object obj)
    {
        if (obj instanceof Entity)
        {
            Entity e = (Entity) obj;
            return LightSaberRuntime.isProjectileName(e);
        }
        return false;
    }
}
