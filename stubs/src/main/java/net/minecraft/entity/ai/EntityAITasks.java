// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.ai;

import java.util.ArrayList;
import java.util.List;

public class EntityAITasks {
    /** The tasks by priority, in the order they were added. */
    public final List<Object[]> field_75782_a = new ArrayList<Object[]>();

    public void func_75776_a(int priority, EntityAIBase task) { field_75782_a.add(new Object[]{priority, task}); }

    /** Runs each task that wants to run (no path finding or mutex bits here). */
    public void func_75774_a() {
        for (Object[] entry : new ArrayList<Object[]>(field_75782_a)) {
            EntityAIBase task = (EntityAIBase) entry[1];
            if (task.func_75250_a()) { task.func_75249_e(); task.func_75246_d(); }
        }
    }
}
