// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.network.play.client;

import net.minecraft.network.Packet;

/** A client's custom payload: a channel name and its bytes. */
public class C17PacketCustomPayload extends Packet {
    public final String field_149172_a;
    public final byte[] field_149173_c;

    public C17PacketCustomPayload(String channel, byte[] data) {
        this.field_149172_a = channel;
        this.field_149173_c = data;
    }
}
