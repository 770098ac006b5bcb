// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.effect;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityLightningBolt extends Entity {
    private int life = 2;

    public EntityLightningBolt(World world, double x, double y, double z) {
        super(world);
        func_70012_b(x, y, z, 0.0F, 0.0F);
    }

    protected void func_70088_a() {}
    protected void func_70037_a(NBTTagCompound nbt) {}
    protected void func_70014_b(NBTTagCompound nbt) {}

    /** While it lives it strikes what stands within 3 blocks: fire damage and burning. */
    public void func_70071_h_() {
        super.func_70071_h_();
        if (life-- <= 0) { func_70106_y(); return; }
        if (field_70170_p.field_72995_K) return;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(field_70165_t - 3, field_70163_u - 3, field_70161_v - 3, field_70165_t + 3, field_70163_u + 9, field_70161_v + 3);
        // Damages entities directly, unlike the real bolt, which calls each one's lightning
        // handler, so no mob reacts specially.
        for (Object o : field_70170_p.func_72839_b(this, box)) {
            Entity e = (Entity) o;
            if (e.func_70097_a(DamageSource.field_76372_a, 5.0F)) e.func_70015_d(8);
        }
    }
}
