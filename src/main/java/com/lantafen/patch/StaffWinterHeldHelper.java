/*
 * Runs the held effects of StaffOfWinterBehavior through reflection and takes plain Objects. It
 * first calls frostWalk statically with the world and player. It then calls detectLeftClickAir
 * with the stack and player only when StaffWinterIceLockHelper.isFrozen returns false. Any
 * failure, such as a missing class or method, silently stops the sequence at that step.
 */
package com.lantafen.patch;

import java.lang.reflect.Method;

public final class StaffWinterHeldHelper {

    private StaffWinterHeldHelper() {
    }

    public static void held(Object stack, Object world, Object player) {
        try {
            Class<?> weapon = Class.forName("com.lantafen.patch.StaffOfWinterBehavior");
            Class<?> worldClass = Class.forName("net.minecraft.world.World");
            Class<?> playerClass = Class.forName("net.minecraft.entity.player.EntityPlayer");
            Method frostWalk = weapon.getDeclaredMethod("frostWalk", worldClass, playerClass);
            frostWalk.setAccessible(true);
            frostWalk.invoke(null, world, player);
            Class<?> frozenHelper = Class.forName("com.lantafen.patch.StaffWinterIceLockHelper");
            // A null result makes the unboxing below throw, and the catch then skips the
            // left-click check.
            Boolean frozen = (Boolean) frozenHelper.getMethod("isFrozen", playerClass).invoke(null, player);
            if (!frozen.booleanValue()) {
                Class<?> itemStack = Class.forName("net.minecraft.item.ItemStack");
                Method leftAir = weapon.getDeclaredMethod("detectLeftClickAir", itemStack, playerClass);
                leftAir.setAccessible(true);
                leftAir.invoke(null, stack, player);
            }
        } catch (Throwable ignored) {
        }
    }
}
