/*
 * Weapon behavior built from a WeaponDef supplied by the caller. A hit passes 5 to
 * target.func_70015_d and then calls FireUtil.fieryHit with the attacker's world, unless
 * AWReplacementUtil.calledFromAWEventAttack reports true, in which case nothing happens. A
 * right-click fires a small fireball when FireUtil.server is true and player.func_71039_bw is
 * false, then passes the stack and 72000 to player.func_71008_a.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class SimpleFireScytheBehavior extends BaseWeaponBehavior {

    public SimpleFireScytheBehavior(WeaponDef def) {
        super(def);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) {
        if (AWReplacementUtil.calledFromAWEventAttack()) return false;
        if (target != null) {
            try { target.func_70015_d(5); } catch (Throwable ignored) {}
            FireUtil.fieryHit(player.field_70170_p, target);
        }
        return false;
    }

    @Override
    public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world == null || player == null) return false;
        if (FireUtil.server(world) && !player.func_71039_bw()) {
            FireUtil.shootSmallFireball(world, player);
        }
        try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) {}
        // Returns true even when no fireball was fired, such as when FireUtil.server is false.
        return true;
    }
}
