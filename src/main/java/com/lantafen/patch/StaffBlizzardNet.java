/*
 * Server code calls send with a world object, a block position and a tick count. The four ints
 * travel over the AWStaffBliz channel, onClientPacket merges them into the shared VISUALS list,
 * and onClientTick counts each entry down and draws it every client tick. send calls init first,
 * so no separate setup call is needed. init registers the single INSTANCE both as the channel
 * handler and on the FML bus, which delivers the client ticks. Both handlers touch VISUALS only
 * inside blocks synchronized on it.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Sends blizzard visuals to the clients in a dimension, then spawns them at a block position for a
 * number of client ticks. All FML and netty access is reflective, so a missing class or method
 * leaves the feature inert instead of failing.
 */
public final class StaffBlizzardNet {

    /**
     * Used both to create the channel and to label every packet, so the two uses always agree.
     */
    private static final String CHANNEL_NAME = "AWStaffBliz";
    private static final StaffBlizzardNet INSTANCE = new StaffBlizzardNet();
    /**
     * Holds at most one Visual per block position, because onClientPacket merges entries with
     * matching positions.
     */
    private static final ArrayList<Visual> VISUALS = new ArrayList<Visual>();
    private static final Random RAND = new Random();

    /**
     * Stays null when channel creation or registration fails, and initTried makes that result
     * permanent because init never retries.
     */
    private static Object channel;
    private static boolean initTried;

    /**
     * Channel setup and bus registration are tried separately, so a failed channel still leaves
     * INSTANCE on the bus for client ticks, and a failed bus registration still leaves the
     * channel.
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
            // Cleared in case the channel was created but register threw, so send returns early
            // instead of using it.
            channel = null;
        }
        try {
            Class<?> eventBusClass = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object commonHandler = eventBusClass.getMethod("instance").invoke(null);
            Object bus = eventBusClass.getMethod("bus").invoke(commonHandler);
            bus.getClass().getMethod("register", Object.class).invoke(bus, INSTANCE);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Writes x, y, z and ticks as four ints in that order, and onClientPacket reads them back in
     * the same order; any failure drops the packet without notice.
     */
    public static void send(Object dimension, int x, int y, int z, int ticks) {
        try {
            init();
            if (channel == null) {
                return;
            }
            Object buffer = Class.forName("io.netty.buffer.Unpooled").getMethod("buffer").invoke(null);
            buffer.getClass().getMethod("writeInt", int.class).invoke(buffer, Integer.valueOf(x));
            buffer.getClass().getMethod("writeInt", int.class).invoke(buffer, Integer.valueOf(y));
            buffer.getClass().getMethod("writeInt", int.class).invoke(buffer, Integer.valueOf(z));
            buffer.getClass().getMethod("writeInt", int.class).invoke(buffer, Integer.valueOf(ticks));
            Class<?> packetClass = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
            Object packet;
            // Uses the FMLProxyPacket constructor that takes a ByteBuf. When that constructor is
            // not found, it wraps the buffer in a PacketBuffer and uses the other constructor.
            try {
                packet = packetClass.getConstructor(Class.forName("io.netty.buffer.ByteBuf"), String.class).newInstance(buffer, CHANNEL_NAME);
            } catch (Throwable ignored) {
                Class<?> byteBufClass = Class.forName("io.netty.buffer.ByteBuf");
                Class<?> packetBufferClass = Class.forName("net.minecraft.network.PacketBuffer");
                Object packetBuffer = packetBufferClass.getConstructor(byteBufClass).newInstance(buffer);
                packet = packetClass.getConstructor(packetBufferClass, String.class).newInstance(packetBuffer, CHANNEL_NAME);
            }
            // Reads dimension.provider.dimensionId, trying both names for each field. A null
            // dimension or a missing field gives null, and the packet then goes to every client
            // through sendToAll.
            Object dimensionId = getField(getField(dimension, "provider", "field_73011_w"), "dimensionId", "field_76574_g");
            if (dimensionId instanceof Integer) {
                channel.getClass().getMethod("sendToDimension", packetClass, int.class).invoke(channel, packet, dimensionId);
            } else {
                channel.getClass().getMethod("sendToAll", packetClass).invoke(channel, packet);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the four ints from the payload. A Visual already at the same x, y, z keeps the larger
     * tick count instead of getting a second entry: with 30 stored, a packet of 20 leaves 30 and a
     * packet of 50 sets 50.
     */
    @SubscribeEvent
    public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
        try {
            Object packet = getField(event, "packet", "field_150749_a");
            if (packet == null) return;
            Object payload = packet.getClass().getMethod("payload").invoke(packet);
            int x = ((Integer) payload.getClass().getMethod("readInt").invoke(payload)).intValue();
            int y = ((Integer) payload.getClass().getMethod("readInt").invoke(payload)).intValue();
            int z = ((Integer) payload.getClass().getMethod("readInt").invoke(payload)).intValue();
            int ticks = ((Integer) payload.getClass().getMethod("readInt").invoke(payload)).intValue();
            synchronized (VISUALS) {
                Visual found = null;
                for (int i = 0; i < VISUALS.size(); i++) {
                    Visual candidate = VISUALS.get(i);
                    if (candidate.x == x && candidate.y == y && candidate.z == z) {
                        found = candidate;
                        break;
                    }
                }
                if (found != null) {
                    found.ticks = Math.max(found.ticks, ticks);
                } else {
                    VISUALS.add(new Visual(x, y, z, ticks));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        try {
            // Acting only in the END phase limits the work to once per client tick; nothing
            // happens while the client has no world.
            if (event.phase != TickEvent.Phase.END) return;
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object world = getField(minecraft, "field_71441_e", "theWorld");
            if (world == null) {
                return;
            }
            synchronized (VISUALS) {
                Iterator<Visual> it = VISUALS.iterator();
                while (it.hasNext()) {
                    Visual visual = it.next();
                    // Because the count drops before the check, a Visual sent with 3 ticks draws
                    // on two ticks and is removed on the third, and one sent with 1 or less never
                    // draws.
                    visual.ticks--;
                    if (visual.ticks <= 0) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        it.remove();
                        continue;
                    }
                    // Adds 48 snow particles per Visual per tick. They spread up to 4.5 blocks
                    // either side of the block centre on x and z, and 3 to 14 blocks above y. Each
                    // moves at (0.02, -0.03, 0.02).
                    for (int i = 0; i < 48; i++) {
                        spawnClient(world, "snowshovel", visual.x + 0.5D + (RAND.nextDouble() - 0.5D) * 9.0D, visual.y + 3.0D + RAND.nextDouble() * 11.0D, visual.z + 0.5D + (RAND.nextDouble() - 0.5D) * 9.0D, 0.020D, -0.030D, 0.020D);
                    }
                    for (int i = 0; i < 0; i++) {
                        spawnClient(world, "cloud", visual.x + 0.5D + (RAND.nextDouble() - 0.5D) * 10.0D, visual.y + 2.0D + RAND.nextDouble() * 9.0D, visual.z + 0.5D + (RAND.nextDouble() - 0.5D) * 10.0D, 0.0D, -0.020D, 0.0D);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Picks EntityCloudFX for "cloud" and EntitySnowShovelFX for any other type. It builds the
     * particle with the public six-argument constructor, or else with the declared one made
     * accessible. It then adds the particle to the client's effect renderer under either method
     * name. A failure loses only that particle.
     */
    private static void spawnClient(Object world, String type, double x, double y, double z, double vx, double vy, double vz) {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
            Object effectRenderer = getField(minecraft, "field_71452_i", "effectRenderer");
            if (effectRenderer == null) {
                return;
            }
            String particleClassName = "cloud".equals(type) ? "net.minecraft.client.particle.EntityCloudFX" : "net.minecraft.client.particle.EntitySnowShovelFX";
            Class<?> particleClass = Class.forName(particleClassName);
            Object particle;
            try {
                particle = particleClass.getConstructor(Class.forName("net.minecraft.world.World"), Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE).newInstance(world, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Double.valueOf(vx), Double.valueOf(vy), Double.valueOf(vz));
            } catch (Throwable ignored) {
                Constructor<?> ctor = particleClass.getDeclaredConstructor(Class.forName("net.minecraft.world.World"), Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
                ctor.setAccessible(true);
                particle = ctor.newInstance(world, Double.valueOf(x), Double.valueOf(y), Double.valueOf(z), Double.valueOf(vx), Double.valueOf(vy), Double.valueOf(vz));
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
     * Searches the target's class and then each superclass, trying the first name and then the
     * second at each level, private fields included. A null target, or no level with either name,
     * gives null, which lets nested calls such as the dimension lookup in send chain without null
     * checks.
     */
    private static Object getField(Object target, String mcp, String srg) {
        if (target == null) return null;
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(mcp);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
            }
            try {
                Field field = cls.getDeclaredField(srg);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    static class Visual {
        final int x;
        final int y;
        final int z;
        int ticks;

        Visual(int x, int y, int z, int ticks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.ticks = ticks;
        }
    }
}
