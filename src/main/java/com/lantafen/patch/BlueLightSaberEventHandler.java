/*
 * Handles Forge living events for players carrying the blue saber. Fall damage is cancelled at
 * three points (the fall, hurt and attack events) when the fall is within 30.5, and each of them
 * resets field_70143_R to zero. While the runtime reports the player blocking, an attack whose
 * source yields a non-living entity other than the player is cancelled and that entity is passed
 * to ProjectileDeflectEffect. Otherwise, attacks whose source text or attacker's held item
 * mentions a light saber are cancelled. Each handler swallows all exceptions, so a failure leaves
 * the event untouched.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Blue light saber: fall damage negation and projectile deflection while blocking.
 */
public class BlueLightSaberEventHandler {

    // ===== Fall damage negation =====

    @SubscribeEvent
    public void onBlueLightSaberFall(LivingFallEvent event) {
        try {
            if (!(event.entityLiving instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasBlueSaber(player)) return;

            // Uses <=, so a distance of exactly 30.5 is still negated; longer falls go through
            // unchanged.
            if (event.distance <= 30.5F) {
                event.setCanceled(true);
                player.field_70143_R = 0.0F;
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onBlueLightSaberFallHurt(LivingHurtEvent event) {
        try {
            if (!(event.entityLiving instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasBlueSaber(player)) return;

            // Only fall damage is touched here; other hurt sources reach the player unchanged even
            // while the saber is held.
            if (!isFallSource(event.source)) return;

            // Negate fall damage for falls up to (and including) 30.5
            if (player.field_70143_R <= 30.5F || event.ammount <= 30.5F) {
                event.setCanceled(true);
                event.ammount = 0.0F;
                player.field_70143_R = 0.0F;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Negates fall damage, deflects projectiles while blocking and cancels light saber hits while blocking.
     */
    @SubscribeEvent
    public void onBlueLightSaberBlocked(LivingAttackEvent event) {
        try {
            if (!(event.entityLiving instanceof EntityPlayer)) return;
            EntityPlayer player = (EntityPlayer) event.entityLiving;

            if (!playerHasBlueSaber(player)) return;

            if (isFallSource(event.source)) {
                // The amount is looked up by field name, ammount first and then amount, and is 0
                // if neither exists, in which case the second test below always passes.
                float amount = getFloatField(event, "ammount", "amount");
                if (player.field_70143_R <= 30.5F || amount <= 30.5F) {
                    event.setCanceled(true);
                    player.field_70143_R = 0.0F;
                    return;
                }
            }

            // Arrow / projectile blocking
            if (!BlueLightSaberBehavior.isBlueSaberBlockingNow(player)) return;

            // Reached only while blocking; the first accessor that yields an Entity supplies the
            // candidate projectile.
            Entity projectile = getProjectileFromSource(event.source);
            // A living direct source, such as a melee attacker, is not treated as a projectile.
            // The saber checks below therefore run for it as well as when no entity was found.
            if (projectile instanceof EntityLivingBase) projectile = null;

            // The player's own entity is excluded, so a source that resolves to the player is
            // never deflected.
            boolean projectileRef = projectile != null && projectile != player;
            if (projectileRef) {
                event.setCanceled(true);
                ProjectileDeflectEffect.deflect(player, projectile);
                markVelocityChanged(projectile);
                return;
            }

            // Falls back to text matching: the source's string form, lower-cased, is searched for
            // four spellings of light saber.
            String ds = String.valueOf(event.source).toLowerCase();
            boolean sourceMentionsSaber = ds.indexOf("lightsaber") >= 0
                || ds.indexOf("light_saber") >= 0
                || ds.indexOf("light saber") >= 0
                || ds.indexOf("bluelightsaber") >= 0;

            boolean attackerHoldingSaber = false;
            // The attacker is looked up only when the source text has no match; a non-player
            // attacker or an empty func_71045_bC stack leaves the flag false.
            if (!sourceMentionsSaber) {
                try {
                    Object attacker = event.source.getClass().getMethod("func_76346_g").invoke(event.source);
                    if (attacker instanceof EntityPlayer) {
                        ItemStack held = ((EntityPlayer) attacker).func_71045_bC();
                        if (held != null) {
                            String item = String.valueOf(held.func_77973_b()).toLowerCase();
                            attackerHoldingSaber = item.indexOf("lightsaber") >= 0
                                || item.indexOf("light_saber") >= 0
                                || item.indexOf("light saber") >= 0
                                || item.indexOf("bluelightsaber") >= 0;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // Either signal cancels the hit while blocking, and an attack that matches neither
            // proceeds normally.
            if (sourceMentionsSaber || attackerHoldingSaber) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries three checks in order: the source's text containing "fall" as a substring, then
     * func_76355_l returning exactly "fall", then getDamageType returning exactly "fall"; a failed
     * lookup simply moves on to the next check.
     */
    private static boolean isFallSource(DamageSource src) {
        if (src == null) return false;

        try {
            String ds = String.valueOf(src).toLowerCase();
            if (ds.indexOf("fall") >= 0) return true;
        } catch (Throwable ignored) {
        }

        try {
            String type = String.valueOf(src.getClass().getMethod("func_76355_l").invoke(src));
            if ("fall".equals(type)) return true;
        } catch (Throwable ignored) {
        }

        try {
            String type = String.valueOf(src.getClass().getMethod("getDamageType").invoke(src));
            if ("fall".equals(type)) return true;
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Returns 0 when neither public field can be read, including when obj is null.
     */
    private static float getFloatField(Object obj, String primary, String secondary) {
        try {
            return obj.getClass().getField(primary).getFloat(obj);
        } catch (Throwable ignored) {
        }
        try {
            return obj.getClass().getField(secondary).getFloat(obj);
        } catch (Throwable ignored) {
        }
        return 0.0F;
    }

    /**
     * Sets field_70133_I directly, then sets a field named velocityChanged by reflection, which is
     * looked up only among the fields declared on the projectile's own class; a failure in either
     * step is ignored.
     */
    private static void markVelocityChanged(Entity projectile) {
        if (projectile == null) return;
        try {
            projectile.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        try {
            Field f = projectile.getClass().getDeclaredField("velocityChanged");
            f.setAccessible(true);
            f.setBoolean(projectile, true);
        } catch (Throwable ignored) {
        }
    }

    private static Entity getProjectileFromSource(DamageSource src) {
        if (src == null) return null;

        // Returns the first entity found, trying the obfuscated and deobfuscated accessor names
        String[] methods = new String[]{"func_76364_f", "func_76346_g", "getSourceOfDamage", "getEntity"};
        for (String m : methods) {
            try {
                Object o = src.getClass().getMethod(m).invoke(src);
                // A null or non-entity result does not end the search; the next name is tried.
                if (o instanceof Entity) {
                    return (Entity) o;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Checks the stack from func_71045_bC, then from func_70694_bm, then the currentItem index
     * into mainInventory; the first two return early only on a match, and the inventory result is
     * returned as it is.
     */
    private static boolean playerHasBlueSaber(EntityPlayer player) {
        if (player == null) return false;
        try {
            if (BlueLightSaberBehavior.isBlueLightSaberItem(player.func_71045_bC())) return true;
        } catch (Throwable ignored) {
        }
        try {
            if (BlueLightSaberBehavior.isBlueLightSaberItem(player.func_70694_bm())) return true;
        } catch (Throwable ignored) {
        }
        try {
            Object inv = player.getClass().getField("field_71071_by").get(player);
            if (inv == null) return false;

            int slot = -1;
            Object main = null;
            try {
                Field f = inv.getClass().getField("currentItem");
                slot = f.getInt(inv);
            } catch (Throwable ignored) {
            }
            try {
                Field f = inv.getClass().getField("mainInventory");
                main = f.get(inv);
            } catch (Throwable ignored) {
            }

            // slot stays -1 and main stays null when their fields cannot be read, which skips the
            // lookup, as does an index past the array's end.
            if (slot >= 0 && main instanceof Object[]) {
                Object[] arr = (Object[]) main;
                if (slot >= 0 && slot < arr.length) {
                    return BlueLightSaberBehavior.isBlueLightSaberItem(arr[slot]);
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
