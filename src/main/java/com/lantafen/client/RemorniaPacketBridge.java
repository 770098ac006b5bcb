/*
 * Carries Remornia slash events from the server to clients and spawns server-side red dust
 * effects. init() opens the AWRemSlash event-driven channel, registers the shared INSTANCE on it
 * and registers VISUALS on the FML bus. broadcastSlash writes the shooter and target entity ids
 * into a packet. onClientPacket reads them back in the same order and starts
 * RemorniaAnimationHooks on the receiving client. The other static methods check the world and,
 * when it is a server world, emit reddust particles; every reflective failure ends the call
 * quietly.
 */
package com.lantafen.client;

import com.lantafen.patch.AshbringerConsecrationNet;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection-based client-side bridge for Remornia.
 * It listens on the AWRemSlash channel and starts the animation locally from the server packet.
 */
public class RemorniaPacketBridge {
    /**
     * Set before any registration attempt, so a failed attempt is not retried; the null channel it
     * leaves then makes broadcastSlash return early.
     */
    private static volatile boolean inited = false;
    private static Object channel = null;
    private static final RemorniaPacketBridge INSTANCE = new RemorniaPacketBridge();

    public static void init() {
        // Called before the guard, so it runs on every init() call, not only the first.
        AshbringerConsecrationNet.init();
        if (inited) return;
        inited = true;
        try {
            Class<?> netRegistryClass = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object networkRegistry = netRegistryClass.getField("INSTANCE").get(null);
            channel = netRegistryClass.getMethod("newEventDrivenChannel", String.class).invoke(networkRegistry, "AWRemSlash");
            channel.getClass().getMethod("register", Object.class).invoke(channel, INSTANCE);
        } catch (Throwable ignored) {
            channel = null;
        }
        try {
            Class<?> fmlCommonHandlerClass = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object commonHandler = fmlCommonHandlerClass.getMethod("instance").invoke(null);
            Object bus = commonHandler.getClass().getMethod("bus").invoke(commonHandler);
            // VISUALS is set by this point: static fields are initialised before any static method
            // runs, even though it is declared last.
            bus.getClass().getMethod("register", Object.class).invoke(bus, VISUALS);
        } catch (Throwable ignored) {
        }
    }

    public static void broadcastSlash(Object player, Object target) {
        try {
            if (player == null) return;
            Object world = getField(player, "field_70170_p");
            // Goes on only when the world's field_72995_K flag reads false; getBool also gives
            // false when the flag cannot be read.
            if (world == null || getBool(world, "field_72995_K")) return;
            init();
            if (channel == null) return;
            int shooterId = getEntityId(player);
            // -1 marks a slash with no target; onClientPacket maps any negative id back to null.
            int targetId = target == null ? -1 : getEntityId(target);

            // The payload is exactly two ints, shooter id then target id, matching the two readInt
            // calls in onClientPacket.
            Object buf = Class.forName("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
            buf.getClass().getMethod("writeInt", int.class).invoke(buf, shooterId);
            buf.getClass().getMethod("writeInt", int.class).invoke(buf, targetId);

            Class<?> proxyClass = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
            Object proxy = proxyClass.getConstructor(Class.forName("io.netty.buffer.ByteBuf"), String.class).newInstance(buf, "AWRemSlash");
            // sendToAll is tried first; the ranged send below runs only if that call throws.
            try {
                channel.getClass().getMethod("sendToAll", proxyClass).invoke(channel, proxy);
                return;
            } catch (Throwable ignored) {
            }
            int dim = getInt(player, "field_71093_bK");
            double x = getDouble(player, "field_70165_t");
            double y = getDouble(player, "field_70163_u");
            double z = getDouble(player, "field_70161_v");
            Class<?> targetPointClass = Class.forName("cpw.mods.fml.common.network.NetworkRegistry$TargetPoint");
            // The fallback reaches players within radius 96 of the shooter's current position in
            // its dimension; an unreadable field becomes 0 through the getters.
            Object point = targetPointClass.getConstructor(int.class, double.class, double.class, double.class, double.class).newInstance(dim, x, y, z, 96.0D);
            channel.getClass().getMethod("sendToAllAround", proxyClass, targetPointClass).invoke(channel, proxy, point);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
        try {
            Object packet = getField(event, "packet");
            Object payload = packet.getClass().getMethod("payload").invoke(packet);
            // Read order must stay shooter then target to match broadcastSlash.
            int shooterId = (Integer) payload.getClass().getMethod("readInt").invoke(payload);
            int targetId = (Integer) payload.getClass().getMethod("readInt").invoke(payload);
            Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            Object world = getField(minecraft, "field_71441_e");
            if (world == null) return;
            Method getEntityByID = world.getClass().getMethod("func_73045_a", int.class);
            Object shooter = getEntityByID.invoke(world, shooterId);
            // A shooter not loaded on this client drops the packet, while a missing target just
            // passes null.
            if (shooter == null) return;
            Object target = targetId < 0 ? null : getEntityByID.invoke(world, targetId);
            // Looked up with getDeclaredMethod and setAccessible so the call works whatever the
            // method's access level.
            Method startAnimation = Class.forName("com.lantafen.client.RemorniaAnimationHooks")
                    .getDeclaredMethod("startAnimation", Object.class, Object.class);
            startAnimation.setAccessible(true);
            startAnimation.invoke(null, shooter, target);
        } catch (Throwable ignored) {
        }
    }

    // Returns a 1.5 Y offset for any entity other than the local player.
    public static double remoteChestYOffset(Object entity) {
        try {
            Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            Object mainPlayer = getField(minecraft, "field_71439_g");
            // Also zero when there is no local player, for a null entity, or when reflection
            // fails.
            if (mainPlayer == null || entity == null || mainPlayer == entity) return 0.0D;
            return 1.50D;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    public static void serverDrainTether(Object shooter, Object target) {
        try {
            if (shooter == null || target == null) return;
            Object world = getField(shooter, "field_70170_p");
            if (world == null || getBool(world, "field_72995_K")) return;
            double sx = getDouble(shooter, "field_70165_t");
            // The endpoints sit 1.2 above the shooter's position and 0.8 above the target's.
            double sy = getDouble(shooter, "field_70163_u") + 1.2D;
            double sz = getDouble(shooter, "field_70161_v");
            double tx = getDouble(target, "field_70165_t");
            double ty = getDouble(target, "field_70163_u") + 0.8D;
            double tz = getDouble(target, "field_70161_v");
            // 21 samples with t stepping by 0.05 include both ends: shooter and target both at y
            // 64 give 65.2 at i=0, 65.0 at i=10 and 64.8 at i=20, and each point emits 3 particles
            // with spread 0.35.
            for (int i = 0; i <= 20; i++) {
                double t = i / 20.0D;
                double x = sx + (tx - sx) * t;
                double y = sy + (ty - sy) * t;
                double z = sz + (tz - sz) * t;
                spawnRed(world, x, y, z, 3, 0.35D, 0.0D, 0.0D, 0.0D);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void slashHitDust(Object player, Object target) {
        try {
            if (player == null || target == null) return;
            Object world = getField(player, "field_70170_p");
            if (world == null || getBool(world, "field_72995_K")) return;
            double tx = getDouble(target, "field_70165_t");
            double ty = getDouble(target, "field_70163_u") + 1.0D;
            double tz = getDouble(target, "field_70161_v");
            // One burst of 18 particles with spread 0.5, one unit above the target's position.
            spawnRed(world, tx, ty, tz, 18, 0.5D, 0.0D, 0.0D, 0.0D);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing unless the world is a WorldServer, so callers need no side check of their own
     * for the particles.
     */
    private static void spawnRed(Object world, double x, double y, double z, int count, double sx, double sy, double sz, double speed) {
        try {
            Class<?> worldServerClass = Class.forName("net.minecraft.world.WorldServer");
            if (!worldServerClass.isInstance(world)) return;
            Method spawnParticle = world.getClass().getMethod(
                    "func_147487_a",
                    String.class,
                    double.class, double.class, double.class,
                    int.class,
                    double.class, double.class, double.class,
                    double.class
            );
            spawnParticle.invoke(world, "reddust", x, y, z, count, sx, sy, sz, 0.0D);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sees only public fields, inherited ones included, unlike the hierarchy walks in the other
     * classes.
     */
    private static Object getField(Object o, String name) throws Exception {
        Field f = o.getClass().getField(name);
        return f.get(o);
    }

    /**
     * Each getter turns a missing field or wrong type into a default of false, 0 or 0.0.
     */
    private static boolean getBool(Object o, String name) {
        try { return (Boolean) getField(o, name); } catch (Throwable ignored) { return false; }
    }

    private static int getInt(Object o, String name) {
        try { return (Integer) getField(o, name); } catch (Throwable ignored) { return 0; }
    }

    private static double getDouble(Object o, String name) {
        try { return (Double) getField(o, name); } catch (Throwable ignored) { return 0.0D; }
    }

    /**
     * Prefers the func_145782_y method and reads field_70157_k only when that call fails,
     * returning 0 if both fail.
     */
    private static int getEntityId(Object entity) {
        try { return (Integer) entity.getClass().getMethod("func_145782_y").invoke(entity); } catch (Throwable ignored) {}
        return getInt(entity, "field_70157_k");
    }

    // Client visual hooks registered on the FML bus in init().
    private static final RemorniaClientVisualHooks VISUALS = new RemorniaClientVisualHooks();
}
