/*
 * Forge and FML event handlers that add effects for several weapons. attack records the latest
 * server-side harpoon or axe hit in static fields. hurt uses that record when the damage has no
 * player source, then doubles harpoon damage when the target's func_70090_H is true, and gives the
 * axe a chance of bonus damage, fire and dust. fall cancels the fall event while the Windlord
 * dagger is held, and tick runs the dagger's fire cleanups and adds or removes KB_MOD depending on
 * psiActive. Each handler swallows its own exceptions.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class BatchEventHandler {
   /**
    * The fixed id lets applyKB and removeKB check whether the modifier is already there.
    */
   static final UUID KB_UUID = UUID.fromString("987cdfde-9d3e-40f5-8fc9-abaefe17870e");
   /**
    * Adds 1.0 with operation 0 to the attribute field_111266_c while psiActive holds.
    */
   static final AttributeModifier KB_MOD = new AttributeModifier(KB_UUID, "AWPsiBladeKnockbackImmunity", 1.0, 0);
   /**
    * The record is a single set of static fields shared by all players, so a newer qualifying
    * attack by anyone replaces it.
    */
   private static EntityPlayer lastPlayer = null;
   private static Entity lastTarget = null;
   private static Item lastItem = null;
   private static String lastId = "";
   /**
    * Compared with the recorded player's own field_70173_aa counter, not with a world time.
    */
   private static int lastTick = -999999;

   /**
    * Returns the entity behind the damage source, or null if func_76346_g throws.
    */
   private static Entity getDamageEntity(DamageSource ds) {
      try {
         return ds.func_76346_g();
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * The id is the item's class name, or an empty string when there is no item; the player
    * argument is not read.
    */
   private static String heldId(EntityPlayer p, Item item) {
      try {
         if (item == null) {
            return "";
         } else {
            String cls = item.getClass().getName();
            return cls == null ? "" : cls;
         }
      } catch (Throwable e) {
         return "";
      }
   }

   /**
    * Case-insensitive substring test, and a null on either side gives false. For example, the id
    * "a.ItemFieryWarAxeReal" contains "fierywaraxe" and matches.
    */
   private static boolean isId(String id, String part) {
      try {
         return id != null && part != null ? id.toLowerCase().contains(part.toLowerCase()) : false;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Checks identity with the registered item first, then substrings of the class name.
    */
   private static boolean isHarpoon(Item item, String id) {
      try {
         return item == AWBatchWeaponsBootstrap.WHALING_HARPOON || isId(id, "WhalingHarpoon") || isId(id, "Whaling Harpoon") || isId(id, "item.WhalingHarpoon.name");
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Any class name containing FieryWarAxe, FieryWarAxeReal included, counts as the axe.
    */
   private static boolean isAxe(Item item, String id) {
      try {
         return item == AWBatchWeaponsBootstrap.FIERY_WAR_AXE || isId(id, "FieryWarAxe") || isId(id, "Fiery War Axe") || isId(id, "item.FieryWarAxe.name") || isId(id, "FieryWarAxeReal");
      } catch (Throwable e) {
         return false;
      }
   }

   @SubscribeEvent
   public void attack(AttackEntityEvent event) {
      try {
         if (event == null || event.entityPlayer == null || event.target == null) {
            return;
         }

         EntityPlayer p = event.entityPlayer;
         ItemStack stack = p.func_71045_bC();
         if (stack == null) {
            return;
         }

         Item item = stack.func_77973_b();
         String id = heldId(p, item);
         // Only server-side harpoon and axe attacks are recorded, for use by hurt when the damage
         // source is not a player.
         if (p.field_70170_p != null && !p.field_70170_p.field_72995_K && (isHarpoon(item, id) || isAxe(item, id))) {
            // Overwrites the single record; lastTick is the attacker's tick count at the moment of
            // the attack.
            lastPlayer = p;
            lastTarget = event.target;
            lastItem = item;
            lastId = id;
            lastTick = p.field_70173_aa;
         }
      } catch (Throwable e) {
      }

   }

   @SubscribeEvent
   public void hurt(LivingHurtEvent event) {
      try {
         if (event == null || event.entityLiving == null || event.source == null) {
            return;
         }

         // Looked up before the record is checked, but it only decides which branch supplies the
         // player and item.
         Entity srcEntity = getDamageEntity(event.source);
         // The record is used by the first hurt of its target only.
         EntityPlayer recPlayer = lastTarget == event.entityLiving ? lastPlayer : null;
         // Clearing here means that even a hurt with a player source consumes the record, so a
         // later hurt on the same target without a player source finds nothing.
         if (recPlayer != null) {
            lastPlayer = null;
            lastTarget = null;
         }

         EntityPlayer p = null;
         Item item = null;
         String id = "";
         // A player source uses the item held now, not the recorded one, and an empty hand ends
         // the handler.
         if (srcEntity instanceof EntityPlayer) {
            p = (EntityPlayer)srcEntity;
            ItemStack stack = p.func_71045_bC();
            if (stack == null) {
               return;
            }

            item = stack.func_77973_b();
            id = heldId(p, item);
         } else {
            // No player source: use the attack recorded on this target within the last few ticks
            if (recPlayer == null || recPlayer.field_70173_aa - lastTick > 3) {
               // Example: an attack at tick 100 followed by a hurt at tick 103 passes, since 3 is
               // not above 3; a hurt at tick 104 returns here.
               return;
            }

            p = recPlayer;
            item = lastItem;
            id = lastId;
         }

         // The harpoon is checked first and returns, so an item that matches both never gets the
         // axe effect.
         if (isHarpoon(item, id)) {
            // Damage is doubled only when func_70090_H is true for the target; for example, 6.0
            // becomes 12.0.
            if (event.entityLiving.func_70090_H()) {
               event.ammount *= 2.0F;
            }

            return;
         }

         if (isAxe(item, id)) {
            // Config values are read on every hurt. With the default 0.15, only random draws below
            // 0.15 go on, about 15% of hits.
            double chance = AWBatchWeaponsBootstrap.cfgDouble("FieryWarAxe_Dmg_Chance", 0.15);
            if (Math.random() >= chance) {
               return;
            }

            float base = 0.0F;

            try {
               base = TrueDamageEffect.weaponDamage(p, event.entityLiving);
            } catch (Throwable e) {
               base = 0.0F;
            }

            // Falls back to the event's current amount when weaponDamage throws or returns zero or
            // less.
            if (base <= 0.0F) {
               base = event.ammount;
            }

            // Example with the defaults: ammount 6.0 and base 6.0 give 6.0 + 6.0 * 2.5 = 21.0.
            event.ammount += base * (float) AWBatchWeaponsBootstrap.cfgDouble("FieryWarAxe_Dmg_Multiplier", 2.5);

            try {
               event.entityLiving.func_70015_d(4);
            } catch (Throwable e) {
            }

            try {
               if (p.field_70170_p != null && !p.field_70170_p.field_72995_K) {
                  // 24 dust points spread up to 0.45 either side of the target horizontally and
                  // over its field_70131_O height, in colour 1.0, 0.25, 0.0.
                  for(int i = 0; i < 24; ++i) {
                     AWBatchWeaponsBootstrap.spawnDust(p.field_70170_p, event.entityLiving.field_70165_t + (Math.random() - 0.5) * 0.9, event.entityLiving.field_70163_u + 0.2 + Math.random() * (double)event.entityLiving.field_70131_O, event.entityLiving.field_70161_v + (Math.random() - 0.5) * 0.9, 1.0, 0.25, 0.0, 1);
                  }
               }
            } catch (Throwable e) {
            }
         }
      } catch (Throwable e) {
      }

   }

   @SubscribeEvent
   public void fall(LivingFallEvent event) {
      try {
         // Any player for whom AWBatchWeaponsBootstrap.holding reports WINDLORD_DAGGER has the
         // fall event cancelled.
         if (event.entityLiving instanceof EntityPlayer && AWBatchWeaponsBootstrap.holding((EntityPlayer)event.entityLiving, AWBatchWeaponsBootstrap.WINDLORD_DAGGER)) {
            event.setCanceled(true);
         }
      } catch (Throwable e) {
      }

   }

   /**
    * True only when the player is non-null, field_70128_L is false, PSI_BLADE is held and
    * func_110139_bj is above zero.
    */
   static boolean psiActive(EntityPlayer p) {
      try {
         return p != null && !p.field_70128_L && AWBatchWeaponsBootstrap.holding(p, AWBatchWeaponsBootstrap.PSI_BLADE) && p.func_110139_bj() > 0.0F;
      } catch (Throwable e) {
         return false;
      }
   }

   @SubscribeEvent
   public void tick(TickEvent.PlayerTickEvent event) {
      try {
         EntityPlayer p = event.player;
         if (p == null) {
            return;
         }

         try {
            // Runs for the player's world on every player tick, before the Psi Blade check; a
            // failure here does not stop the rest.
            WindlordDaggerBehavior.tickFireCleanups(p.field_70170_p);
         } catch (Throwable e) {
         }

         if (psiActive(p)) {
            applyKB(p);
            if (p.field_70737_aN > 0) {
            }
         } else {
            removeKB(p);
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Adds KB_MOD only when no modifier with KB_UUID is present, so repeated ticks never stack it.
    */
   static void applyKB(EntityPlayer p) {
      try {
         IAttributeInstance inst = p.func_110148_a(SharedMonsterAttributes.field_111266_c);
         if (inst != null && inst.func_111127_a(KB_UUID) == null) {
            inst.func_111121_a(KB_MOD);
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Called on each tick in which psiActive is false, and removes the modifier only if it is
    * present.
    */
   static void removeKB(EntityPlayer p) {
      try {
         IAttributeInstance inst = p.func_110148_a(SharedMonsterAttributes.field_111266_c);
         if (inst != null && inst.func_111127_a(KB_UUID) != null) {
            inst.func_111124_b(KB_MOD);
         }
      } catch (Throwable e) {
      }

   }
}
