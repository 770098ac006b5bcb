// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2APacketParticles extends Packet {
    public S2APacketParticles(String name, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count) {}
}
