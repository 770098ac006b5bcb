/*
 * Supplies a projectile's damage source and damage amount: a new DamageSource on each call, and
 * half the sum of the held item's sword damage field and the bonus EnchantmentHelper reports for
 * the stack and a value read from the shooter.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;

import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.DamageSource;

public class LindwormProjectileDamage {
    public static DamageSource lindwormProjectileSource() {
        return new DamageSource("penetratingShadowProjectile");
    }

    /**
     * Each part falls back to 0 on failure: a null stack, or an item that is not an ItemSword
     * (getFloat then throws), leaves only the bonus; base 7 and bonus 1 give 4.
     */
    public static float currentHalfAttackDamage(ItemStack stack, EntityLivingBase shooter) {
        float base = 0.0F;
        try {
            if (stack != null && stack.func_77973_b() != null) {
                Field f = ItemSword.class.getDeclaredField("field_150934_a");
                f.setAccessible(true);
                base = f.getFloat(stack.func_77973_b());
            }
        } catch (Throwable ignored) {}

        float ench = 0.0F;
        try {
            if (stack != null && shooter != null) {
                ench = EnchantmentHelper.func_152377_a(stack, shooter.func_70668_bt());
            }
        } catch (Throwable ignored) {}

        return (base + ench) * 0.5F;
    }
}
