// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Holds the position, motion, fire and box state every entity shares; a tick records the old
 * position, burns and ages, and block checks look at single blocks rather than sweeping the box as
 * vanilla does.
 */
public abstract class Entity {
    private static int nextEntityID;

    public int field_145783_c = nextEntityID++;
    public World field_70170_p;
    public double field_70169_q, field_70167_r, field_70166_s;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A, field_70126_B;
    public final AxisAlignedBB field_70121_D = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
    public boolean field_70122_E, field_70133_I, field_70160_al, field_70128_L, field_70145_X;
    public float field_70130_N = 0.6F, field_70131_O = 1.8F, field_70129_M;
    public float field_70143_R, field_70141_P;
    public int field_70173_aa, field_70172_ad, field_71093_bK;
    public int field_70151_c;
    public Entity field_70154_o;
    protected Random field_70146_Z = new Random();
    protected DataWatcher field_70180_af;
    protected UUID field_96093_i = UUID.randomUUID();
    private NBTTagCompound customEntityData;
    private boolean sneaking, invisible;

    public Entity(World world) {
        this.field_70170_p = world;
        this.field_70180_af = new DataWatcher(this);
        func_70107_b(0, 0, 0);
        // Vanilla registers data ids 0 and 1 before func_70088_a; none are registered here, so a
        // subclass can reuse them.
        func_70088_a();
    }

    protected abstract void func_70088_a();
    protected abstract void func_70037_a(NBTTagCompound nbt);
    protected abstract void func_70014_b(NBTTagCompound nbt);

    public int func_145782_y() { return field_145783_c; }
    public void func_145769_d(int id) { field_145783_c = id; }
    public UUID func_110124_au() { return field_96093_i; }
    public DataWatcher func_70096_w() { return field_70180_af; }
    public String func_70005_c_() { return getClass().getSimpleName(); }
    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    public void func_70106_y() { field_70128_L = true; }
    public boolean func_70067_L() { return false; }

    protected void func_70105_a(float width, float height) {
        field_70130_N = width; field_70131_O = height;
        func_70107_b(field_70165_t, field_70163_u, field_70161_v);
    }
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x; field_70163_u = y; field_70161_v = z;
        float w = field_70130_N / 2.0F;
        field_70121_D.func_72324_b(x - w, y - field_70129_M, z - w, x + w, y - field_70129_M + field_70131_O, z + w);
    }
    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70169_q = field_70142_S = x; field_70167_r = field_70137_T = y; field_70166_s = field_70136_U = z;
        field_70177_z = yaw; field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    public void func_70071_h_() { func_70030_z(); }

    /** One tick: remembers the last position, counts fire down and moves by the motion. */
    public void func_70030_z() {
        field_70169_q = field_70142_S = field_70165_t;
        field_70167_r = field_70137_T = field_70163_u;
        field_70166_s = field_70136_U = field_70161_v;
        field_70126_B = field_70177_z;
        if (field_70151_c > 0) {
            if (field_70151_c % 20 == 0 && !field_70170_p.field_72995_K) func_70097_a(DamageSource.field_76370_b, 1.0F);
            field_70151_c--;
        }
        field_70173_aa++;
    }

    /** Moves by the offset and lands on a solid block of the block map; a landing ends the fall. */
    public void func_70091_d(double dx, double dy, double dz) {
        double x = field_70165_t + dx, y = field_70163_u + dy, z = field_70161_v + dz;
        boolean ground = false;
        // Only the block under the end point is checked, and only when not rising; vanilla sweeps
        // the bounding box against every block in the way, sideways included.
        if (!field_70145_X && dy <= 0.0D && field_70170_p != null) {
            int by = MathHelper.func_76128_c(y - 1.0E-3D);
            if (field_70170_p.func_147439_a(MathHelper.func_76128_c(x), by, MathHelper.func_76128_c(z)).func_149688_o().func_76220_a()) {
                y = Math.max(y, by + 1);
                ground = true;
            }
        }
        field_70122_E = ground;
        func_70107_b(x, y, z);
        if (ground) {
            if (field_70143_R > 0.0F) func_70069_a(field_70143_R);
            field_70143_R = 0.0F;
        } else if (dy < 0.0D) {
            field_70143_R -= (float) dy;
        }
    }

    protected void func_70069_a(float distance) {}

    /**
     * Fire Protection does not shorten the time here, unlike vanilla.
     */
    public void func_70015_d(int seconds) { if (field_70151_c < seconds * 20) field_70151_c = seconds * 20; }
    public void func_70066_B() { field_70151_c = 0; }
    public boolean func_70027_ad() { return field_70151_c > 0; }

    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    public void func_70024_g(double x, double y, double z) {
        field_70159_w += x; field_70181_x += y; field_70179_y += z;
        field_70160_al = true;
    }

    public Vec3 func_70040_Z() {
        float yaw = field_70177_z * 0.017453292F, pitch = field_70125_A * 0.017453292F;
        double c = Math.cos(pitch);
        return Vec3.func_72443_a(-Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }
    public float func_70047_e() { return field_70131_O * 0.85F; }
    public boolean func_70090_H() {
        return field_70170_p.func_147439_a(MathHelper.func_76128_c(field_70165_t), MathHelper.func_76128_c(field_70163_u), MathHelper.func_76128_c(field_70161_v))
                .func_149688_o() == net.minecraft.block.material.Material.field_151586_h;
    }
    /** Whether the block at the eyes is a normal cube. */
    public boolean func_70094_T() {
        // One block is checked; vanilla tests eight points around the eyes.
        return field_70170_p.func_147439_a(MathHelper.func_76128_c(field_70165_t), MathHelper.func_76128_c(field_70163_u + func_70047_e()), MathHelper.func_76128_c(field_70161_v)).func_149721_r();
    }
    public boolean func_70093_af() { return sneaking; }
    public void func_70095_a(boolean s) { sneaking = s; }
    /**
     * Sprinting is ignored; vanilla sets a data-watcher flag.
     */
    public void func_70031_b(boolean s) {}
    public boolean func_82150_aj() { return invisible; }
    public void func_82142_c(boolean i) { invisible = i; }

    public double func_70068_e(Entity e) { return func_70092_e(e.field_70165_t, e.field_70163_u, e.field_70161_v); }
    public double func_70092_e(double x, double y, double z) {
        double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double func_70011_f(double x, double y, double z) { return Math.sqrt(func_70092_e(x, y, z)); }
    /**
     * Always true; vanilla compares the distance with the box size.
     */
    public boolean func_70112_a(double distance) { return true; }

    public EntityItem func_70099_a(ItemStack stack, float yOffset) {
        if (stack == null || stack.field_77994_a == 0) return null;
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + yOffset, field_70161_v, stack);
        field_70170_p.func_72838_d(item);
        return item;
    }

    public String toString() { return func_70005_c_() + "#" + field_145783_c + "(" + field_70165_t + ", " + field_70163_u + ", " + field_70161_v + ")"; }
}
