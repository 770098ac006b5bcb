/*
 * Carries a red dust particle, given as a position and a colour, either straight to the local
 * effect renderer or across a lazily created FML channel as a packet of six doubles. redDust
 * chooses the path. send builds and sends the packet. onClientPacket receives it through the
 * listener registered by init, reads the doubles back in the same order and passes them to
 * spawnClient on the client thread. The channel and initTried are static state that init sets once
 * and that send depends on.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.World;

/**
 * Sends red dust particle requests from the server to the clients in the world's dimension over an
 * event-driven FML channel, all through reflection. Any failure is swallowed, so the particle is
 * simply dropped.
 */
public final class AshbringerParticleNet {
   /**
    * Used both when init creates the channel and as the channel name of every FMLProxyPacket built
    * in send.
    */
   private static final String CHANNEL_NAME = "AWAshPart";
   /**
    * The only listener registered on the channel, so its onClientPacket is what receives incoming
    * packets.
    */
   private static final AshbringerParticleNet INSTANCE = new AshbringerParticleNet();
   /**
    * Stays null until init succeeds, and is reset to null if any registration step throws; send
    * then returns without sending.
    */
   private static Object channel = null;
   /**
    * Set before the attempt, so a failed init is never retried and channel stays null from then
    * on.
    */
   private static boolean initTried = false;

   /**
    * The body runs at most once; later calls return at once, whether or not the first call worked.
    */
   public static void init() {
      if (!initTried) {
         initTried = true;

         try {
            // Looks up NetworkRegistry.INSTANCE and asks it for a new event-driven channel under
            // CHANNEL_NAME.
            Class nrClass = Class.forName("cpw.mods.fml.common.network.NetworkRegistry");
            Object nrInstance = nrClass.getField("INSTANCE").get(null);
            channel = nrClass.getMethod("newEventDrivenChannel", String.class).invoke(nrInstance, CHANNEL_NAME);
            // Registering INSTANCE is what routes packets on this channel to onClientPacket.
            channel.getClass().getMethod("register", Object.class).invoke(channel, INSTANCE);
         } catch (Throwable e) {
            // Drops a channel that was created but could not get its listener registered.
            channel = null;
         }

      }
   }

   /**
    * A null world does nothing. When field_72995_K is set, the particle is spawned directly in
    * this process. Otherwise it goes to send, which also happens if reading the flag throws. The
    * colour travels as doubles and is narrowed to floats only in spawnClient.
    */
   public static void redDust(World world, double x, double y, double z, double r, double g, double b) {
      if (world != null) {
         try {
            if (world.field_72995_K) {
               spawnClient(x, y, z, r, g, b);
               return;
            }
         } catch (Throwable e) {
         }

         send(world, x, y, z, r, g, b);
      }
   }

   /**
    * Packs the six values and sends them to the clients in the world's dimension. A missing
    * channel or any failure drops the particle without notice.
    */
   private static void send(World world, double x, double y, double z, double r, double g, double b) {
      try {
         // Creates the channel lazily on the first send.
         init();
         if (channel == null) {
            return;
         }

         Class unpooledClass = Class.forName("io.netty.buffer.Unpooled");
         // A fresh buffer that the six writes fill with 48 bytes in the order x, y, z, r, g, b;
         // onClientPacket reads them back positionally, so both orders must stay the same.
         Object buffer = unpooledClass.getMethod("buffer").invoke(null);
         Method writeDouble = buffer.getClass().getMethod("writeDouble", Double.TYPE);
         writeDouble.invoke(buffer, x);
         writeDouble.invoke(buffer, y);
         writeDouble.invoke(buffer, z);
         writeDouble.invoke(buffer, r);
         writeDouble.invoke(buffer, g);
         writeDouble.invoke(buffer, b);
         Class fmlPacketClass = Class.forName("cpw.mods.fml.common.network.internal.FMLProxyPacket");
         Object packet = null;

         // Older FML takes a raw ByteBuf, newer builds want it wrapped in a PacketBuffer
         try {
            Class byteBufClass = Class.forName("io.netty.buffer.ByteBuf");
            packet = fmlPacketClass.getConstructor(byteBufClass, String.class).newInstance(buffer, CHANNEL_NAME);
         } catch (Throwable e) {
            // Reached when the ByteBuf constructor is missing or throws; wraps the same filled
            // buffer and tries again.
            Class byteBufClass = Class.forName("io.netty.buffer.ByteBuf");
            Class packetBufferClass = Class.forName("net.minecraft.network.PacketBuffer");
            Object packetBuffer = packetBufferClass.getConstructor(byteBufClass).newInstance(buffer);
            packet = fmlPacketClass.getConstructor(packetBufferClass, String.class).newInstance(packetBuffer, CHANNEL_NAME);
         }

         // Only the clients in the world's dimension receive it.
         channel.getClass().getMethod("sendToDimension", fmlPacketClass, int.class).invoke(channel, packet, world.field_73011_w.field_76574_g);
      } catch (Throwable e) {
      }

   }

   /**
    * The packet is read from the event under either of its two field names, and a null packet ends
    * the handler quietly.
    */
   @SubscribeEvent
   public void onClientPacket(FMLNetworkEvent.ClientCustomPacketEvent event) {
      try {
         Object packet = getField(event, "packet", "field_150749_a");
         if (packet == null) {
            return;
         }

         // Reads are positional: any change to the write order in send must be mirrored here.
         Object buffer = packet.getClass().getMethod("payload").invoke(packet);
         Method readDouble = buffer.getClass().getMethod("readDouble");
         double x = (Double)readDouble.invoke(buffer);
         double y = (Double)readDouble.invoke(buffer);
         double z = (Double)readDouble.invoke(buffer);
         double r = (Double)readDouble.invoke(buffer);
         double g = (Double)readDouble.invoke(buffer);
         double b = (Double)readDouble.invoke(buffer);
         // The packet arrives on the network thread; the particle is added on the client thread,
         // which draws it.
         Object mc = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
         mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, new Runnable() {
            public void run() {
               spawnClient(x, y, z, r, g, b);
            }
         });
      } catch (Throwable e) {
      }

   }

   // Tries public then declared fields, each under both given names
   private static Object getField(Object target, String name1, String name2) throws Exception {
      // Each lookup uses the runtime class of target. getField also sees inherited public fields,
      // while getDeclaredField sees only fields declared on that exact class. If all four attempts
      // fail, the last exception reaches the caller.
      try {
         Field f = target.getClass().getField(name1);
         f.setAccessible(true);
         return f.get(target);
      } catch (Throwable e) {
         try {
            Field f = target.getClass().getField(name2);
            f.setAccessible(true);
            return f.get(target);
         } catch (Throwable e1) {
            try {
               Field f = target.getClass().getDeclaredField(name1);
               f.setAccessible(true);
               return f.get(target);
            } catch (Throwable e2) {
               Field f = target.getClass().getDeclaredField(name2);
               f.setAccessible(true);
               return f.get(target);
            }
         }
      }
   }

   /**
    * Returns early when either the client world or the effect renderer reads as null. Every
    * failure is caught, so callers never see an exception.
    */
   private static void spawnClient(double x, double y, double z, double r, double g, double b) {
      try {
         Object mc = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
         // Both this and the renderer are read through getField, each under its two names.
         Object world = getField(mc, "theWorld", "field_71441_e");
         if (world == null) {
            return;
         }

         Object renderer = getField(mc, "effectRenderer", "field_71452_i");
         if (renderer == null) {
            return;
         }

         Object fx = null;
         Class worldClass = Class.forName("net.minecraft.world.World");
         Class fxClass = Class.forName("net.minecraft.client.particle.EntityFX");
         Class reddustClass = Class.forName("net.minecraft.client.particle.EntityReddustFX");

         try {
            // Tries the seven-argument constructor first, with the colour narrowed to floats.
            Constructor ctor = reddustClass.getDeclaredConstructor(worldClass, Double.TYPE, Double.TYPE, Double.TYPE, Float.TYPE, Float.TYPE, Float.TYPE);
            ctor.setAccessible(true);
            fx = ctor.newInstance(world, x, y, z, (float)r, (float)g, (float)b);
         } catch (Throwable e) {
            // Fall back to the constructor taking an extra scale argument
            try {
               Constructor ctor = reddustClass.getDeclaredConstructor(worldClass, Double.TYPE, Double.TYPE, Double.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE);
               ctor.setAccessible(true);
               // The scale is fixed at 1.0F and comes before the colour.
               fx = ctor.newInstance(world, x, y, z, 1.0F, (float)r, (float)g, (float)b);
            } catch (Throwable e1) {
            }
         }

         // Both constructors failed, so there is nothing to add.
         if (fx == null) {
            return;
         }

         // Adds the particle through func_78873_a and falls back to addEffect when that lookup or
         // call throws; an addEffect failure ends in the outer catch.
         try {
            renderer.getClass().getMethod("func_78873_a", fxClass).invoke(renderer, fx);
         } catch (Throwable e) {
            renderer.getClass().getMethod("addEffect", fxClass).invoke(renderer, fx);
         }
      } catch (Throwable e) {
      }

   }
}
