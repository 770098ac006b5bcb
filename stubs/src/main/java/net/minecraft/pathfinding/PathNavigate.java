// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.pathfinding;

import net.minecraft.entity.Entity;

/** No path finding. */
public class PathNavigate {
    public boolean func_75497_a(Entity e, double speed) { return true; }
    public void func_75491_a(boolean avoid) {}
}
