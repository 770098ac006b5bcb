package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

/**
 * Shared helpers for weapon behaviors: a server-side check, applying a potion effect, spawning red
 * dust particles, and the weapon's damage value. Potion and particle calls swallow failures, so a
 * missing target or world does nothing instead of breaking the behavior.
 */
abstract class AWNewBaseBehavior extends BaseWeaponBehavior {
    AWNewBaseBehavior(WeaponDef def) {
        super(def);
    }

    protected boolean server(World world) {
        // field_72995_K is the world flag read elsewhere under the name isRemote, so this is true
        // only on the server side.
        return world != null && !world.field_72995_K;
    }

    protected void potion(EntityLivingBase target, int id, int duration, int amplifier) {
        try {
            target.func_70690_d(new PotionEffect(id, duration, amplifier));
        } catch (Throwable t) {
        }
    }

    protected void dust(World world, double x, double y, double z, double vx, double vy, double vz) {
        try {
            ParticleCompat.spawn(world, "reddust", x, y, z, vx, vy, vz);
        } catch (Throwable t) {
        }
    }

    protected float weaponDamage(ItemStack stack, EntityPlayer player) {
        // Uses 8.0F when the behavior has no definition.
        return def != null ? def.damage : 8.0F;
    }
}
