/*
 * Carries the Ashbringer ground effect from the server to clients over an event-driven channel
 * named AWAshGround, using only reflection. init registers the channel once and subscribes the
 * single instance for client packets. broadcastOnce builds a packet of three doubles (x, y, z) and
 * sends it to all clients, skipping client worlds and repeats of the same dimension, block
 * position and tick. onClientPacket reads the doubles in the same order and calls
 * AshbringerGroundRender.spawn. Fields are read by a primary or fallback name through a superclass
 * walk, and each step logs through AWAshDebug.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;

/**
 * Network helper for the Ashbringer ground effect.
 *
 * The channel, packets and buffers are all reached through reflection. The server
 * sends the effect position once per key to all clients, which spawn the renderer.
 */
public final class AshbringerConsecrationNet {
    private static final String CHANNEL_NAME = "AWAshGround";
    /**
     * The one object subscribed to the channel, so that onClientPacket has a receiver.
     */
    private static final AshbringerConsecrationNet INSTANCE = new AshbringerConsecrationNet();
    /**
     * Null until init succeeds, and set back to null when init fails. broadcastOnce checks it
     * before sending.
     */
    private static Object channel;
    /**
     * Set before the first attempt, so init runs only once even when it fails.
     */
    private static boolean initTried;

    /**
     * Holds the keys of positions already broadcast. Access is guarded by synchronizing on the set
     * itself.
     */
    private static final HashSet sent = new HashSet();

    public static void init() {
        if (initTried) return;
        initTried = true;
        try {
            Class<?> reg = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object instance = reg.getField("INSTANCE").get(null);
            channel = reg.getMethod("newEventDrivenChannel", String.class).invoke(instance, CHANNEL_NAME);
            channel.getClass().getMethod("register", Object.class).invoke(channel, INSTANCE);
            try {
                // Renderer init is tried here and again for each received packet. A failure is
                // only logged and does not undo the channel registration.
                Class.forName("com.lantafen.client.AshbringerGroundRender").getMethod("init").invoke(null);
            } catch (Throwable renderInitRemoved) {
                AWAshDebug.log("NET init: renderer init failed: " + renderInitRemoved.getClass().getName() + ":" + renderInitRemoved.getMessage());
            }
            AWAshDebug.log("NET init OK channel=" + CHANNEL_NAME + " sendMode=reflectSendToAll");
        } catch (Throwable ignored) {
            channel = null;
            AWAshDebug.log("NET init FAILED: " + ignored.getClass().getName() + ":" + ignored.getMessage());
        }
    }

    public static void broadcastOnce(Object world, double x, double y, double z, long tick) {
        try {
            if (world == null) return;
            // Returns on a client world. If the flag can't be read it defaults to false, and the
            // world is treated as a server.
            if (getBool(world, "field_72995_K", "isRemote", false)) return;
            // Example: dimension 0, x=10.7, y=64.2, z=-3.5 and tick 1200 give 0:10:64:-4:1200,
            // because floor(-3.5) is -4. getDim yields 0 when the dimension can't be read.
            String key = getDim(world) + ":" + (int)Math.floor(x) + ":" + (int)Math.floor(y) + ":" + (int)Math.floor(z) + ":" + tick;
            synchronized (sent) {
                // A key that is already present ends the call. The key is recorded before the
                // channel check, so a failed send still counts as sent.
                if (!sent.add(key)) return;
                // Once the set holds more than 256 keys it is emptied, and earlier keys can then
                // be broadcast again.
                if (sent.size() > 256) sent.clear();
            }
            // After its first call, init returns at once.
            init();
            AWAshDebug.log(world, "SERVER broadcastOnce sending sword packet key=" + key + " pos=" + fmt(x,y,z));
            if (channel == null) {
                AWAshDebug.log(world, "SERVER broadcastOnce failed: channel=null");
                return;
            }
            Class<?> unpooled = Class.forName("io.netty.buffer.Unpooled");
            Object buf = unpooled.getMethod("buffer").invoke(null);
            Method wr = buf.getClass().getMethod("writeDouble", double.class);
            // The payload is x, y and z as doubles in this order, matching the reads in
            // onClientPacket.
            wr.invoke(buf, x); wr.invoke(buf, y); wr.invoke(buf, z);
            Class<?> proxy = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
            Object packet;
            try {
                // First tries an FMLProxyPacket constructor that takes a ByteBuf. If that
                // constructor is absent or fails, the buffer is wrapped in a PacketBuffer and the
                // PacketBuffer constructor is used.
                packet = proxy.getConstructor(Class.forName("io.netty.buffer.ByteBuf"), String.class).newInstance(buf, CHANNEL_NAME);
                AWAshDebug.log(world, "SERVER packet built with ByteBuf ctor");
            } catch (Throwable ignored) {
                Class<?> byteBufClass = Class.forName("io.netty.buffer.ByteBuf");
                Class<?> packetBufferClass = Class.forName("net.minecraft.network.PacketBuffer");
                Object packetBuffer = packetBufferClass.getConstructor(byteBufClass).newInstance(buf);
                packet = proxy.getConstructor(packetBufferClass, String.class).newInstance(packetBuffer, CHANNEL_NAME);
                AWAshDebug.log(world, "SERVER packet built with PacketBuffer ctor");
            }
            // sendToAll is looked up with FMLProxyPacket as its parameter type.
            channel.getClass().getMethod("sendToAll", proxy).invoke(channel, packet);
            AWAshDebug.log(world, "SERVER sendToAll reflective SUCCESS");
        } catch (Throwable ignored) {
            AWAshDebug.log(world, "broadcastOnce FAILED: " + ignored.getClass().getName() + ":" + ignored.getMessage());
        }
    }

    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
        try {
            // The packet is read from the field named packet or field_150749_a.
            Object pkt = getField(event, "packet", "field_150749_a");
            if (pkt == null) {
                AWAshDebug.log("CLIENT packet event had packet=null");
                return;
            }
            // The doubles must be read in the order they were written. Reading fewer or more would
            // misplace the effect or throw.
            Object buf = pkt.getClass().getMethod("payload").invoke(pkt);
            Method rd = buf.getClass().getMethod("readDouble");
            double x = (Double)rd.invoke(buf);
            double y = (Double)rd.invoke(buf);
            double z = (Double)rd.invoke(buf);
            AWAshDebug.log("CLIENT packet received; spawning Ashbringer at " + fmt(x,y,z));
            Class<?> render = Class.forName("com.lantafen.client.AshbringerGroundRender");
            Method initMethod;
            // A renderer init failure is ignored here, and spawn is still attempted.
            try { initMethod = render.getMethod("init"); initMethod.invoke(null); } catch (Throwable ignored) {}
            render.getMethod("spawn", double.class, double.class, double.class).invoke(null, x, y, z);
            AWAshDebug.log("CLIENT spawn invoke SUCCESS");
        } catch (Throwable ignored) {
            AWAshDebug.log("CLIENT packet FAILED: " + ignored.getClass().getName() + ":" + ignored.getMessage());
        }
    }

    /**
     * Reads the provider, then its dimension id, each by primary or fallback name. Returns 0 when
     * either is missing, or when the id is not an Integer.
     */
    private static int getDim(Object world) {
        try {
            Object provider = getField(world, "field_73011_w", "provider");
            if (provider == null) return 0;
            Object d = getField(provider, "field_76574_g", "dimensionId");
            return d instanceof Integer ? ((Integer)d).intValue() : 0;
        } catch (Throwable ignored) { return 0; }
    }
    /**
     * Returns def when the field is absent or is not a Boolean.
     */
    private static boolean getBool(Object o, String primary, String fallback, boolean def) {
        try { Object v = getField(o, primary, fallback); return v instanceof Boolean ? ((Boolean)v).booleanValue() : def; }
        catch (Throwable ignored) { return def; }
    }
    /**
     * For each class from the runtime class upward, tries primary and then fallback before moving
     * to the superclass. Returns null for a null object, and throws NoSuchFieldException naming
     * both names when no class declares either.
     */
    private static Object getField(Object o, String primary, String fallback) throws Exception {
        if (o == null) return null;
        Class<?> c = o.getClass();
        while (c != null) {
            try { Field f = c.getDeclaredField(primary); f.setAccessible(true); return f.get(o); }
            catch (NoSuchFieldException ignored) {
                if (fallback != null) {
                    try { Field f = c.getDeclaredField(fallback); f.setAccessible(true); return f.get(o); }
                    catch (NoSuchFieldException ignored2) {}
                }
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(primary + "/" + fallback);
    }

    private static String fmt(double x, double y, double z) {
        // Locale.ROOT keeps a dot as the decimal separator. For example, 10.7, 64.2 and -3.5 print
        // as 10.70,64.20,-3.50.
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z);
    }
}
