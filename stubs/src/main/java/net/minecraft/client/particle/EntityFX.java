// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.particle;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * Motion is kept exactly as given; vanilla's EntityFX adds random jitter to it.
 */
public class EntityFX extends Entity {
    public float field_70552_h, field_70553_i, field_70551_j;

    public EntityFX(World world, double x, double y, double z, double mx, double my, double mz) {
        super(world);
        func_70107_b(x, y, z);
        field_70159_w = mx; field_70181_x = my; field_70179_y = mz;
    }

    protected void func_70088_a() {}
    protected void func_70037_a(NBTTagCompound nbt) {}
    protected void func_70014_b(NBTTagCompound nbt) {}
}
