/*
 * Deals a follow-up hit of half a computed weapon damage, working only through reflection on plain
 * Objects. damageHalfCurrent plays the crit effects and gets the damage from currentDamage. It
 * then saves the target's hurt-resistance and motion fields, zeroes the resistance and applies the
 * hit from a player damage source. Finally it writes back the resistance and the saved motion.
 * Each method or field is tried under two names, and the field helpers walk the class chain and
 * return defaults when nothing is found.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class BerserkerFixHelper {
   private BerserkerFixHelper() {
   }

   /**
    * A null player or target does nothing. A null stack makes the item lookup in currentDamage
    * fail, so the item's own damage is not read.
    */
   public static void damageHalfCurrent(Object player, Object target, Object stack, float minimumDamage) {
      if (player != null && target != null) {
         showCritEffects(player, target);
         float current = currentDamage(player, target, stack, minimumDamage);
         // Example: minimumDamage 0 and item damage 7 give max(8, 7) = 8; an enchantment bonus of
         // 2 raises it to 10, so the hit is 5.
         float half = current * 0.5F;
         // A zero or negative result skips the hit, leaving only the crit effects.
         if (half <= 0.0F) {
            return;
         }

         // Clear hurt resistance so the extra hit lands, then restore it and the target's motion
         int oldResistance = getInt(target, "field_70172_ad", "hurtResistantTime", 0);
         double mx = getDouble(target, "field_70159_w", "motionX", 0.0);
         double my = getDouble(target, "field_70181_x", "motionY", 0.0);
         double mz = getDouble(target, "field_70179_y", "motionZ", 0.0);
         setInt(target, "field_70172_ad", "hurtResistantTime", 0);
         setInt(target, "hurtResistantTime", "field_70172_ad", 0);

         try {
            invokeDamage(target, playerDamageSource(player), half);
         } catch (Throwable e) {
         }

         // The resistance afterwards is the largest of 10, the old value and whatever the hit
         // left; for example, old 0 and 20 after the hit give 20.
         int newResistance = Math.max(10, Math.max(oldResistance, getInt(target, "field_70172_ad", "hurtResistantTime", 0)));
         setInt(target, "field_70172_ad", "hurtResistantTime", newResistance);
         setInt(target, "hurtResistantTime", "field_70172_ad", newResistance);
         // Writing the saved motion back means the extra hit adds no change to the target's
         // motion.
         setDouble(target, "field_70159_w", "motionX", mx);
         setDouble(target, "field_70181_x", "motionY", my);
         setDouble(target, "field_70179_y", "motionZ", mz);
      }
   }

   /**
    * Tries four method names, each with an Entity argument. These are separate attempts rather
    * than a chain, so every one that exists gets called.
    */
   private static void showCritEffects(Object player, Object target) {
      try {
         player.getClass().getMethod("func_71009_b", Class.forName("net.minecraft.entity.Entity")).invoke(player, target);
      } catch (Throwable e) {
      }

      try {
         player.getClass().getMethod("func_71047_c", Class.forName("net.minecraft.entity.Entity")).invoke(player, target);
      } catch (Throwable e) {
      }

      try {
         player.getClass().getMethod("onCriticalHit", Class.forName("net.minecraft.entity.Entity")).invoke(player, target);
      } catch (Throwable e) {
      }

      try {
         player.getClass().getMethod("onEnchantmentCritical", Class.forName("net.minecraft.entity.Entity")).invoke(player, target);
      } catch (Throwable e) {
      }

   }

   /**
    * Tries func_70097_a, then attackEntityFrom. If both fail, the second exception reaches the
    * caller, and damageHalfCurrent ignores it.
    */
   private static void invokeDamage(Object target, Object source, float damage) throws Exception {
      Class dsClass = Class.forName("net.minecraft.util.DamageSource");

      try {
         target.getClass().getMethod("func_70097_a", dsClass, Float.TYPE).invoke(target, source, damage);
      } catch (Throwable e) {
         target.getClass().getMethod("attackEntityFrom", dsClass, Float.TYPE).invoke(target, source, damage);
      }

   }

   /**
    * Starts from fallback, or 8.0 when fallback is not positive. It raises that to the item's
    * damage field if the field is larger, then adds the enchantment bonus for the target's
    * creature attribute.
    */
   private static float currentDamage(Object player, Object target, Object stack, float fallback) {
      float damage = fallback > 0.0F ? fallback : 8.0F;

      try {
         Object item = call(stack, "func_77973_b", "getItem");
         // Uses the first of the three names found anywhere in the item's class chain; a value
         // that is not a Number leaves damage unchanged.
         Object raw = getFieldValueAny(item, "field_150934_a", "weaponDamage", "damageVsEntity");
         if (raw instanceof Number) {
            damage = Math.max(damage, ((Number)raw).floatValue());
         }
      } catch (Throwable e) {
      }

      try {
         Class enchClass = Class.forName("net.minecraft.enchantment.EnchantmentHelper");
         Method m = null;

         try {
            // If func_152377_a is missing, m stays null and no bonus is added.
            m = enchClass.getMethod("func_152377_a", Class.forName("net.minecraft.item.ItemStack"), Class.forName("net.minecraft.entity.EnumCreatureAttribute"));
         } catch (Throwable e) {
         }

         Object attr = call(target, "func_70668_bt", "getCreatureAttribute");
         if (m != null) {
            Object bonus = m.invoke((Object)null, stack, attr);
            if (bonus instanceof Number) {
               damage += ((Number)bonus).floatValue();
            }
         }
      } catch (Throwable e) {
      }

      return damage;
   }

   /**
    * Builds the source through func_76365_a, falling back to causePlayerDamage.
    */
   private static Object playerDamageSource(Object player) throws Exception {
      Class dsClass = Class.forName("net.minecraft.util.DamageSource");
      Class playerClass = Class.forName("net.minecraft.entity.player.EntityPlayer");

      try {
         return dsClass.getMethod("func_76365_a", playerClass).invoke((Object)null, player);
      } catch (Throwable e) {
         return dsClass.getMethod("causePlayerDamage", playerClass).invoke((Object)null, player);
      }
   }

   /**
    * Calls a public no-argument method by either of two names; a null object fails both lookups
    * and throws.
    */
   private static Object call(Object object, String srgName, String mcpName) throws Exception {
      try {
         return object.getClass().getMethod(srgName).invoke(object);
      } catch (Throwable e) {
         return object.getClass().getMethod(mcpName).invoke(object);
      }
   }

   /**
    * Walks from the runtime class up through its superclasses, trying every name on each class,
    * and returns the first value it can read. Returns null when nothing is found or object is
    * null.
    */
   private static Object getFieldValueAny(Object object, String... names) {
      if (object == null) {
         return null;
      } else {
         for(Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            String[] candidates = names;
            int count = names.length;

            for(int i = 0; i < count; ++i) {
               String name = candidates[i];

               try {
                  Field f = c.getDeclaredField(name);
                  f.setAccessible(true);
                  return f.get(object);
               } catch (Throwable e) {
               }
            }
         }

         return null;
      }
   }

   /**
    * Returns the Field itself, searching the nearest class first and trying srgName before mcpName
    * on each class. A null object throws, and the get and set helpers catch that.
    */
   private static Field findField(Object object, String srgName, String mcpName) {
      for(Class c = object.getClass(); c != null; c = c.getSuperclass()) {
         String[] candidates = new String[]{srgName, mcpName};
         int count = candidates.length;

         for(int i = 0; i < count; ++i) {
            String name = candidates[i];

            try {
               Field f = c.getDeclaredField(name);
               f.setAccessible(true);
               return f;
            } catch (Throwable e) {
            }
         }
      }

      return null;
   }

   /**
    * Returns fallback when the field is missing or cannot be read as an int.
    */
   private static int getInt(Object object, String srgName, String mcpName, int fallback) {
      try {
         Field f = findField(object, srgName, mcpName);
         return f == null ? fallback : f.getInt(object);
      } catch (Throwable e) {
         return fallback;
      }
   }

   /**
    * A missing field or a failed write is skipped without notice.
    */
   private static void setInt(Object object, String srgName, String mcpName, int value) {
      try {
         Field f = findField(object, srgName, mcpName);
         if (f != null) {
            f.setInt(object, value);
         }
      } catch (Throwable e) {
      }

   }

   private static double getDouble(Object object, String srgName, String mcpName, double fallback) {
      try {
         Field f = findField(object, srgName, mcpName);
         return f == null ? fallback : f.getDouble(object);
      } catch (Throwable e) {
         return fallback;
      }
   }

   private static void setDouble(Object object, String srgName, String mcpName, double value) {
      try {
         Field f = findField(object, srgName, mcpName);
         if (f != null) {
            f.setDouble(object, value);
         }
      } catch (Throwable e) {
      }

   }
}
