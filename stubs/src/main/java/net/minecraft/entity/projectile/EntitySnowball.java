// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntitySnowball extends Entity {
    public EntityLivingBase thrower;

    public EntitySnowball(World world) { super(world); func_70105_a(0.25F, 0.25F); }

    /** Thrown from the thrower's eyes along its look. */
    public EntitySnowball(World world, EntityLivingBase thrower) {
        this(world);
        this.thrower = thrower;
        func_70012_b(thrower.field_70165_t, thrower.field_70163_u + thrower.func_70047_e(), thrower.field_70161_v, thrower.field_70177_z, thrower.field_70125_A);
        // No spread, flight or impact here; the real snowball jitters its aim and hits what it
        // meets.
        net.minecraft.util.Vec3 look = thrower.func_70040_Z();
        field_70159_w = look.field_72450_a * 1.5D; field_70181_x = look.field_72448_b * 1.5D; field_70179_y = look.field_72449_c * 1.5D;
    }

    protected void func_70088_a() {}
    protected void func_70037_a(NBTTagCompound nbt) {}
    protected void func_70014_b(NBTTagCompound nbt) {}
}
