/*
 * Adds a potion effect with the given id, duration in ticks and amplifier to an entity, swallowing
 * any failure, including one from a null entity.
 */
package com.lantafen.patch;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.PotionEffect;

public final class PotionEffectModule {
    private PotionEffectModule() {
    }

    public static void apply(EntityLivingBase entity, int potionId, int durationTicks, int amplifier) {
        try {
            entity.func_70690_d(new PotionEffect(potionId, durationTicks, amplifier));
        } catch (Throwable ignored) {
        }
    }
}
