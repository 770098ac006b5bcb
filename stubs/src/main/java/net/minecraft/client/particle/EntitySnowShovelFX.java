// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.particle;

import net.minecraft.world.World;

public class EntitySnowShovelFX extends EntityFX {
    public EntitySnowShovelFX(World world, double x, double y, double z, double mx, double my, double mz) {
        super(world, x, y, z, mx, my, mz);
    }
}
