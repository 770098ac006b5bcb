// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.particle;

import net.minecraft.world.World;

/** Coloured dust: the three floats are its colour (a red of 0 reads as 1); it does not move. */
public class EntityReddustFX extends EntityFX {
    public EntityReddustFX(World world, double x, double y, double z, float r, float g, float b) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        field_70552_h = r == 0.0F ? 1.0F : r;
        field_70553_i = g;
        field_70551_j = b;
    }
}
