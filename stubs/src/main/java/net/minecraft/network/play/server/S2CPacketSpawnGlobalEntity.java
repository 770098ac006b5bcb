// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

/** Spawns a global entity (type 1: lightning) on the client at fixed-point x, y, z. */
public class S2CPacketSpawnGlobalEntity extends Packet {
    private int field_149059_a, field_149057_b, field_149058_c, field_149055_d, field_149056_e;

    public S2CPacketSpawnGlobalEntity() {}
}
