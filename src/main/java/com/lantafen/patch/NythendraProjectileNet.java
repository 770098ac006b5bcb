/*
 * Sends a particle effect from the server to clients over an FML event-driven channel named by CH,
 * using reflection for every FML, Netty and client class. init must succeed before send does
 * anything. send writes three doubles and an int, and sends them to players within 96 blocks in
 * the same dimension, or to all players if that fails. The registered INSTANCE reads the values
 * back in the same order on the client. It then schedules render on the client thread, which
 * spawns reddust particles, or cloud particles or the world's own spawn method as fallbacks.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public final class NythendraProjectileNet {
    /**
     * Used both to create the channel and to stamp each outgoing packet, so sender and receiver
     * meet on the same name.
     */
    private static final String CH = "AWNythProj";
    private static final NythendraProjectileNet INSTANCE = new NythendraProjectileNet();

    /**
     * Stays null until init gets past channel creation, and send returns early while it is null.
     */
    private static Object channel;
    /**
     * Stops repeat calls to init from registering again; it is reset to false on any failure, so a
     * later call retries.
     */
    private static boolean tried;

    // =========================
    // INIT
    // =========================
    public static void init() {
        if (tried) return;
        tried = true;

        try {
            Class<?> nr = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object inst = nr.getField("INSTANCE").get(null);

            // Creates the channel, then registers INSTANCE on it so incoming packets reach
            // onClientPacket.
            channel = nr.getMethod("newEventDrivenChannel", String.class).invoke(inst, CH);
            channel.getClass().getMethod("register", Object.class).invoke(channel, INSTANCE);
        } catch (Throwable ignored) {
            tried = false;
        }
    }

    // =========================
    // SEND
    // type: 1 impact, otherwise trail
    // =========================
    public static void send(Object worldObj, double x, double y, double z, int type) {
        if (channel == null) return;

        try {
            Class<?> unpooled = Class.forName("io.netty.buffer.Unpooled");
            Object buf = unpooled.getMethod("buffer").invoke(null);

            Method writeDouble = buf.getClass().getMethod("writeDouble", double.class);
            Method writeInt = buf.getClass().getMethod("writeInt", int.class);

            // The payload is 28 bytes: three 8-byte doubles x, y, z, then a 4-byte int.
            // onClientPacket must read them in exactly this order.
            writeDouble.invoke(buf, x);
            writeDouble.invoke(buf, y);
            writeDouble.invoke(buf, z);
            writeInt.invoke(buf, type);

            Class<?> proxyPkt = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
            Object pkt = proxyPkt.getConstructor(Class.forName("io.netty.buffer.ByteBuf"), String.class)
                    .newInstance(buf, CH);

            // sendToAllAround(pkt, TargetPoint)
            try {
                // If building the TargetPoint or the targeted send throws, the packet goes to
                // every connected player. If that also throws, the outer catch drops it silently.
                channel.getClass()
                        .getMethod("sendToAllAround",
                                Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket"),
                                Class.forName("cpw.mods.fml.common.network.NetworkRegistry$TargetPoint"))
                        .invoke(channel, pkt, newTargetPoint(worldObj, x, y, z));
            } catch (Throwable ignored2) {
                // fallback sendToAll
                channel.getClass()
                        .getMethod("sendToAll", Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket"))
                        .invoke(channel, pkt);
            }

        } catch (Throwable ignored) {}
    }

    /**
     * Accepts either a world or an entity. When the object has an entity's world field, that world
     * is used instead. The dimension defaults to 0 when any lookup yields null or a non-Integer.
     * An entity whose provider reports -1 gives a 96-block TargetPoint in dimension -1.
     */
    private static Object newTargetPoint(Object worldObj, double x, double y, double z) throws Exception {
        int dim = 0;
        Object w = worldObj;
        if (w != null) {
            Object tmp = getField(w, "field_70170_p", "worldObj"); // entity -> world
            if (tmp != null) w = tmp;
        }
        Object provider = getField(w, "field_73011_w", "provider");
        Object dobj = getField(provider, "field_76574_g", "dimensionId");
        if (dobj instanceof Integer) dim = (Integer) dobj;

        Class<?> tp = Class.forName("cpw.mods.fml.common.network.NetworkRegistry$TargetPoint");
        return tp.getConstructor(int.class, double.class, double.class, double.class, double.class)
                .newInstance(dim, x, y, z, 96.0);
    }

    // =========================
    // RECEIVE (CLIENT)
    // =========================
    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent e) {
        try {
            // read the packet field via reflection
            Object pkt = getField(e, "packet", "field_150749_a");
            if (pkt == null) return;

            Object payload = pkt.getClass().getMethod("payload").invoke(pkt);
            Method readDouble = payload.getClass().getMethod("readDouble");
            Method readInt = payload.getClass().getMethod("readInt");

            // A payload shorter than 28 bytes makes a read throw, and the catch then drops the
            // whole packet.
            double x = (Double) readDouble.invoke(payload);
            double y = (Double) readDouble.invoke(payload);
            double z = (Double) readDouble.invoke(payload);
            int type = (Integer) readInt.invoke(payload);

            // The packet arrives on the network thread; the particles are added on the client
            // thread, which draws them.
            Object mc = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            // x, y, z and type are captured by the anonymous Runnable, so it needs them unchanged
            // after reading.
            mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, new Runnable() {
                public void run() {
                    render(x, y, z, type);
                }
            });
        } catch (Throwable ignored) {}
    }

    /**
     * Touched only by render, which runs inside the Runnable scheduled onto the client thread.
     */
    private static final Random RAND = new Random();

    private static void render(double x, double y, double z, int type) {
        // Only type 1 gives a burst; any other value, including 0 or negative, gives trail dust.
        if (type == 1) {
            // impact burst
            double r = 3.5;
            // Samples 90 points in a 7-wide cube and keeps those inside the 3.5-radius sphere. The
            // sphere fills about 52% of the cube, so about 47 particles appear on average.
            for (int i = 0; i < 90; i++) {
                double dx = (RAND.nextDouble() - 0.5) * 2 * r;
                double dy = (RAND.nextDouble() - 0.5) * 2 * r;
                double dz = (RAND.nextDouble() - 0.5) * 2 * r;
                if (dx*dx + dy*dy + dz*dz > r*r) continue;

                // Colour values alternate by loop index. Rejected samples still use up an index,
                // so the two kinds are not always split evenly.
                if ((i & 1) == 0) {
                    spawnClient("reddust", x + dx, y + dy, z + dz, 0.25, 0.0, 0.25);
                } else {
                    spawnClient("reddust", x + dx, y + dy, z + dz, 0.18, 0.03, 0.0);
                }
            }
        } else {
            // trail dust
            try {
                for (int i = 0; i < 10; i++) {
                    // Ten points within a cube 0.55 wide, centred on the position, with no
                    // rejection.
                    double dx = (RAND.nextDouble() - 0.5) * 0.55;
                    double dy = (RAND.nextDouble() - 0.5) * 0.55;
                    double dz = (RAND.nextDouble() - 0.5) * 0.55;
                    if ((i & 1) == 0) {
                        spawnClient("reddust", x + dx, y + dy, z + dz, 0.25, 0.0, 0.25);
                    } else {
                        spawnClient("reddust", x + dx, y + dy, z + dz, 0.18, 0.03, 0.0);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Looks up the client's world and effect renderer and builds a particle. A reddust FX takes
     * the three trailing values as floats, and a cloud FX, the fallback, takes them as doubles. If
     * either object is null it returns without the fallback. Any other exception switches to the
     * world's own spawn method.
     */
    private static void spawnClient(String particle, double x, double y, double z,
                                    double vx, double vy, double vz) {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object mc = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object world = getField(mc, "field_71441_e", "theWorld");
            Object er = getField(mc, "field_71452_i", "effectRenderer");
            if (world == null || er == null) return;

            Object particleObj = null;

            // Only the name "reddust" gets the reddust constructor; any other name goes straight
            // to the cloud particle.
            if ("reddust".equals(particle)) {
                try {
                    Class<?> fx = Class.forName("net.minecraft.client.particle.EntityReddustFX");
                    particleObj = fx.getConstructor(Class.forName("net.minecraft.world.World"),
                                    double.class, double.class, double.class, float.class, float.class, float.class)
                            .newInstance(world, x, y, z, (float) vx, (float) vy, (float) vz);
                } catch (Throwable ignored) {}
            }

            // fall back to a cloud particle
            if (particleObj == null) {
                Class<?> cloud = Class.forName("net.minecraft.client.particle.EntityCloudFX");
                particleObj = cloud.getConstructor(Class.forName("net.minecraft.world.World"),
                                double.class, double.class, double.class, double.class, double.class, double.class)
                        .newInstance(world, x, y, z, vx, vy, vz);
            }

            // effectRenderer.addEffect(FX)
            try {
                // Tries the func_78873_a name first, then addEffect, so it adds the particle under
                // either naming.
                er.getClass().getMethod("func_78873_a", Class.forName("net.minecraft.client.particle.EntityFX"))
                        .invoke(er, particleObj);
            } catch (Throwable ignored) {
                er.getClass().getMethod("addEffect", Class.forName("net.minecraft.client.particle.EntityFX"))
                        .invoke(er, particleObj);
            }

        } catch (Throwable ignored) {
            // Last resort: the particle name and the three trailing values go unchanged to the
            // world's func_72869_a; failures here are swallowed.
            try {
                Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
                Object mc = minecraftClass.getMethod("func_71410_x").invoke(null);
                Object world = getField(mc, "field_71441_e", "theWorld");
                if (world == null) return;
                Method spawn = world.getClass().getMethod("func_72869_a",
                        String.class, double.class, double.class, double.class, double.class, double.class, double.class);
                spawn.invoke(world, particle, x, y, z, vx, vy, vz);
            } catch (Throwable ignored2) {}
        }
    }

    // =========================
    // REFLECTION HELPERS
    // =========================
    private static Object getField(Object obj, String srg, String obf) {
        // Tries four lookups in order: public srg, public obf, declared srg, declared obf.
        // getField also finds inherited public fields, while getDeclaredField sees only the
        // object's own class, including non-public fields. Returns null for a null object or when
        // no lookup succeeds.
        if (obj == null) return null;
        try {
            Field f = obj.getClass().getField(srg);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {}
        try {
            Field f = obj.getClass().getField(obf);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {}
        try {
            Field f = obj.getClass().getDeclaredField(srg);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {}
        try {
            Field f = obj.getClass().getDeclaredField(obf);
            f.setAccessible(true);
            return f.get(obj);
        } catch (Throwable ignored) {}
        return null;
    }
}
