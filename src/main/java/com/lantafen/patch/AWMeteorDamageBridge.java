/*
 * Reads the meteor damage through a private static method reached by reflection, falling back to
 * 15.0F when the call fails or returns a non-number.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;

public final class AWMeteorDamageBridge {
    private AWMeteorDamageBridge() {
    }

    public static float getMeteorDamage(Object source) {
        try {
            final Method method = AWAbilityDamageHooks.class
                    .getDeclaredMethod("lookupMeteorDamage", Object.class);
            method.setAccessible(true);
            final Object value = method.invoke(null, source);
            return value instanceof Number ? ((Number) value).floatValue() : 15.0F;
        } catch (Throwable t) {
            return 15.0F;
        }
    }
}
