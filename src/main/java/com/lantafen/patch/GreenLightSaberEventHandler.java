/*
 * Forge event handlers that protect a player holding the green light saber. The fall event cancels
 * falls of at most 30.5, and the hurt and attack events cancel fall damage when either the fall
 * distance or the amount is at most 30.5. While the player is blocking, the attack handler cancels
 * hits from a non-living source entity and deflects that entity. Otherwise it cancels hits whose
 * source, or whose attacker's held item, names a light saber. Every handler swallows exceptions.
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

public class GreenLightSaberEventHandler {

    @SubscribeEvent
    public void onGreenLightSaberFall(LivingFallEvent e) {
        try {
            if (!(e.entityLiving instanceof EntityPlayer)) {
                return;
            }
            EntityPlayer p = (EntityPlayer) e.entityLiving;
            if (!playerHasGreenSaber(p)) {
                return;
            }
            // A fall of exactly 30.5 is still cancelled, and longer falls go on to normal
            // handling.
            if (e.distance <= 30.5F) {
                e.setCanceled(true);
                p.field_70143_R = 0.0F;
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onGreenLightSaberFallHurt(LivingHurtEvent e) {
        try {
            if (!(e.entityLiving instanceof EntityPlayer)) {
                return;
            }
            EntityPlayer p = (EntityPlayer) e.entityLiving;
            if (!playerHasGreenSaber(p)) {
                return;
            }
            if (!isFallSource(e.source)) {
                return;
            }
            float fd = p.field_70143_R;
            float dmg = e.ammount;
            // Either condition is enough. A fall distance of 40 with 20 damage is cancelled, while
            // 40 with 37 damage passes through.
            if (fd <= 30.5F || dmg <= 30.5F) {
                e.setCanceled(true);
                e.ammount = 0.0F;
                p.field_70143_R = 0.0F;
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onGreenLightSaberBlocked(LivingAttackEvent event) {
        try {
            if (!(event.entityLiving instanceof EntityPlayer)) {
                return;
            }
            EntityPlayer player = (EntityPlayer) event.entityLiving;
            if (!playerHasGreenSaber(player)) {
                return;
            }
            if (isFallSource(event.source)) {
                float fallDistance = player.field_70143_R;
                // If neither public field can be read, the amount comes back 0. That is at most
                // 30.5, so any fall attack here is cancelled.
                float amount = getFloatField(event, "ammount", "amount");
                if (fallDistance <= 30.5F || amount <= 30.5F) {
                    event.setCanceled(true);
                    player.field_70143_R = 0.0F;
                    return;
                }
            }
            if (!GreenLightSaberBehavior.isGreenSaberBlockingNow(player)) {
                return;
            }
            // Only the first entity that getProjectileFromSource returns is used. A living one is
            // dropped rather than replaced by a later lookup, and the hit then goes on to the
            // saber name check.
            Entity projectile = getProjectileFromSource(event.source);
            if (projectile instanceof EntityLivingBase) {
                projectile = null;
            }
            // The attack is cancelled before the deflect, so it does no damage, and the velocity
            // flag is set afterwards.
            if (projectile != null && projectile != player) {
                event.setCanceled(true);
                ProjectileDeflectEffect.deflect(player, projectile);
                markVelocityChanged(projectile);
                return;
            }
            // No deflected entity: hits are also cancelled when the damage source, or the attacker's
            // held item name, mentions a light saber.
            String source = String.valueOf(event.source).toLowerCase();
            boolean isSaber = source.indexOf("lightsaber") >= 0
                    || source.indexOf("light_saber") >= 0
                    || source.indexOf("light saber") >= 0
                    || source.indexOf("greenlightsaber") >= 0;
            if (!isSaber) {
                try {
                    // The attacker is fetched reflectively. If it is not a player, holds nothing,
                    // or the call throws, isSaber stays false and the hit goes through.
                    Object attacker = event.source.getClass().getMethod("func_76346_g")
                            .invoke(event.source);
                    if (attacker instanceof EntityPlayer) {
                        ItemStack held = ((EntityPlayer) attacker).func_71045_bC();
                        if (held != null) {
                            String heldName = String.valueOf(held.func_77973_b()).toLowerCase();
                            isSaber = heldName.indexOf("lightsaber") >= 0
                                    || heldName.indexOf("light_saber") >= 0
                                    || heldName.indexOf("light saber") >= 0
                                    || heldName.indexOf("greenlightsaber") >= 0;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            if (isSaber) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Three tests run in order, and the first that succeeds wins. The first test accepts "fall"
     * anywhere in the string form, which is broader than the two later tests needing a method
     * result equal to "fall".
     */
    private static boolean isFallSource(DamageSource src) {
        if (src == null) {
            return false;
        }
        try {
            if (String.valueOf(src).toLowerCase().indexOf("fall") >= 0) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            if ("fall".equals(String.valueOf(src.getClass().getMethod("func_76355_l").invoke(src)))) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            return "fall".equals(String.valueOf(src.getClass().getMethod("getDamageType").invoke(src)));
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Only public fields that getField can find are read, first under the first name and then
     * under the second. Returns 0 when both fail.
     */
    private static float getFloatField(Object target, String srgNameCandidate, String deobfFallback) {
        try {
            Field field = target.getClass().getField(srgNameCandidate);
            return field.getFloat(target);
        } catch (Throwable ignored) {
            try {
                Field field = target.getClass().getField(deobfFallback);
                return field.getFloat(target);
            } catch (Throwable ignored2) {
                return 0.0F;
            }
        }
    }

    /**
     * getDeclaredField searches only the entity's own class. The reflective step therefore
     * succeeds only when that exact class declares velocityChanged.
     */
    private static void markVelocityChanged(Entity entity) {
        if (entity == null) {
            return;
        }
        try {
            entity.field_70133_I = true;
        } catch (Throwable ignored) {
        }
        try {
            Field field = entity.getClass().getDeclaredField("velocityChanged");
            field.setAccessible(true);
            field.setBoolean(entity, true);
        } catch (Throwable ignored) {
        }
    }

    private static Entity getProjectileFromSource(DamageSource src) {
        if (src == null) {
            return null;
        }
        // Tried in order, and the first call that returns an Entity decides. Calls that throw or
        // return a non-entity are skipped.
        String[] methodNames = {"func_76364_f", "func_76346_g", "getSourceOfDamage", "getEntity"};
        for (int i = 0; i < methodNames.length; i++) {
            try {
                Object obj = src.getClass().getMethod(methodNames[i]).invoke(src);
                if (obj instanceof Entity) {
                    return (Entity) obj;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Checks two held-item lookups, then the main inventory array at the current slot, both read
     * reflectively. A null inventory, a non-array, an out-of-range slot or any failure means
     * false.
     */
    private static boolean playerHasGreenSaber(EntityPlayer p) {
        if (p == null) {
            return false;
        }
        try {
            if (GreenLightSaberBehavior.isGreenLightSaberItem(p.func_71045_bC())) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (GreenLightSaberBehavior.isGreenLightSaberItem(p.func_70694_bm())) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Object inv = p.getClass().getField("field_71071_by").get(p);
            if (inv == null) {
                return false;
            }
            try {
                int slot = inv.getClass().getField("currentItem").getInt(inv);
                Object stacks = inv.getClass().getField("mainInventory").get(inv);
                if (!(stacks instanceof Object[])) {
                    return false;
                }
                Object[] arr = (Object[]) stacks;
                if (slot < 0 || slot >= arr.length) {
                    return false;
                }
                return GreenLightSaberBehavior.isGreenLightSaberItem(arr[slot]);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
