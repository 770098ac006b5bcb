/*
 * Weapon behaviour that slows the holder except during a fury window that each server-side attack
 * starts. FURY maps a player key from AWReplacementUtil.name to the world time at which the fury
 * ends. onAttack writes that entry and onHeldTick reads it on each held tick. onAttack always
 * returns false. Its extra effects depend on whether AWReplacementUtil.calledFromAWEventAttack
 * reports the call.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class BerserkerBehavior extends BaseWeaponBehavior {
   public static final WeaponDef DEF = new WeaponDef("Berserker", "Berserker", "Berserker", "My right arm is a lot stronger than my left arm.", new String[]{"~ Attacks with this massive blade\nalways crits, but is so heavy\nthat it weighs the wielder down.\nThe slow is removed in the\nheat of battle temporarily."}, 2500, 8.0F, 0, 0);
   /**
    * Keyed by player name; this class only adds or overwrites entries and never removes them.
    */
   private static final Map FURY = new HashMap();
   private static final Map HIT_GATE = new HashMap();

   public BerserkerBehavior() {
      super(DEF);
   }

   public void onHeldTick(ItemStack itemStack, World world, EntityPlayer entityPlayer) {
      if (AWReplacementUtil.server(world)) {
         long now = AWReplacementUtil.time(world);
         Long until = (Long)FURY.get(AWReplacementUtil.name(entityPlayer));
         // Example: an attack at time 1000 stores 1100, so ticks from 1000 to 1099 remove the
         // slowness and from 1100 it is applied again.
         if (until != null && until > now) {
            AWReplacementUtil.removeSlowness(entityPlayer);
         } else {
            AWReplacementUtil.applySlowness(entityPlayer, 2, 0);
         }

      }
   }

   public boolean onAttack(ItemStack itemStack, EntityPlayer entityPlayer, EntityLivingBase entityLivingBase) {
      if (entityPlayer != null && entityLivingBase != null && AWReplacementUtil.server(entityPlayer.field_70170_p)) {
         long now = AWReplacementUtil.time(entityPlayer.field_70170_p);
         // Every server-side attack restarts the window at now + 100, even while a fury is already
         // running.
         FURY.put(AWReplacementUtil.name(entityPlayer), now + 100L);
         AWReplacementUtil.removeSlowness(entityPlayer);
         if (AWReplacementUtil.calledFromAWEventAttack()) {
            try {
               entityPlayer.field_70143_R = Math.max(entityPlayer.field_70143_R, 0.1F);
               entityPlayer.field_70122_E = false;
               entityPlayer.func_70031_b(false);
            } catch (Throwable e) {
            }

            return false;
         } else {
            try {
               // Raises the target's field_70172_ad to at least 10; for example, 4 becomes 10 and
               // 15 stays 15.
               int rt = Math.max(10, entityLivingBase.field_70172_ad);
               entityLivingBase.field_70172_ad = rt;
            } catch (Throwable e) {
            }

            try {
               AWReplacementUtil.burstDust(entityPlayer.field_70170_p, entityLivingBase, 0.45, 0.45, 0.45, 18, 0.65);
            } catch (Throwable e) {
            }

            return false;
         }
      } else {
         return false;
      }
   }
}
