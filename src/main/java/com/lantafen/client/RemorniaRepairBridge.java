/*
 * Lowers a stack's damage by a share of its maximum damage, clamped at zero, through reflective
 * calls on the stack; failures are swallowed.
 */
package com.lantafen.client;

/** Reflection bridge that repairs an item stack by a percentage of its max damage. */
public final class RemorniaRepairBridge {
    private RemorniaRepairBridge() {}

    public static void repairPercent(Object stack, int percent) {
        try {
            if (stack == null) return;
            // At least 1 point is repaired: max damage 250 at 10 percent gives 25, so damage 30
            // drops to 5 and damage 10 clamps to 0; at 0 percent the amount is still 1.
            int max = Math.max(1, getMaxDamage(stack) * percent / 100);
            int newDamage = getItemDamage(stack) - max;
            if (newDamage < 0) newDamage = 0;
            setItemDamage(stack, newDamage);
        } catch (Throwable ignored) {
        }
    }

    private static int getMaxDamage(Object stack) throws Exception {
        return (Integer) stack.getClass().getMethod("func_77958_k").invoke(stack);
    }

    private static int getItemDamage(Object stack) throws Exception {
        return (Integer) stack.getClass().getMethod("func_77952_i").invoke(stack);
    }

    private static void setItemDamage(Object stack, int damage) throws Exception {
        stack.getClass().getMethod("func_77964_b", int.class).invoke(stack, damage);
    }
}
