/*
 * Locks server-side players in place for a short wall-clock window by repeatedly teleporting them
 * back to a stored point. lockPlayer records a Freeze under a name-and-dimension key in the static
 * ACTIVE map and teleports at once. Once TickHook is subscribed, each START phase of that player's
 * tick teleports again to the stored coordinates, and each END phase zeroes motion and drops the
 * entry after it expires. isFrozen reads the same map. Calls for client-side or null players
 * return without touching it.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

public final class StaffWinterIceLockHelper {

    /**
     * Shared by lockPlayer, isFrozen and TickHook; at most one Freeze per key, because put
     * replaces any earlier one.
     */
    private static final Map<String, Freeze> ACTIVE = new HashMap<String, Freeze>();
    /**
     * Wall-clock milliseconds, not ticks, so the number of ticks a lock covers depends on server
     * speed.
     */
    private static final long EXPIRE_MS = 250L;

    private StaffWinterIceLockHelper() {
    }

    /**
     * A player named p1 with field_71093_bK of -1 gets "p1@-1". If reading either value throws,
     * the identity-hash fallback is used instead, and that key never matches a name-based key for
     * the same player.
     */
    private static String playerKey(EntityPlayer player) {
        try {
            return player.func_70005_c_() + "@" + player.field_71093_bK;
        } catch (Throwable t) {
            return String.valueOf(System.identityHashCode(player));
        }
    }

    /**
     * A null player or a null world counts as client, so every public entry point skips it; an
     * exception while reading counts as server.
     */
    private static boolean isClient(EntityPlayer player) {
        try {
            return player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * An entry whose expiresAt equals now is kept; only times strictly before now are purged. A
     * failure mid-iteration stops the purge, leaving later entries for the next call.
     */
    private static void cleanupExpired() {
        long now = System.currentTimeMillis();

        try {
            Iterator<Map.Entry<String, Freeze>> it = ACTIVE.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Freeze> entry = it.next();
                Freeze freeze = entry.getValue();

                if (freeze == null || freeze.expiresAt < now) {
                    it.remove();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each write has its own try so that one failing field does not stop the rest from being
     * reset.
     */
    private static void zeroMotion(EntityPlayer player) {
        if (player == null) {
            return;
        }

        try {
            player.field_70159_w = 0.0D;
        } catch (Throwable ignored) {
        }

        try {
            player.field_70181_x = 0.0D;
        } catch (Throwable ignored) {
        }

        try {
            player.field_70179_y = 0.0D;
        } catch (Throwable ignored) {
        }

        try {
            player.field_70143_R = 0.0F;
        } catch (Throwable ignored) {
        }

        try {
            player.field_70160_al = true;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Motion is zeroed before the move so leftover velocity is not carried into it, and again
     * afterwards in case the move changed it.
     */
    private static void normalServerTp(EntityPlayer player, double x, double y, double z) {
        if (isClient(player)) {
            return;
        }

        try {
            zeroMotion(player);

            Object connection = null;

            try {
                // getField finds only public fields, so a non-public or absent field leaves
                // connection null and the func_70107_b branch is taken.
                connection = player.getClass().getField("field_71135_a").get(player);
            } catch (Throwable ignored) {
            }

            if (connection != null) {
                Method teleport =
                        connection.getClass().getMethod(
                                "func_147364_a",
                                Double.TYPE,
                                Double.TYPE,
                                Double.TYPE,
                                Float.TYPE,
                                Float.TYPE
                        );
                // Passing the player's own field_70177_z and field_70125_A keeps those values
                // unchanged while only the position moves.
                teleport.invoke(connection, x, y, z, player.field_70177_z, player.field_70125_A);
            } else {
                player.func_70107_b(x, y, z);
            }

            // Both this group and the field_70169_q group are set to the target, so the two sets
            // agree after the teleport.
            player.field_70165_t = x;
            player.field_70163_u = y;
            player.field_70161_v = z;

            player.field_70169_q = x;
            player.field_70167_r = y;
            player.field_70166_s = z;

            zeroMotion(player);
        } catch (Throwable ignored) {
            // Reached when the reflective lookup or invocation throws; it falls back to a direct
            // func_70107_b position set, so a failure still moves the player.
            try {
                player.func_70107_b(x, y, z);
            } catch (Throwable ignored2) {
            }

            zeroMotion(player);
        }
    }

    /**
     * Calling this again for the same key replaces the entry. The new entry has a fresh expiry.
     */
    public static void lockPlayer(EntityPlayer player, double x, double y, double z) {
        if (isClient(player)) {
            return;
        }

        // Purging first keeps ACTIVE from holding entries for players who are no longer ticked.
        cleanupExpired();

        String key = playerKey(player);
        // Called at wall time 1000, this stores expiresAt 1250, and the lock holds until the first
        // END phase after 1250.
        ACTIVE.put(key, new Freeze(x, y, z, System.currentTimeMillis() + EXPIRE_MS));

        normalServerTp(player, x, y, z);
    }

    public static boolean isFrozen(EntityPlayer player) {
        if (isClient(player)) {
            return false;
        }

        // Purging here means an entry that has expired is not reported, even when no END phase has
        // run since it expired.
        cleanupExpired();
        return ACTIVE.containsKey(playerKey(player));
    }

    /**
     * Immutable snapshot of the lock target and its expiry, read by TickHook on every tick of the
     * locked player.
     */
    private static final class Freeze {

        final double x;
        final double y;
        final double z;
        /** The END phase removes the entry once this has passed. */
        final long expiresAt;

        Freeze(double x, double y, double z, long expiresAt) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.expiresAt = expiresAt;
        }

    }

    /**
     * Does nothing until an instance is registered as a tick listener; without one, locks only
     * teleport once in lockPlayer and then just age out of ACTIVE.
     */
    public static final class TickHook {

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            try {
                if (event == null || event.player == null || isClient(event.player)) {
                    return;
                }

                String key = playerKey(event.player);

                Freeze freeze = ACTIVE.get(key);
                if (freeze == null) {
                    return;
                }

                // Because expiry is only checked in END, the START phase of the tick in which the
                // lock expires still teleports the player once more.
                if (event.phase == TickEvent.Phase.START) {
                    normalServerTp(event.player, freeze.x, freeze.y, freeze.z);
                    return;
                }

                if (event.phase == TickEvent.Phase.END) {
                    zeroMotion(event.player);
                    // Expiry is checked here. An entry stays until this check removes it or
                    // cleanupExpired purges it.

                    if (freeze.expiresAt < System.currentTimeMillis()) {
                        ACTIVE.remove(key);
                    }
                }
            } catch (Throwable ignored) {
            }
        }

    }

}
