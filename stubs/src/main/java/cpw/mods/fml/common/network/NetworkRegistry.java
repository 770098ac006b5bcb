// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import cpw.mods.fml.relauncher.Side;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

/**
 * The channels by name, and the delivery of packets between the one client and the server inside
 * this JVM. A delivered packet carries its own copy of the payload's readable bytes, as if it had
 * crossed a wire; a packet on a channel that nobody created is dropped.
 */
public enum NetworkRegistry {
    INSTANCE;

    /**
     * The server player of the one client in this JVM: the sender of the packets the client sends,
     * and the receiver that sendTo / sendToAllAround / sendToDimension check. Set by the code that
     * sets up the worlds (or a test); while null, the client receives every packet sent to clients
     * and what it sends to the server is dropped.
     */
    public static EntityPlayerMP serverPlayer;

    private final Map<String, FMLEventChannel> channels = new LinkedHashMap<String, FMLEventChannel>();

    /** One channel per name: asking again returns the same channel. */
    public synchronized FMLEventChannel newEventDrivenChannel(String name) {
        FMLEventChannel channel = channels.get(name);
        if (channel == null) {
            channel = new FMLEventChannel(name);
            channels.put(name, channel);
        }
        return channel;
    }

    /** The channels by name, in creation order. */
    public synchronized Map<String, FMLEventChannel> channels() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, FMLEventChannel>(channels));
    }

    /** Posts a ClientCustomPacketEvent on the packet's channel, with the effective side CLIENT. */
    public void deliverToClient(FMLProxyPacket pkt) {
        FMLEventChannel channel = channelOf(pkt);
        if (channel == null) return;
        FMLCommonHandler fml = FMLCommonHandler.instance();
        Side old = fml.setEffectiveSide(Side.CLIENT);
        try {
            channel.bus().post(new FMLNetworkEvent.ClientCustomPacketEvent(copy(pkt)));
        } finally {
            fml.setEffectiveSide(old);
        }
    }

    /**
     * Posts a ServerCustomPacketEvent from serverPlayer on the packet's channel, with the effective
     * side SERVER. Also the way in for a client's vanilla custom-payload packet (C17) on a channel.
     */
    public void deliverToServer(FMLProxyPacket pkt) {
        FMLEventChannel channel = channelOf(pkt);
        EntityPlayerMP sender = serverPlayer;
        if (channel == null || sender == null) return;
        FMLCommonHandler fml = FMLCommonHandler.instance();
        Side old = fml.setEffectiveSide(Side.SERVER);
        try {
            channel.bus().post(new FMLNetworkEvent.ServerCustomPacketEvent(copy(pkt), new NetHandlerPlayServer(sender)));
        } finally {
            fml.setEffectiveSide(old);
        }
    }

    private synchronized FMLEventChannel channelOf(FMLProxyPacket pkt) {
        return pkt == null ? null : channels.get(pkt.channel());
    }

    private static FMLProxyPacket copy(FMLProxyPacket pkt) {
        return new FMLProxyPacket(pkt.payload().copy(), pkt.channel());
    }

    /** Where a packet sent with sendToAllAround goes: players in the dimension within range. */
    public static class TargetPoint {
        public final int dimension;
        public final double x;
        public final double y;
        public final double z;
        public final double range;

        public TargetPoint(int dimension, double x, double y, double z, double range) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.range = range;
        }
    }
}
