/*
 * send packs a position as three doubles plus an int variant for the AWStaffProj channel.
 * onClientPacket unpacks them in the same order and queues renderIceBall on the client. Nothing is
 * kept between packets, so there is no list or tick handler, and init only creates and registers
 * the channel. The static channel and the one-shot initTried flag are shared by init and send,
 * which calls init itself before each use.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * Sends ice-ball particle bursts to the clients in a dimension, and each packet is drawn once on
 * the client thread.
 */
public final class StaffProjectileNet {

    private static final String CHANNEL_NAME = "AWStaffProj";
    private static final StaffProjectileNet INSTANCE = new StaffProjectileNet();
    private static final Random RAND = new Random();

    private static Object channel;
    private static boolean initTried;

    /**
     * Only the first call does any work; if it fails, channel stays null for good and every send
     * returns early.
     */
    public static void init() {
        if (initTried) {
            return;
        }
        initTried = true;
        try {
            Class<?> networkRegistryClass = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object networkRegistry = networkRegistryClass.getField("INSTANCE").get(null);
            channel = networkRegistryClass.getMethod("newEventDrivenChannel", String.class).invoke(networkRegistry, CHANNEL_NAME);
            channel.getClass().getMethod("register", Object.class).invoke(channel, INSTANCE);
        } catch (Throwable ignored) {
            // Cleared in case creation succeeded but register threw, so send does not use that
            // channel.
            channel = null;
        }
    }

    /**
     * The payload is x, y and z as doubles, then variant as an int, 28 bytes in all, and
     * onClientPacket must read it in exactly this order.
     */
    public static void send(Object dimension, double x, double y, double z, int variant) {
        try {
            init();
            if (channel == null) {
                return;
            }
            Object buffer = Class.forName("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
            // This is the buffer's runtime class, used only to look up the write methods.
            Class<?> byteBufClass = buffer.getClass();
            byteBufClass.getMethod("writeDouble", Double.TYPE).invoke(buffer, Double.valueOf(x));
            byteBufClass.getMethod("writeDouble", Double.TYPE).invoke(buffer, Double.valueOf(y));
            byteBufClass.getMethod("writeDouble", Double.TYPE).invoke(buffer, Double.valueOf(z));
            byteBufClass.getMethod("writeInt", int.class).invoke(buffer, Integer.valueOf(variant));
            Class<?> packetClass = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
            Object packet;
            // Uses the ByteBuf constructor, and falls back to wrapping the buffer in a
            // PacketBuffer for the other constructor.
            try {
                packet = packetClass.getConstructor(Class.forName("io.netty.buffer.ByteBuf"), String.class).newInstance(buffer, CHANNEL_NAME);
            } catch (Throwable ignored) {
                Class<?> packetBufferClass = Class.forName("net.minecraft.network.PacketBuffer");
                Object packetBuffer = packetBufferClass.getConstructor(Class.forName("io.netty.buffer.ByteBuf")).newInstance(buffer);
                packet = packetClass.getConstructor(packetBufferClass, String.class).newInstance(packetBuffer, CHANNEL_NAME);
            }
            // When no dimension id can be read, including for a null dimension, the packet goes to
            // every client through sendToAll.
            Object dimensionId = getField(getField(dimension, "provider", "field_73011_w"), "dimensionId", "field_76574_g");
            if (dimensionId instanceof Integer) {
                channel.getClass().getMethod("sendToDimension", packetClass, int.class).invoke(channel, packet, dimensionId);
            } else {
                channel.getClass().getMethod("sendToAll", packetClass).invoke(channel, packet);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
        try {
            Object packet = getField(event, "packet", "field_150749_a");
            if (packet == null) return;
            Object payload = packet.getClass().getMethod("payload").invoke(packet);
            double x = ((Double) payload.getClass().getMethod("readDouble").invoke(payload)).doubleValue();
            double y = ((Double) payload.getClass().getMethod("readDouble").invoke(payload)).doubleValue();
            double z = ((Double) payload.getClass().getMethod("readDouble").invoke(payload)).doubleValue();
            int variant = ((Integer) payload.getClass().getMethod("readInt").invoke(payload)).intValue();
            // The packet arrives on the network thread; the particles are added on the client
            // thread, which draws them.
            Object minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            // The anonymous Runnable reads the four locals directly, which compiles only because
            // none of them is reassigned after being read.
            minecraft.getClass().getMethod("func_152344_a", Runnable.class).invoke(minecraft, new Runnable() {
                public void run() {
                    renderIceBall(x, y, z, variant);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Places 8 snow particles π/4 apart around a ring of radius 0.16 on x and z, starting at angle
     * variant × 2.4 radians, with y shifted by sin(1.41 × angle) × 0.16. For variant 1 the first
     * particle sits at angle 2.4, about x − 0.118 and z + 0.108. Each particle gets a random speed
     * of up to ±0.005 on every axis.
     */
    private static void renderIceBall(double x, double y, double z, int variant) {
        try {
            double seed = variant * 2.4D;
            for (int i = 0; i < 8; i++) {
                double angle = seed + i * Math.PI * 2.0D / 8.0D;
                double px = x + Math.cos(angle) * 0.16D;
                double py = y + Math.sin(angle * 1.41D) * 0.16D;
                double pz = z + Math.sin(angle) * 0.16D;
                // Even indexes move up 0.08 and odd ones move down 0.08, so neighbouring particles
                // alternate above and below the ring.
                py += (i & 1) == 0 ? 0.08D : -0.08D;
                spawnClient("snowshovel", px, py, pz, (RAND.nextDouble() - 0.5D) * 0.010D, (RAND.nextDouble() - 0.5D) * 0.010D, (RAND.nextDouble() - 0.5D) * 0.010D);
            }
            // This parity test means even variants, negatives included, add one motionless cloud
            // particle at the centre.
            if ((variant & 1) == 0) {
                spawnClient("cloud", x, y, z, 0.0D, 0.0D, 0.0D);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the client world and effect renderer again on each call and returns unless both exist.
     * It then builds the particle with the public six-argument constructor, or else the declared
     * one, and adds it under either renderer method name.
     */
    private static void spawnClient(String type, double x, double y, double z, double vx, double vy, double vz) {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object world = getField(minecraft, "field_71441_e", "theWorld");
            Object effectRenderer = getField(minecraft, "field_71452_i", "effectRenderer");
            if (world == null || effectRenderer == null) return;
            String className = "cloud".equals(type) ? "net.minecraft.client.particle.EntityCloudFX" : "net.minecraft.client.particle.EntitySnowShovelFX";
            Class<?> particleClass = Class.forName(className);
            Object particle;
            try {
                particle = particleClass.getConstructor(Class.forName("net.minecraft.world.World"), Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE)
                        .newInstance(world, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Double.valueOf(vx), Double.valueOf(vy), Double.valueOf(vz));
            } catch (Throwable ignored) {
                particle = particleClass.getDeclaredConstructor(Class.forName("net.minecraft.world.World"), Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE)
                        .newInstance(world, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Double.valueOf(vx), Double.valueOf(vy), Double.valueOf(vz));
            }
            Class<?> entityFxClass = Class.forName("net.minecraft.client.particle.EntityFX");
            try {
                effectRenderer.getClass().getMethod("func_78873_a", entityFxClass).invoke(effectRenderer, particle);
            } catch (Throwable ignored) {
                effectRenderer.getClass().getMethod("addEffect", entityFxClass).invoke(effectRenderer, particle);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries public fields by each name, inherited ones included, then fields declared on the
     * target's own class by each name, made accessible. Non-public fields of superclasses are not
     * searched, and a null target fails every attempt and gives null.
     */
    private static Object getField(Object target, String mcp, String srg) {
        try {
            return target.getClass().getField(mcp).get(target);
        } catch (Throwable ignored) {
        }
        try {
            return target.getClass().getField(srg).get(target);
        } catch (Throwable ignored) {
        }
        try {
            Field field = target.getClass().getDeclaredField(mcp);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
        }
        try {
            Field field = target.getClass().getDeclaredField(srg);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
