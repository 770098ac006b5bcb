// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity;

import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.world.World;

/**
 * Adds AI task lists, a navigator and a name; unlike vanilla, the navigator is not ticked after
 * the tasks.
 */
public abstract class EntityLiving extends EntityLivingBase {
    public final EntityAITasks field_70714_bg = new EntityAITasks();
    public final EntityAITasks field_70715_bh = new EntityAITasks();
    public int field_70728_aV;
    public float[] field_82174_bp = new float[5];
    public boolean field_82179_bU;
    private final PathNavigate navigator = new PathNavigate();
    private EntityLivingBase attackTarget;
    private String customName = "";

    public EntityLiving(World world) {
        super(world);
        for (int i = 0; i < field_82174_bp.length; i++) field_82174_bp[i] = 0.085F;
    }

    protected void func_110147_ax() {
        super.func_110147_ax();
        func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111265_b);
    }

    public PathNavigate func_70661_as() { return navigator; }
    public EntityLivingBase func_70638_az() { return attackTarget; }
    public void func_70624_b(EntityLivingBase target) { attackTarget = target; }

    public void func_94058_c(String name) { customName = name; }
    public String func_94057_bL() { return customName; }
    public String func_95999_t() { return customName; }
    public boolean func_94056_bM() { return customName.length() > 0; }
    /**
     * Ignored; vanilla stores this flag in the data watcher.
     */
    public void func_94061_f(boolean b) {}
    public String func_70005_c_() { return func_94056_bM() ? customName : super.func_70005_c_(); }

    public void func_70636_d() {
        if (!field_70170_p.field_72995_K) {
            field_70715_bh.func_75774_a();
            field_70714_bg.func_75774_a();
        }
        super.func_70636_d();
    }
}
