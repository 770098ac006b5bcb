/*
 * Spawns red dust trails for players carrying Remornia. RemorniaOrbitRenderer's world render hook
 * drives it with the frame's partialTicks. spawnTrails acts on every second call and scans the
 * client world's players. For each player holding a Remornia or wearing one, as hasRemorniaChest
 * decides, it computes an interpolated position and body yaw. A held item gets a jittered vertical
 * column from spawnRedDustColumn, and a worn one is passed to RemorniaChestFixHelper. Lookups walk
 * the class hierarchy and reach private members, and failures skip the step or player they affect.
 */
package com.lantafen.client;

import com.lantafen.patch.RemorniaChestFixHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/** Small particle trail applied to Remornia item and chest while they are worn/held. */
public class RemorniaTrailHooks {
    /**
     * Counts calls across frames; the counter is static and is not reset.
     */
    private static int counter = 0;

    public static void spawnTrails(float partialTicks) {
        try {
            counter++;
            // Odd counts return early, halving the spawn rate: calls 1 and 3 do nothing, while
            // calls 2 and 4 spawn.
            if ((counter & 1) != 0) return;

            Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            if (minecraft == null) return;
            Object world = getField(minecraft, "field_71441_e");
            Object localPlayer = null;
            // The local player is read on its own so that failing to read it does not stop trails
            // for other players; it then stays null and no player gets the offset.
            try { localPlayer = getField(minecraft, "field_71439_g"); } catch (Throwable ignored) {}
            if (world == null) return;

            Object players = getField(world, "field_73010_i");
            if (!(players instanceof List)) return;

            for (Object player : (List<?>) players) {
                if (player == null) continue;
                boolean hasItem = hasRemorniaHeld(player);
                boolean hasChest = hasRemorniaChest(player);
                if (!hasItem && !hasChest) continue;

                double x = interp(getDoubleField(player, "field_70142_S"), getDoubleField(player, "field_70165_t"), partialTicks);
                double y = interp(getDoubleField(player, "field_70137_T"), getDoubleField(player, "field_70163_u"), partialTicks);
                double z = interp(getDoubleField(player, "field_70136_U"), getDoubleField(player, "field_70161_v"), partialTicks);
                float bodyYaw = getBodyYaw(player, partialTicks);

                if (hasItem) {
                    // The held-item trail is shifted down 2.0 for the local player only; other
                    // players use their position as is.
                    double yOffset = player == localPlayer ? -2.0D : 0.0D;
                    spawnRedDustColumn(world, x, y + yOffset, z, 0.0D, 0.0D);
                }
                if (hasChest) {
                    try {
                        // A chest trail failure is caught per player so the loop goes on to the
                        // remaining players.
                        RemorniaChestFixHelper.spawnChestTrailLower(world, player, x, y, z, partialTicks, bodyYaw);
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void spawnRedDustColumn(Object world, double x, double y, double z, double yawX, double yawZ) {
        try {
            // Five particles stacked 0.32 apart from 0.35 above y (0.35, 0.67, 0.99, 1.31, 1.63),
            // each shifted by up to ±0.175 on x and z.
            for (int i = 0; i < 5; i++) {
                double jitterX = (Math.random() - 0.5D) * 0.35D;
                double jitterZ = (Math.random() - 0.5D) * 0.35D;
                double particleY = y + 0.35D + (i * 0.32D);
                spawn(world, "reddust", x + yawX + jitterX, particleY, z + yawZ + jitterZ, 0.85D, 0.0D, 0.0D);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void spawn(Object world, String particle, double x, double y, double z, double mx, double my, double mz) {
        try {
            // Resolved again on every call through findMethod, which walks superclasses.
            Method m = findMethod(world.getClass(), "func_72869_a", String.class, double.class, double.class, double.class, double.class, double.class, double.class);
            m.setAccessible(true);
            m.invoke(world, particle, x, y, z, mx, my, mz);
        } catch (Throwable ignored) {
        }
    }


    private static boolean hasRemorniaHeld(Object player) {
        try { return isRemornia(invokeMethod(player, "func_71045_bC")); } catch (Throwable ignored) { return false; }
    }

    private static boolean hasRemorniaChest(Object player) {
        // Three checks run in order: the RemorniaAnimationHooks test, then slot index 3 through
        // func_71124_b, then every entry of the inventory's field_70460_b array. The first check
        // that returns without throwing decides the result, so a plain false from an earlier check
        // ends the search.
        try { return RemorniaAnimationHooks.hasRemorniaChestPublic(player); } catch (Throwable ignored) {}
        try { return isRemornia(invokeMethod(player, "func_71124_b", new Class[]{int.class}, new Object[]{3})); } catch (Throwable ignored) {}
        try {
            Object inv = getField(player, "field_71071_by");
            Object armor = getField(inv, "field_70460_b");
            if (armor instanceof Object[]) {
                for (Object s : (Object[]) armor) {
                    if (isRemornia(s)) return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    private static boolean isRemornia(Object stack) {
        if (stack == null) return false;
        try {
            Object item = invokeMethod(stack, "func_77973_b");
            // A null name becomes the text "null" and a null item throws inside the try, so both
            // yield false; Locale.ROOT keeps the lowercase match independent of the default
            // locale.
            String unlocalized = String.valueOf(invokeMethod(item, "func_77658_a")).toLowerCase(Locale.ROOT);
            return unlocalized.contains("remornia");
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Uses the same field pairs as RemorniaOrbitRenderer, but when both fail it returns yaw 0
     * instead of throwing.
     */
    private static float getBodyYaw(Object player, float partialTicks) {
        try {
            return interpFloat(getFloatField(player, "field_70760_ar"), getFloatField(player, "field_70761_aq"), partialTicks);
        } catch (Throwable ignored) {}
        try {
            return interpFloat(getFloatField(player, "field_70126_B"), getFloatField(player, "field_70177_z"), partialTicks);
        } catch (Throwable ignored) {}
        return 0.0F;
    }

    private static double interp(double prev, double now, float partialTicks) { return prev + (now - prev) * partialTicks; }
    private static float interpFloat(float prev, float now, float partialTicks) { return prev + (now - prev) * partialTicks; }

    /**
     * Field.getDouble and getFloat widen smaller primitive types and throw for non-numeric fields,
     * which callers catch.
     */
    private static double getDoubleField(Object obj, String name) throws Exception { Field f = findField(obj.getClass(), name); f.setAccessible(true); return f.getDouble(obj); }
    private static float getFloatField(Object obj, String name) throws Exception { Field f = findField(obj.getClass(), name); f.setAccessible(true); return f.getFloat(obj); }
    private static Object getField(Object obj, String name) throws Exception { Field f = findField(obj.getClass(), name); f.setAccessible(true); return f.get(obj); }
    private static Object invokeMethod(Object obj, String name) throws Exception { Method m = findMethod(obj.getClass(), name); m.setAccessible(true); return m.invoke(obj); }
    private static Object invokeMethod(Object obj, String name, Class<?>[] types, Object[] args) throws Exception { Method m = findMethod(obj.getClass(), name, types); m.setAccessible(true); return m.invoke(obj, args); }

    /**
     * For each class it tries the declared member, then a public one, then moves to the
     * superclass, throwing NoSuchFieldException when nothing matches; findMethod below searches
     * the same way by parameter types.
     */
    private static Field findField(Class<?> cls, String name) throws Exception { Class<?> c = cls; while (c != null) { try { return c.getDeclaredField(name); } catch (Throwable ignored) {} try { return c.getField(name); } catch (Throwable ignored) {} c = c.getSuperclass(); } throw new NoSuchFieldException(name); }
    private static Method findMethod(Class<?> cls, String name, Class<?>... types) throws Exception { Class<?> c = cls; while (c != null) { try { return c.getDeclaredMethod(name, types); } catch (Throwable ignored) {} try { return c.getMethod(name, types); } catch (Throwable ignored) {} c = c.getSuperclass(); } throw new NoSuchMethodException(name); }
}
