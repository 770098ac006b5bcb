/*
 * Carries blue dust positions from the server to clients over an FML event-driven channel and
 * spawns the dust on the client by reflection. blueDust picks the path. When field_72995_K is set,
 * it calls spawnClient directly; otherwise send writes six doubles and sends them to the world's
 * dimension. onClientPacket reads them back and hands spawnClient to the client thread.
 * spawnClient looks up the client world and effect renderer, builds an EntityReddustFX with one of
 * two constructor shapes and adds it.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import net.minecraft.world.World;

/**
 * Particle proxy for Scythe of the Unmaker. The server sends dust positions over an
 * event-driven channel; client-only classes and fields are resolved lazily by name.
 */
public final class ScytheOfTheUnmakerParticleNet {
    private static final String CHANNEL_NAME = "AWScythePart";
    private static final ScytheOfTheUnmakerParticleNet INSTANCE = new ScytheOfTheUnmakerParticleNet();
    private static FMLEventChannel channel;
    private static boolean initTried;

    public static void init() {
        // initTried is set before the attempt, so a failed registration is never retried. channel
        // then stays null, and send does nothing.
        if (initTried) return;
        initTried = true;
        try {
            channel = NetworkRegistry.INSTANCE.newEventDrivenChannel(CHANNEL_NAME);
            // Registering INSTANCE lets the event bus deliver ClientCustomPacketEvent to
            // onClientPacket.
            channel.register(INSTANCE);
        } catch (Throwable ignored) {
            channel = null;
        }
    }

    public static void blueDust(World w, double x, double y, double z) {
        if (w == null) return;
        try {
            // If reading field_72995_K throws, control falls through to the send path.
            if (w.field_72995_K) {
                spawnClient(x, y, z, 0.20D, 0.61D, 0.90D);
                return;
            }
        } catch (Throwable ignored) {
        }
        send(w, x, y, z, 0.20D, 0.61D, 0.90D);
    }

    private static void send(World w, double x, double y, double z, double r, double g, double b) {
        try {
            init();
            if (channel == null) return;
            // The payload is 48 bytes: x, y, z, then r, g, b, each an 8-byte double.
            // onClientPacket must read them in this order.
            ByteBuf buf = Unpooled.buffer();
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
            buf.writeDouble(r);
            buf.writeDouble(g);
            buf.writeDouble(b);
            // Only the clients in the world's dimension receive it.
            channel.sendToDimension(new FMLProxyPacket(buf, CHANNEL_NAME), w.field_73011_w.field_76574_g);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
        try {
            // A short payload makes a read throw, and the catch drops the packet.
            if (event == null || event.packet == null) return;
            ByteBuf buf = event.packet.payload();
            // Java evaluates declarators left to right, so the reads match the write order.
            final double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble(),
                         r = buf.readDouble(), g = buf.readDouble(), b = buf.readDouble();
            // The packet arrives on the network thread; the particle is added on the client
            // thread, which draws it.
            Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            // x through b are declared final so the anonymous Runnable can capture them.
            minecraft.getClass().getMethod("func_152344_a", Runnable.class).invoke(minecraft, new Runnable() {
                public void run() {
                    spawnClient(x, y, z, r, g, b);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries, in order, the public field by the first name, the public field by the second name,
     * then the field declared on the runtime class under each name. getField also finds inherited
     * public fields; getDeclaredField does not. Only the last attempt lets its exception escape,
     * and spawnClient catches it.
     */
    private static Object getField(Object target, String mcp, String srg) throws Exception {
        try {
            Field f = target.getClass().getField(mcp);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
        }
        try {
            Field f = target.getClass().getField(srg);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
        }
        try {
            Field f = target.getClass().getDeclaredField(mcp);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
        }
        Field f = target.getClass().getDeclaredField(srg);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void spawnClient(double x, double y, double z, double r, double g, double b) {
        try {
            Object minecraft = Class.forName("net.minecraft.client.Minecraft")
                .getMethod("func_71410_x").invoke(null);
            // No particle is created when either lookup returns null.
            Object world = getField(minecraft, "theWorld", "field_71441_e");
            if (world == null) return;
            Object effects = getField(minecraft, "effectRenderer", "field_71452_i");
            if (effects == null) return;

            Object fx = null;
            Class<?> worldClass = Class.forName("net.minecraft.world.World");
            Class<?> fxClass = Class.forName("net.minecraft.client.particle.EntityFX");
            Class<?> dustClass = Class.forName("net.minecraft.client.particle.EntityReddustFX");

            // Constructor: EntityReddustFX(World, x, y, z, red, green, blue).
            try {
                Constructor<?> ctor = dustClass.getDeclaredConstructor(worldClass,
                    double.class, double.class, double.class, float.class, float.class, float.class);
                ctor.setAccessible(true);
                // Colours are narrowed to float to match the parameter types. If this shape is
                // missing, fx stays null and the eight-argument shape is tried with 1.0 in the
                // extra slot.
                fx = ctor.newInstance(world, x, y, z, (float)r, (float)g, (float)b);
            } catch (Throwable ignored) {
            }

            // Alternate constructor: EntityReddustFX(World, x, y, z, scale, red, green, blue).
            if (fx == null) {
                try {
                    Constructor<?> ctor = dustClass.getDeclaredConstructor(worldClass,
                        double.class, double.class, double.class, float.class, float.class, float.class, float.class);
                    ctor.setAccessible(true);
                    fx = ctor.newInstance(world, x, y, z, 1.0F, (float)r, (float)g, (float)b);
                } catch (Throwable ignored) {
                }
            }
            if (fx == null) return;

            try {
                // func_78873_a is tried first. If it throws, addEffect is used, and a failure
                // there is caught by the outer handler.
                effects.getClass().getMethod("func_78873_a", fxClass).invoke(effects, fx);
            } catch (Throwable ignored) {
                effects.getClass().getMethod("addEffect", fxClass).invoke(effects, fx);
            }
        } catch (Throwable ignored) {
        }
    }
}
