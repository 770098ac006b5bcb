/*
 * Decides whether a block object stops a projectile, defaulting to true. It joins the class name,
 * toString and two name methods into one lowercase text, and returns false when that text contains
 * a word such as air, water or vine. It then tests the text of func_149688_o's result the same
 * way. If that passes, it returns that material's func_76220_a result when the result is a
 * Boolean. A failed material lookup ends in true.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;

public final class StaffWinterCompat {

    public static boolean isProjectileBlocking(Object block) {
        if (block == null) return false;
        // Each piece is added in its own try, so one failing call does not lose the others.
        String combined = "";
        try { combined += " " + block.getClass().getName(); } catch (Throwable ignored) {}
        try { combined += " " + block; } catch (Throwable ignored) {}
        try {
            Method m = block.getClass().getMethod("func_149739_a");
            combined += " " + String.valueOf(m.invoke(block));
        } catch (Throwable ignored) {}
        try {
            Method m = block.getClass().getMethod("getUnlocalizedName");
            combined += " " + String.valueOf(m.invoke(block));
        } catch (Throwable ignored) {}
        String t = combined.toLowerCase();
        if (t.contains("air") || t.contains("water") || t.contains("lava") || t.contains("vine")
                || t.contains("tallgrass") || t.contains("doubleplant") || t.contains("reeds")
                || t.contains("flowing") || t.contains("liquid")) {
            return false;
        }
        try {
            Method m = block.getClass().getMethod("func_149688_o");
            Object material = m.invoke(block);
            String mat = String.valueOf(material).toLowerCase();
            if (mat.contains("water") || mat.contains("lava") || mat.contains("plants") || mat.contains("vine") || mat.contains("air") || mat.contains("liquid")) {
                return false;
            }
            try {
                Method solid = material.getClass().getMethod("func_76220_a");
                Object o = solid.invoke(material);
                // A non-Boolean result, null included, counts as blocking.
                return !(o instanceof Boolean) || ((Boolean) o).booleanValue();
            } catch (Throwable ignored) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return true;
    }
}
