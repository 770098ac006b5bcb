// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

import net.minecraft.entity.Entity;

/**
 * Unlike Minecraft's, it keeps no hit type and no face hit.
 */
public class MovingObjectPosition {
    public int field_72311_b, field_72312_c, field_72309_d;
    public Vec3 field_72307_f;
    public Entity field_72308_g;

    public MovingObjectPosition(int x, int y, int z, Vec3 hit) {
        field_72311_b = x; field_72312_c = y; field_72309_d = z;
        field_72307_f = Vec3.func_72443_a(hit.field_72450_a, hit.field_72448_b, hit.field_72449_c);
    }

    public MovingObjectPosition(Entity entity) {
        field_72308_g = entity;
        field_72307_f = Vec3.func_72443_a(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
    }
}
