/*
 * Turns sneaking or taking damage into a Remornia slash for players wearing the chest piece,
 * checked on each player tick. On the client side it starts the local animation through the
 * private RemorniaAnimationHooks.startAnimation; on the server it asks RemorniaPacketBridge to
 * broadcast. Each trigger has its own 2400 ms cooldown map, keyed by side and entity id, and
 * entries older than ten seconds are pruned every tick. Both maps are plain HashMaps touched only
 * inside the synchronized shouldFire and cleanup.
 */
package com.lantafen.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemorniaClientVisualHooks {

    private static final Map<String, Long> LAST_SNEAK = new HashMap<String, Long>();
    private static final Map<String, Long> LAST_HURT = new HashMap<String, Long>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            if (event == null) return;
            Object phase = getFieldSafe(event, "phase");
            // A phase that cannot be read is let through, so only a known non-END phase is
            // skipped.
            if (phase != null && phase != TickEvent.Phase.END) return;

            Object player = getFieldSafe(event, "player");
            if (player == null) return;

            // Only for players wearing Remornia in the chest slot.
            if (!RemorniaAnimationHooks.hasRemorniaChestPublic(player)) return;

            Object world = getFieldSafe(player, "field_70170_p");
            boolean remote = world != null && getBool(world, "field_72995_K");
            long now = System.currentTimeMillis();
            // The c: or s: prefix keeps client and server timings for one player apart when both
            // run in the same process.
            String id = (remote ? "c:" : "s:") + key(player);

            boolean sneak = isSneaking(player);
            // Sneak and hurt can both fire in one tick; on the client, startAnimation's own
            // cooldown drops the second start.
            if (sneak && shouldFire(LAST_SNEAK, id, now)) {
                // The client starts the slash locally; the server broadcasts it.
                if (remote) {
                    localStart(player, null);
                } else {
                    RemorniaPacketBridge.broadcastSlash(player, null);
                }
            }

            boolean hurt = isActuallyHurtNow(player);
            if (hurt && shouldFire(LAST_HURT, id, now)) {
                if (remote) {
                    localStart(player, null);
                } else {
                    RemorniaPacketBridge.broadcastSlash(player, null);
                }
            }

            cleanup(LAST_SNEAK, now);
            cleanup(LAST_HURT, now);
        } catch (Throwable ignored) {
        }
    }

    private static void localStart(Object player, Object secondAttack) {
        try {
            Class<?> hooks = RemorniaAnimationHooks.class;
            // startAnimation is private, so it is called through setAccessible; any failure only
            // means no animation.
            Method m = hooks.getDeclaredMethod("startAnimation", Object.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, player, secondAttack);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Allows one firing per 2400 ms per id. A firing at 1000 blocks a tick at 3000, and the next
     * firing comes at 3400 or later.
     */
    private static synchronized boolean shouldFire(Map<String, Long> map, String id, long now) {
        Long old = map.get(id);
        if (old != null && now - old.longValue() < 2400L) return false;
        map.put(id, now);
        return true;
    }

    /**
     * Ten seconds is well past the 2400 ms cooldown, so pruning never lets a trigger fire early.
     */
    private static synchronized void cleanup(Map<String, Long> map, long now) {
        try {
            Iterator<Map.Entry<String, Long>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> e = it.next();
                if (now - e.getValue().longValue() > 10_000L) it.remove();
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isSneaking(Object player) {
        try {
            return ((Boolean) player.getClass().getMethod("isSneaking").invoke(player)).booleanValue();
        } catch (Throwable e1) {
            try {
                return ((Boolean) player.getClass().getMethod("func_70093_af").invoke(player)).booleanValue();
            } catch (Throwable e2) {
                return false;
            }
        }
    }

    /**
     * Reads hurtTime, then field_70737_aN; any positive value counts as hurt.
     */
    private static boolean isActuallyHurtNow(Object entity) {
        try {
            if (getInt(entity, "hurtTime") > 0) return true;
        } catch (Throwable ignored) {
        }
        try {
            if (getInt(entity, "field_70737_aN") > 0) return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The func_145782_y value as text, falling back to the identity hash.
     */
    private static String key(Object player) {
        try {
            Object id = player.getClass().getMethod("func_145782_y").invoke(player);
            return String.valueOf(id);
        } catch (Throwable e) {
            return String.valueOf(System.identityHashCode(player));
        }
    }

    /**
     * Same superclass walk as the reader in RemorniaAnimationHooks, but every error, including a
     * null object, gives null.
     */
    private static Object getFieldSafe(Object obj, String name) {
        try {
            Class<?> c = obj.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(obj);
                } catch (NoSuchFieldException ex) {
                    c = c.getSuperclass();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static int getInt(Object obj, String name) {
        try {
            Object o = getFieldSafe(obj, name);
            return o instanceof Number ? ((Number) o).intValue() : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    private static boolean getBool(Object obj, String name) {
        try {
            Object o = getFieldSafe(obj, name);
            return o instanceof Boolean && ((Boolean) o).booleanValue();
        } catch (Throwable e) {
            return false;
        }
    }
}
