// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.network.play.client;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.Packet;

/** A client's custom payload on a named channel. */
public class C17PacketCustomPayload extends Packet {
    public final String field_149562_a;
    public final byte[] field_149561_c;

    public C17PacketCustomPayload(String channel, ByteBuf data) {
        this.field_149562_a = channel;
        this.field_149561_c = new byte[data.readableBytes()];
        data.getBytes(data.readerIndex(), field_149561_c);
    }
}
