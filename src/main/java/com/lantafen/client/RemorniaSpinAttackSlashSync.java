/*
 * Every entry point calls RemorniaSpinAttackLogic inside its own catch. onHit and onDefendedHit
 * then call trigger, which broadcasts only when the world's field_72995_K flag reads false. For
 * onHit, the player and target are chosen from the three arguments by whether each one holds a
 * non-null field_70170_p.
 */
package com.lantafen.client;

import java.lang.reflect.Field;

/**
 * Delegates to RemorniaSpinAttackLogic and then broadcasts its own slash. A failure in the delegate
 * never stops that broadcast.
 */
public final class RemorniaSpinAttackSlashSync {

    private RemorniaSpinAttackSlashSync() {
    }

    public static void onHit(Object first, Object second, Object third, String source, boolean server) {
        try {
            RemorniaSpinAttackLogic.onHit(first, second, third, source, server);
        } catch (Throwable ignored) {
        }

        // Example: RemorniaHitEventHooks calls onHit(null, target, player). first is null, so
        // third becomes the player. pickTarget then skips third because it is the player and picks
        // second.
        Object player = pickPlayer(first, second, third);
        Object target = pickTarget(player, first, second, third);
        trigger(player, target);
    }

    public static void onDefendedHit(Object player, Object attacker) {
        try {
            RemorniaSpinAttackLogic.onDefendedHit(player, attacker);
        } catch (Throwable ignored) {
        }
        // trigger runs even when the delegate threw.
        trigger(player, attacker);
    }

    public static void tickDamage(Object player) {
        try {
            RemorniaSpinAttackLogic.tickDamage(player);
        } catch (Throwable ignored) {
        }
    }

    public static void dealSpinDamage(Object player, Object target) {
        try {
            RemorniaSpinAttackLogic.dealSpinDamage(player, target);
        } catch (Throwable ignored) {
        }
    }

    private static Object pickPlayer(Object first, Object second, Object third) {
        if (isEntityWithWorld(first)) return first;
        if (isEntityWithWorld(third)) return third;
        if (isEntityWithWorld(second)) return second;
        // When no argument has a world, first is returned, possibly null, and trigger then does
        // nothing.
        return first;
    }

    private static Object pickTarget(Object player, Object first, Object second, Object third) {
        // Exclusion uses reference comparison, not the sameEntity helper used in
        // RemorniaSpinAttackLogic.
        if (isEntityWithWorld(third) && third != player) return third;
        if (isEntityWithWorld(second) && second != player) return second;
        if (isEntityWithWorld(first) && first != player) return first;
        return null;
    }

    private static boolean isEntityWithWorld(Object object) {
        try {
            if (object == null) return false;
            // An object counts only when some class in its chain declares field_70170_p and that
            // field is non-null. Anything else gives false.
            Object world = field(object, "field_70170_p");
            return world != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Broadcasts the slash only when the player is in a server-side world.
    private static void trigger(Object player, Object target) {
        if (player == null) return;
        try {
            Object world = field(player, "field_70170_p");
            if (world == null) return;
            // getBool uses Field.getBoolean, so a non-boolean field throws here and the broadcast
            // is skipped by the catch.
            if (getBool(world, "field_72995_K")) return;
            RemorniaPacketBridge.broadcastSlash(player, target);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null object throws NullPointerException, so callers either check for null first or catch
     * it.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = findField(object.getClass(), name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static boolean getBool(Object object, String name) throws Exception {
        Field field = findField(object.getClass(), name);
        field.setAccessible(true);
        return field.getBoolean(object);
    }

    /**
     * Searches declared fields from the given type upward, moving on after any lookup failure.
     * Once the search passes Object with no match, it throws NoSuchFieldException.
     */
    private static Field findField(Class<?> type, String name) throws Exception {
        Class<?> cur = type;
        while (cur != null) {
            try {
                return cur.getDeclaredField(name);
            } catch (Throwable ignored) {
                cur = cur.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
