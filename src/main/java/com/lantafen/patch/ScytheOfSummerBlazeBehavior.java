/*
 * A weapon behaviour with its own definition that, while held on the server, surrounds the holder
 * with flame particles and calls FireUtil.damageNearbyFire at intervals. A melee hit calls
 * func_70015_d(5) and FireUtil.fieryHit on the target. onAttack returns false on every path.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ScytheOfSummerBlazeBehavior extends BaseWeaponBehavior {

    public static final WeaponDef DEF = new WeaponDef(
        "ScytheOfSummerBlaze",
        "ScytheOfSummerBlaze",
        "Scythe of Summer Blaze",
        "The warmth of the summer solstice.",
        new String[]{ "~The flames of summer burns all around you constantly." },
        2500, 8f, 0, 0
    );

    public ScytheOfSummerBlazeBehavior(){ super(DEF); }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // Nothing runs unless FireUtil.server accepts the world, so particles and damage come from
        // one side only.
        if (!FireUtil.server(world) || player == null) return;
        fieryAir(world, player, 8, 13D);
        // Runs on every 40th value of field_70173_aa, with a radius of 13. The amount is
        // AshbringerBehavior's current damage for the stack, scaled by the config multiplier.
        if (player.field_70173_aa % 40 == 0) {
            FireUtil.damageNearbyFire(world, player, 13D, AWAbilityDamageConfig.mulScytheOfSummerBlazeFire(AshbringerBehavior.currentDamage(stack, player, DEF.damage)), 4);
        }
    }


    private static void fieryAir(World w, EntityPlayer p, int n, double radius) {
        try {
            for (int i = 0; i < n; i++) {
                double angle = w.field_73012_v.nextDouble() * Math.PI * 2.0D;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of bunching them near the centre.
                double dist = Math.sqrt(w.field_73012_v.nextDouble()) * radius;
                double x = p.field_70165_t + Math.cos(angle) * dist;
                // Heights run from 2 below to 2.6 above the holder's y.
                double y = p.field_70163_u - 2.0D + w.field_73012_v.nextDouble() * 4.6D;
                double z = p.field_70161_v + Math.sin(angle) * dist;
                ParticleCompat.spawn(w, "flame", x, y, z, 0D, 0.04D, 0D);
                // With n of 8, only i = 0 passes the mask, so each call adds a single smoke
                // particle.
                if ((i & 7) == 0) ParticleCompat.spawn(w, "largesmoke", x, y, z, 0D, 0.02D, 0D);
            }
        } catch (Throwable ignored) {}
    }
    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        // Attacks for which AWReplacementUtil.calledFromAWEventAttack is true get no effect here.
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (target != null) {
            try { target.func_70015_d(5); } catch (Throwable ignored) {}
            FireUtil.fieryHit(player.field_70170_p, target);
        }
        return false;
    }
}
