/*
 * Removes every active negative potion effect from an entity. It walks Potion.field_76425_a and,
 * for each potion that isBadEffectCompat marks negative and func_70644_a reports active, calls
 * func_82170_o with that potion's field_76415_H id.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;

public class EdgeOfNightPotionImmunity {

    public static void clearNegativeEffects(EntityLivingBase t) {

        if (t == null)
            return;

        Potion[] pots = Potion.field_76425_a;
        if (pots == null)
            return;

        for (int i = 0; i < pots.length; i++) {

            Potion p = pots[i];
            if (p == null || !isBadEffectCompat(p))
                continue;

            if (t.func_70644_a(p))
                t.func_82170_o(p.field_76415_H);

        }

    }

    /**
     * Tries three lookups in order: the method func_76398_f, then the field field_76418_K, then
     * the field isBadEffect. It returns the first result it gets, and if all three fail the potion
     * counts as not negative and is left in place.
     */
    private static boolean isBadEffectCompat(Potion p) {

        try {

            Object v = Potion.class.getMethod("func_76398_f").invoke(p);
            if (v instanceof Boolean)
                return ((Boolean) v).booleanValue();

        } catch (Throwable ignored) {
        }

        try {

            Field f = Potion.class.getDeclaredField("field_76418_K");
            f.setAccessible(true);
            return f.getBoolean(p);

        } catch (Throwable ignored) {
        }

        try {

            Field f = Potion.class.getDeclaredField("isBadEffect");
            f.setAccessible(true);
            return f.getBoolean(p);

        } catch (Throwable ignored) {
        }

        return false;

    }

}
