// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * A named channel with its own bus of packet handlers. There is one client in this JVM; on the
 * server it is NetworkRegistry.serverPlayer. The sends to clients reach it when it is among the
 * receivers (always while serverPlayer is unset), and NetworkRegistry delivers the packet by its
 * channel name.
 */
public class FMLEventChannel {
    private final String name;
    private final EventBus bus;

    FMLEventChannel(String name) {
        this.name = name;
        this.bus = new EventBus();
    }

    public String name() {
        return name;
    }

    /** The handlers registered on this channel. */
    public EventBus bus() {
        return bus;
    }

    public void register(Object handler) {
        bus.register(handler);
    }

    public void sendToAll(FMLProxyPacket pkt) {
        NetworkRegistry.INSTANCE.deliverToClient(pkt);
    }

    public void sendToAllAround(FMLProxyPacket pkt, NetworkRegistry.TargetPoint point) {
        EntityPlayerMP client = NetworkRegistry.serverPlayer;
        if (client != null) {
            if (client.field_71093_bK != point.dimension) return;
            double dx = client.field_70165_t - point.x;
            double dy = client.field_70163_u - point.y;
            double dz = client.field_70161_v - point.z;
            if (dx * dx + dy * dy + dz * dz >= point.range * point.range) return;
        }
        NetworkRegistry.INSTANCE.deliverToClient(pkt);
    }

    public void sendToDimension(FMLProxyPacket pkt, int dimensionId) {
        EntityPlayerMP client = NetworkRegistry.serverPlayer;
        if (client != null && client.field_71093_bK != dimensionId) return;
        NetworkRegistry.INSTANCE.deliverToClient(pkt);
    }
}
