/*
 * Hides marked players by setting their invisible flag, clearing their potion swirls and
 * cancelling their render events. A static map keyed by each player's id string marks players; set
 * and stop add and remove entries, and a player whose potions match the Bush Stalker signature
 * counts as invisible without an entry. Each client tick reapplies the flag for the local player
 * while they hold the Bush Stalker, and drops their entry once it is put away. The render hook
 * cancels rendering of any such player, except the local player in first person and except while a
 * screen is open. Game access goes through reflection helpers that try two names and swallow
 * failures.
 */
package com.lantafen.patch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

public final class TrueInvisibility {
    /**
     * Holds Boolean.TRUE for each player marked by set(player, true), keyed by key(player); a
     * missing key means the player is not marked.
     */
    private static final Map STATE = new HashMap();

    private TrueInvisibility() {
    }

    public static void set(EntityPlayer player, boolean active) {
        if (player == null) {
            return;
        }

        String key = key(player);
        if (active) {
            STATE.put(key, Boolean.TRUE);
            trySetInvisible(player, true);
            clearPotionSwirlsIfTrue(player);
        } else {
            STATE.remove(key);
            // Leaves the invisible flag on while hasInvisibilityPotion is true, so ending this
            // effect does not reveal a player who is invisible by potion.
            if (!hasInvisibilityPotion(player)) {
                trySetInvisible(player, false);
            }
        }
    }

    /**
     * Behaves the same as set(player, false).
     */
    public static void stop(EntityPlayer player) {
        if (player == null) {
            return;
        }

        STATE.remove(key(player));
        if (!hasInvisibilityPotion(player)) {
            trySetInvisible(player, false);
        }
    }

    public static boolean isTrueInvisible(EntityPlayer player) {
        if (player == null) {
            return false;
        }
        // True for a map entry or for the held-item potion signature, so a player can count as
        // invisible without any entry.
        return Boolean.TRUE.equals(STATE.get(key(player))) || hasBushStalkerPotionSignature(player);
    }

    public static void onRenderPlayerPre(Object event) {
        try {
            if (event == null) {
                return;
            }

            // The event arrives as Object and is matched by class name, so only classes whose name
            // has both "RenderPlayerEvent" and "Pre" are handled.
            String name = event.getClass().getName();
            if (name == null || name.indexOf("RenderPlayerEvent") < 0 || name.indexOf("Pre") < 0) {
                return;
            }

            // While a screen is open, no render is cancelled.
            if (isGuiOpen()) {
                return;
            }

            Object playerObj = getField(event, "entityPlayer", "field_entityPlayer");
            if (!(playerObj instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer) playerObj;
            if (!isTrueInvisible(player)) {
                return;
            }

            // Skips the local player in first-person view; in third person, and for every other
            // player, the render is cancelled.
            if (isLocalFirstPerson(player)) {
                return;
            }

            // The flag and swirls are reapplied on each handled render before the event is
            // cancelled with setCanceled(true).
            trySetInvisible(player, true);
            clearPotionSwirlsIfTrue(player);
            call(event, "setCanceled", new Class[]{Boolean.TYPE}, new Object[]{Boolean.TRUE});
        } catch (Throwable ignored) {
        }
    }

    public static void clientTickUpdateLocalPlayer() {
        try {
            Object mc = getMinecraft();
            Object playerObj = getField(mc, "field_71439_g", "thePlayer");
            if (!(playerObj instanceof EntityPlayer)) {
                return;
            }

            EntityPlayer player = (EntityPlayer) playerObj;
            // Not holding the Bush Stalker: an existing entry is removed through stop, which also
            // clears the flag unless an invisibility potion is active.
            if (!isHoldingBush(player)) {
                Object state = STATE.get(key(player));
                if (Boolean.TRUE.equals(state)) {
                    stop(player);
                }
                return;
            }

            // While holding it, the flag is reapplied only if the player is already marked or
            // shows the potion signature; holding the item alone does not mark them.
            if (isTrueInvisible(player)) {
                trySetInvisible(player, true);
                clearPotionSwirlsIfTrue(player);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isHoldingBush(EntityPlayer player) {
        try {
            return BushStalkerBehavior.isHoldingBushStalker(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Holding the Bush Stalker with invisibility, speed, strength and jump boost active.
    private static boolean hasBushStalkerPotionSignature(Object player) {
        try {
            return isHoldingBushSafe(player)
                    && hasInvisibilityPotion(player)
                    && hasPotion(player, 1)
                    && hasPotion(player, 5)
                    && hasPotion(player, 8);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isHoldingBushSafe(Object player) {
        try {
            return player instanceof EntityPlayer
                    && BushStalkerBehavior.isHoldingBushStalker((EntityPlayer) player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasInvisibilityPotion(Object player) {
        return hasPotion(player, 14);
    }

    /**
     * Tries three lookups in turn and returns on the first match. First the active potion map's
     * keys, compared as numbers or through their id field. Then isPotionActive(int). Last,
     * isPotionActive with the entry at index wanted of Potion's type array.
     */
    private static boolean hasPotion(Object player, int wanted) {
        try {
            Object map = getField(player, "field_70713_bf", "activePotionsMap");
            if (map instanceof Map) {
                Map potions = (Map) map;
                // wanted is boxed to Integer here, so this matches Integer keys only; the loop
                // also catches other number types and keys with an id field.
                if (potions.containsKey(wanted)) {
                    return true;
                }
                for (Iterator iterator = potions.keySet().iterator(); iterator.hasNext(); ) {
                    Object key = iterator.next();
                    if (key instanceof Number && ((Number) key).intValue() == wanted) {
                        return true;
                    }
                    Object id = getField(key, "field_76415_H", "id");
                    if (id instanceof Number && ((Number) id).intValue() == wanted) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Object result = call(player, "isPotionActive", new Class[]{Integer.TYPE}, new Object[]{wanted});
            if (result instanceof Boolean && ((Boolean) result).booleanValue()) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        try {
            Class potionClass = Class.forName("net.minecraft.potion.Potion");
            Object[] types = (Object[]) getField(potionClass, "field_76425_a", "potionTypes");
            // An index outside the array gives false rather than an exception.
            if (types == null || wanted < 0 || wanted >= types.length) {
                return false;
            }

            Object type = types[wanted];
            Object result = call(player, "isPotionActive", new Class[]{potionClass}, new Object[]{type});
            return result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Resets the data watcher's potion colour slot (7) so no particle swirls are shown.
    private static void clearPotionSwirlsIfTrue(Object player) {
        try {
            Object watcher = call(player, "func_70096_w", new Class[0], new Object[0]);
            if (watcher == null) {
                watcher = call(player, "getDataWatcher", new Class[0], new Object[0]);
            }
            if (watcher == null) {
                return;
            }

            try {
                // The 0 is passed boxed as an Integer, and updateObject is tried only when the
                // func_75692_b call throws.
                call(watcher, "func_75692_b", new Class[]{Integer.TYPE, Object.class}, new Object[]{7, 0});
            } catch (Throwable ignored) {
                call(watcher, "updateObject", new Class[]{Integer.TYPE, Object.class}, new Object[]{7, 0});
            }
        } catch (Throwable ignored) {
        }
    }

    private static void trySetInvisible(Object player, boolean value) {
        try {
            // setInvisible is tried only when the func_82142_c call throws.
            call(player, "func_82142_c", new Class[]{Boolean.TYPE}, new Object[]{value});
        } catch (Throwable ignored) {
            try {
                call(player, "setInvisible", new Class[]{Boolean.TYPE}, new Object[]{value});
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Calls the static func_71410_x of the client class found by name; this throws where the class
     * is absent, and every caller catches it.
     */
    private static Object getMinecraft() throws Exception {
        Class cls = Class.forName("net.minecraft.client.Minecraft");
        return cls.getMethod("func_71410_x").invoke(null);
    }

    private static boolean isGuiOpen() {
        try {
            return getField(getMinecraft(), "field_71462_r", "currentScreen") != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isLocalFirstPerson(EntityPlayer player) {
        try {
            Object mc = getMinecraft();
            Object localPlayer = getField(mc, "field_71439_g", "thePlayer");
            Object settings = getField(mc, "field_71474_y", "gameSettings");
            Object third = getField(settings, "field_74320_O", "thirdPersonView");
            // A missing or non-numeric view setting counts as 0.
            int view = third instanceof Number ? ((Number) third).intValue() : 0;

            // Compares by identity, so only the exact local player instance matches.
            return localPlayer == player && view == 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses the string of func_110124_au when it returns a value, otherwise the identity hash code,
     * which ties the key to that one object instance.
     */
    private static String key(Object player) {
        try {
            Object value = call(player, "func_110124_au", new Class[0], new Object[0]);
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (Throwable ignored) {
        }
        return String.valueOf(System.identityHashCode(player));
    }

    // Reads the first of the two named fields that exists; a Class argument reads a static field.
    private static Object getField(Object object, String srg, String srgFallback) {
        if (object == null) {
            return null;
        }

        Class cls = object instanceof Class ? (Class) object : object.getClass();
        String[] names = new String[]{srg, srgFallback};
        for (int i = 0; i < names.length; i++) {
            try {
                Field field = findField(cls, names[i]);
                if (field == null) {
                    continue;
                }
                field.setAccessible(true);
                return field.get(object instanceof Class ? null : object);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Walks from cls up through each superclass and returns the first declared field with this
     * name, so private fields of parent classes are found; returns null if none has it.
     */
    private static Field findField(Class cls, String name) {
        Class c = cls;
        while (c != null) {
            try {
                return c.getDeclaredField(name);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Searches declared methods from the class up through its superclasses, then public methods
     * via getMethod, which throws NoSuchMethodException when nothing matches. A Class target
     * invokes the method statically.
     */
    private static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        Class cls = target instanceof Class ? (Class) target : target.getClass();
        Method method = null;

        Class c = cls;
        while (c != null && method == null) {
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (Throwable ignored) {
            }
            c = c.getSuperclass();
        }

        if (method == null) {
            method = cls.getMethod(name, types);
        }

        // Needed so that private or protected methods found through getDeclaredMethod can be
        // invoked.
        method.setAccessible(true);
        return method.invoke(target instanceof Class ? null : target, args);
    }
}
