// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.world;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;

/**
 * A world: entities, players, time, a block map (air, with stone below y 0 as the ground),
 * and records of the particles, sounds and explosions it saw, for tests to read.
 */
public abstract class World implements IBlockAccess {
    public final boolean field_72995_K;
    public Random field_73012_v = new Random();
    public List field_72996_f = new ArrayList();
    public List field_73010_i = new ArrayList();
    public List field_73007_j = new ArrayList();
    public WorldProvider field_73011_w = new WorldProvider();
    private long totalTime, worldTime;
    private final Map<Long, Block> blocks = new HashMap<Long, Block>();
    private final Map<Long, Integer> metas = new HashMap<Long, Integer>();
    /** Recorded particles: {name, x, y, z, mx, my, mz}. */
    public final List<Object[]> particles = new ArrayList<Object[]>();
    /** Recorded sounds: {name, x, y, z, volume, pitch}. */
    public final List<Object[]> sounds = new ArrayList<Object[]>();

    public World(boolean remote) { this.field_72995_K = remote; }

    public long func_82737_E() { return totalTime; }
    public long func_72820_D() { return worldTime; }

    // Entities
    public boolean func_72838_d(Entity e) {
        // Always true and posts no event here, whereas Forge's world posts EntityJoinWorldEvent,
        // and a cancelled event leaves the entity out and gives false.
        e.field_70170_p = this;
        if (e instanceof EntityPlayer && !field_73010_i.contains(e)) field_73010_i.add(e);
        if (!field_72996_f.contains(e)) field_72996_f.add(e);
        return true;
    }
    public boolean func_72942_c(Entity e) {
        e.field_70170_p = this;
        field_73007_j.add(e);
        return true;
    }
    public Entity func_73045_a(int id) {
        for (Object o : field_72996_f) if (((Entity) o).func_145782_y() == id) return (Entity) o;
        return null;
    }
    public EntityPlayer func_72924_a(String name) {
        for (Object o : field_73010_i) if (((EntityPlayer) o).func_70005_c_().equals(name)) return (EntityPlayer) o;
        return null;
    }
    public List func_72872_a(Class type, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Object o : field_72996_f) {
            Entity e = (Entity) o;
            if (type.isInstance(e) && !e.field_70128_L && e.field_70121_D.func_72326_a(box)) out.add(e);
        }
        return out;
    }
    public List func_72839_b(Entity except, AxisAlignedBB box) {
        List out = func_72872_a(Entity.class, box);
        out.remove(except);
        return out;
    }
    public void func_72960_a(Entity e, byte state) {}

    /** One tick: WorldTickEvent START, time, the entities' and weather's updates, WorldTickEvent END. */
    public void func_72835_b() {
        Side side = field_72995_K ? Side.CLIENT : Side.SERVER;
        Side before = FMLCommonHandler.instance().setEffectiveSide(side);
        try {
            FMLCommonHandler.instance().bus().post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, this));
            totalTime++;
            worldTime++;
            for (Object o : new ArrayList(field_73007_j)) {
                Entity e = (Entity) o;
                e.func_70071_h_();
                if (e.field_70128_L) field_73007_j.remove(e);
            }
            for (Object o : new ArrayList(field_72996_f)) {
                Entity e = (Entity) o;
                if (!e.field_70128_L) e.func_70071_h_();
                if (e.field_70128_L) { field_72996_f.remove(e); field_73010_i.remove(e); }
            }
            FMLCommonHandler.instance().bus().post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, this));
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(before);
        }
    }

    // Blocks
    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) y & 0xFFF) << 26 | ((long) z & 0x3FFFFFF); }
    /**
     * An unset block below y 0 is stone here, whereas Minecraft's world gives air for any height
     * outside 0 to 255.
     */
    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(key(x, y, z));
        return b != null ? b : (y < 0 ? Blocks.field_150348_b : Blocks.field_150350_a);
    }
    /**
     * Any height is stored and the flags are ignored here, whereas Minecraft refuses y outside 0
     * to 255 and sends updates as the flags ask.
     */
    public boolean func_147465_d(int x, int y, int z, Block b, int meta, int flags) {
        blocks.put(key(x, y, z), b);
        metas.put(key(x, y, z), meta);
        return true;
    }
    public boolean func_147449_b(int x, int y, int z, Block b) { return func_147465_d(x, y, z, b, 0, 3); }
    public boolean func_147468_f(int x, int y, int z) { return func_147449_b(x, y, z, Blocks.field_150350_a); }
    public boolean func_147437_c(int x, int y, int z) { return func_147439_a(x, y, z) == Blocks.field_150350_a; }
    /**
     * The drop argument is ignored, so nothing is dropped, whereas Minecraft drops the block's
     * items when it is true.
     */
    public boolean func_147480_a(int x, int y, int z, boolean drop) {
        if (func_147437_c(x, y, z)) return false;
        return func_147468_f(x, y, z);
    }

    public MovingObjectPosition func_72933_a(Vec3 from, Vec3 to) { return func_147447_a(from, to, false, false, false); }

    /** The first block with a collision box along the segment, stepping a tenth of a block. */
    public MovingObjectPosition func_147447_a(Vec3 from, Vec3 to, boolean liquids, boolean ignoreNoBox, boolean lastUncollidable) {
        // Sampling every tenth of a block can skip a block that the segment only clips, whereas
        // Minecraft walks each block crossed and uses the block's own ray trace.
        double len = from.func_72438_d(to);
        int steps = Math.max(1, (int) (len * 10.0D));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = from.field_72450_a + (to.field_72450_a - from.field_72450_a) * t;
            double y = from.field_72448_b + (to.field_72448_b - from.field_72448_b) * t;
            double z = from.field_72449_c + (to.field_72449_c - from.field_72449_c) * t;
            int bx = MathHelper.func_76128_c(x), by = MathHelper.func_76128_c(y), bz = MathHelper.func_76128_c(z);
            Block b = func_147439_a(bx, by, bz);
            boolean liquid = b.func_149688_o().func_76224_d();
            if (b.func_149668_a(this, bx, by, bz) != null || liquids && liquid) {
                return new MovingObjectPosition(bx, by, bz, Vec3.func_72443_a(x, y, z));
            }
        }
        return null;
    }

    // Effects
    public void func_72869_a(String name, double x, double y, double z, double mx, double my, double mz) {
        if (field_72995_K) particles.add(new Object[]{name, x, y, z, mx, my, mz});
    }
    public void func_72908_a(double x, double y, double z, String name, float volume, float pitch) {
        sounds.add(new Object[]{name, x, y, z, volume, pitch});
    }
    public void func_72956_a(Entity e, String name, float volume, float pitch) {
        func_72908_a(e.field_70165_t, e.field_70163_u - e.field_70129_M, e.field_70161_v, name, volume, pitch);
    }

    /** An explosion hurts what stands within twice its power, less with distance (no block shielding here). */
    public Explosion func_72885_a(Entity source, double x, double y, double z, float power, boolean flaming, boolean smoking) {
        // No blocks are broken and no knockback is given here, unlike Minecraft's explosion.
        Explosion ex = new Explosion(source);
        if (field_72995_K) return ex;
        double r = power * 2.0F;
        for (Object o : func_72839_b(source, AxisAlignedBB.func_72330_a(x - r - 1, y - r - 1, z - r - 1, x + r + 1, y + r + 1, z + r + 1))) {
            Entity e = (Entity) o;
            double d = e.func_70011_f(x, y, z) / r;
            if (d > 1.0D) continue;
            double impact = 1.0D - d;
            e.func_70097_a(DamageSource.func_94539_a(ex), (float) (int) ((impact * impact + impact) / 2.0D * 8.0D * r + 1.0D));
        }
        func_72908_a(x, y, z, "random.explode", 4.0F, 1.0F);
        return ex;
    }
}
