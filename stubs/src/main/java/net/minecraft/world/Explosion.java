// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class Explosion {
    public final Entity field_77283_e;

    public Explosion(Entity source) {
        this.field_77283_e = source;
    }
}
