/*
 * Applies damage to an entity on the server only, with no effect on client worlds. When the source
 * is an EntityPlayer, the DamageSource comes from AWAbilityDamageSource.create; otherwise
 * DamageSource.field_76377_j is used. Non-living entities take a single func_70097_a call. For
 * living targets, field_70172_ad is zeroed before the hit so it can land, and then restored. When
 * keepMotion is set, the three saved motion fields are written back so the hit leaves velocity as
 * it was.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class StaffWinterRegularDamageHelper {

    public static void damage(Object source, Object target, float amount, boolean keepMotion) {
        // Null targets and amounts of zero or below do nothing; only positive damage proceeds.
        if (target == null || amount <= 0.0F) {
            return;
        }

        if (!(target instanceof Entity)) {
            return;
        }

        Entity targetEntity = (Entity)target;

        World world = targetEntity.field_70170_p;
        // A null world is not treated as client, so damage still goes ahead in that case.
        if (world != null && world.field_72995_K) {
            return;
        }

        if (!(target instanceof EntityLivingBase)) {
            DamageSource fallbackDamageSource = DamageSource.field_76377_j;

            if (source instanceof EntityPlayer) {
                fallbackDamageSource = AWAbilityDamageSource.create((EntityPlayer)source);
            }

            targetEntity.func_70097_a(fallbackDamageSource, amount);
            return;
        }

        EntityLivingBase living = (EntityLivingBase)target;

        // Snapshot taken before anything changes, so the finally block can restore these values
        // even if func_70097_a throws.
        int savedHurtTime = living.field_70172_ad;
        double savedMotionX = living.field_70159_w;
        double savedMotionY = living.field_70181_x;
        double savedMotionZ = living.field_70179_y;

        try {
            living.field_70172_ad = 0;

            DamageSource damageSource = DamageSource.field_76377_j;

            if (source instanceof EntityPlayer) {
                damageSource = AWAbilityDamageSource.create((EntityPlayer)source);
            }

            living.func_70097_a(damageSource, amount);
        } catch (Throwable ignored) {
            // Covers failures in AWAbilityDamageSource.create as well as in the first hit,
            // retrying once with the generic source.
            try {
                living.func_70097_a(DamageSource.field_76377_j, amount);
            } catch (Throwable ignored2) {
            }
        } finally {
            // Runs on every path, so the zeroed field_70172_ad never outlives this call.
            try {
                living.field_70172_ad = savedHurtTime;
            } catch (Throwable ignored) {
            }

            if (keepMotion) {
                try {
                    living.field_70159_w = savedMotionX;
                    living.field_70181_x = savedMotionY;
                    living.field_70179_y = savedMotionZ;
                } catch (Throwable ignored) {
                }
            }
        }
    }

}
