// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import io.netty.buffer.Unpooled;
import net.minecraft.network.Packet;
import net.minecraft.network.play.client.C17PacketCustomPayload;

/** The client's side of the connection: a custom payload goes to the server on its channel. */
public class NetHandlerPlayClient {
    public void func_147297_a(Packet packet) {
        if (packet instanceof C17PacketCustomPayload) {
            C17PacketCustomPayload p = (C17PacketCustomPayload) packet;
            NetworkRegistry.INSTANCE.deliverToServer(new FMLProxyPacket(Unpooled.wrappedBuffer(p.field_149561_c), p.field_149562_a));
        }
    }
}
