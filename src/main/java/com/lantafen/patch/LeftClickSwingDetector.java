/*
 * Detects the first tick of a player's arm swing by reading the swing flag and swing progress from
 * EntityLivingBase through reflection, and keeps each player's previous flag in a weak map. Each
 * consumeSwingStart call stores the current flag, so a start is reported at most once until the
 * flag drops or reset clears the entry.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public final class LeftClickSwingDetector {
    private static final Map<EntityPlayer, Boolean> WAS_SWINGING = new WeakHashMap<EntityPlayer, Boolean>();

    private LeftClickSwingDetector() {
    }

    public static boolean consumeSwingStart(EntityPlayer player) {
        if (player == null) return false;
        boolean swinging = isSwinging(player);
        int progress = swingProgressInt(player);
        Boolean previous = WAS_SWINGING.get(player);
        WAS_SWINGING.put(player, Boolean.valueOf(swinging));
        // Example: with previous false, swinging true and progress 0, this gives true. With
        // progress 3 it gives false, and since true is now stored, later calls stay false until
        // the swing ends. Progress -1 means the field could not be read and is accepted.
        return swinging && (previous == null || !previous.booleanValue()) && (progress <= 1 || progress == -1);
    }

    public static void reset(EntityPlayer player) {
        if (player != null) WAS_SWINGING.remove(player);
    }

    private static boolean isSwinging(EntityPlayer player) {
        try {
            return getBool(EntityLivingBase.class, player, "field_82175_bq", "isSwingInProgress");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int swingProgressInt(EntityPlayer player) {
        try {
            return getInt(EntityLivingBase.class, player, "field_110158_av", "swingProgressInt");
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Tries the primary field name, then the fallback; if the fallback also fails, the exception
     * propagates and callers turn it into false or -1.
     */
    private static boolean getBool(Class<?> cls, Object obj, String primary, String fallback) throws Exception {
        try {
            Field field = cls.getDeclaredField(primary);
            field.setAccessible(true);
            return field.getBoolean(obj);
        } catch (Throwable ignored) {
            Field field = cls.getDeclaredField(fallback);
            field.setAccessible(true);
            return field.getBoolean(obj);
        }
    }

    private static int getInt(Class<?> cls, Object obj, String primary, String fallback) throws Exception {
        try {
            Field field = cls.getDeclaredField(primary);
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (Throwable ignored) {
            Field field = cls.getDeclaredField(fallback);
            field.setAccessible(true);
            return field.getInt(obj);
        }
    }
}
