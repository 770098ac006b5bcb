// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class EffectRenderer {
    /** Particles added, oldest first. */
    public final List<EntityFX> added = new ArrayList<EntityFX>();

    public void func_78873_a(EntityFX fx) { added.add(fx); }
}
