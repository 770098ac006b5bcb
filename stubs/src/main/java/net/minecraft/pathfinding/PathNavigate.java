// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.pathfinding;

import net.minecraft.entity.Entity;

/** No path finding: it records where the mob was sent. */
public class PathNavigate {
    public Entity target;
    public double targetX, targetY, targetZ, speed;
    private boolean avoidsWater;

    public boolean func_75497_a(Entity e, double speed) {
        this.target = e; this.speed = speed;
        targetX = e.field_70165_t; targetY = e.field_70163_u; targetZ = e.field_70161_v;
        return true;
    }
    public void func_75491_a(boolean avoid) { avoidsWater = avoid; }
}
