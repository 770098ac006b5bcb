package com.lantafen.patch;

import com.lantafen.client.RemorniaAnimationHooks;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * Works only through reflection, so stacks arrive as Object and any missing method counts as no
 * match.
 */
public class RemorniaChestFixHelper {

    /**
     * Should the chest stack be skipped from normal cleanup because it is a Remornia item
     * or because its item's attribute modifiers include attack damage?
     */
    public static boolean shouldSkipChestCleanup(Object chestStackObj) {
        // A null stack or any failure answers false, so cleanup goes ahead.
        if (chestStackObj == null) return false;
        try {
            // 1) Name-based check (fast)
            // If this chest stack appears to be a Remornia chest, skip cleanup completely.
            if (isRemorniaStack(chestStackObj)) return true;

            // 2) Attribute-based check: if modifier entries mention attack damage, skip
            Object item = call0(chestStackObj, "func_77973_b"); // ItemStack.getItem()
            if (item == null) return false;
            Object attrMap = null;
            try { attrMap = call0(item, "func_111205_h"); } catch (Throwable ignored) {} // Item.getItemAttributeModifiers()
            if (attrMap == null) return false;

            // get entry set if available
            Collection<?> entries = null;
            try {
                // Plain maps give their entrySet. Anything else needs a public entries() method;
                // otherwise there are no entries and the answer is false.
                if (attrMap instanceof Map) {
                    entries = ((Map<?,?>) attrMap).entrySet();
                } else {
                    // Try Multimap.entries()
                    try {
                        entries = (Collection<?>) attrMap.getClass().getMethod("entries").invoke(attrMap);
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
            if (entries == null) return false;

            // iterate entries and test their string form
            for (Object entry : entries) {
                // Each entry is matched on its lowercased toString. A single entry containing
                // "attackdamage" or "generic.attack" skips cleanup.
                String keyStr = String.valueOf(entry).toLowerCase();
                if (keyStr.indexOf("attackdamage") >= 0 || keyStr.indexOf("generic.attack") >= 0) {
                    return true;
                }
            }

            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tries three name sources in turn: the item's toString, func_77658_a, then
     * getUnlocalizedName. Any of them containing "remornia" in lowercase is a match.
     */
    private static boolean isRemorniaStack(Object chestStackObj) {
        try {
            Object item = call0(chestStackObj, "func_77973_b"); // ItemStack.getItem()
            if (item == null) return false;
            // quick name check via toString
            String nm = String.valueOf(item).toLowerCase();
            if (nm.indexOf("remornia") >= 0) return true;
            // try method that returns item name
            try {
                Object maybeName = item.getClass().getMethod("func_77658_a").invoke(item);
                if (String.valueOf(maybeName).toLowerCase().indexOf("remornia") >= 0) return true;
            } catch (Throwable ignored) {}
            // try item.getUnlocalizedName if present
            try {
                Object m = item.getClass().getMethod("getUnlocalizedName").invoke(item);
                if (String.valueOf(m).toLowerCase().indexOf("remornia") >= 0) return true;
            } catch (Throwable ignored) {}
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Calls public no-arg methods only, and throws if the method is absent or obj is null.
     */
    private static Object call0(Object obj, String methodName) throws Exception {
        Class<?> cls = obj.getClass();
        Method m = cls.getMethod(methodName);
        return m.invoke(obj);
    }

    // helper around RemorniaAnimationHooks.spawnChestTrail
    public static void spawnChestTrailLower(Object player, Object chestStack, double x, double y, double z, float width, float forward) {
        // lower the trail by 2 blocks
        RemorniaAnimationHooks.spawnChestTrail(player, chestStack, x, y - 2.0, z, width, forward);
    }
}
