// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class Explosion {
    public final World world;
    public final Entity field_77283_e;
    public final double field_77284_b, field_77285_c, field_77282_d;
    public final float field_77280_f;

    public Explosion(World world, Entity source, double x, double y, double z, float power) {
        this.world = world; this.field_77283_e = source;
        this.field_77284_b = x; this.field_77285_c = y; this.field_77282_d = z; this.field_77280_f = power;
    }
}
