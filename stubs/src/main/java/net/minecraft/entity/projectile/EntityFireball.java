// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.projectile;

import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class EntityFireball extends Entity {
    public EntityLivingBase field_70235_a;
    public double field_70232_b, field_70233_c, field_70230_d;
    private int ticksInAir;

    public EntityFireball(World world) {
        super(world);
        func_70105_a(1.0F, 1.0F);
    }

    /** Fired by the shooter along (ax, ay, az), from the shooter's position. */
    public EntityFireball(World world, EntityLivingBase shooter, double ax, double ay, double az) {
        this(world);
        this.field_70235_a = shooter;
        func_70012_b(shooter.field_70165_t, shooter.field_70163_u, shooter.field_70161_v, shooter.field_70177_z, shooter.field_70125_A);
        // No random spread is added to the aim, unlike the real fireball, which jitters each axis
        // first.
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        field_70232_b = ax / len * 0.1D; field_70233_c = ay / len * 0.1D; field_70230_d = az / len * 0.1D;
    }

    protected void func_70088_a() {}
    protected void func_70037_a(NBTTagCompound nbt) {}
    protected void func_70014_b(NBTTagCompound nbt) {}
    public boolean func_70067_L() { return true; }

    /** Flies along its motion and hits the first living entity or block in its path. */
    public void func_70071_h_() {
        super.func_70071_h_();
        ticksInAir++;
        Vec3 from = Vec3.func_72443_a(field_70165_t, field_70163_u, field_70161_v);
        Vec3 to = Vec3.func_72443_a(field_70165_t + field_70159_w, field_70163_u + field_70181_x, field_70161_v + field_70179_y);
        MovingObjectPosition hit = field_70170_p.func_72933_a(from, to);
        if (hit != null) to = hit.field_72307_f;
        double best = Double.MAX_VALUE;
        List list = field_70170_p.func_72839_b(this, field_70121_D.func_72321_a(field_70159_w, field_70181_x, field_70179_y).func_72314_b(1.0D, 1.0D, 1.0D));
        for (Object o : list) {
            Entity e = (Entity) o;
            if (!e.func_70067_L() || e == field_70235_a && ticksInAir < 25) continue;
            AxisAlignedBB box = e.field_70121_D.func_72314_b(0.3D, 0.3D, 0.3D);
            MovingObjectPosition m = box.func_72327_a(from, to);
            if (m != null && from.func_72438_d(m.field_72307_f) < best) {
                best = from.func_72438_d(m.field_72307_f);
                hit = new MovingObjectPosition(e);
            }
        }
        if (hit != null) func_70227_a(hit);
        if (field_70128_L) return;
        // Moves to a block hit point when found; the real fireball always adds its full motion.
        func_70107_b(to.field_72450_a, to.field_72448_b, to.field_72449_c);
        field_70159_w += field_70232_b; field_70181_x += field_70233_c; field_70179_y += field_70230_d;
        // Always 0.95; the real fireball drags by 0.8 in water.
        field_70159_w *= 0.95D; field_70181_x *= 0.95D; field_70179_y *= 0.95D;
    }

    protected abstract void func_70227_a(MovingObjectPosition hit);
}
