// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.world;

import net.minecraft.client.Minecraft;

public class WorldServer extends World {
    /** Particles sent to clients: {name, x, y, z, count, dx, dy, dz, speed}. */
    public final java.util.List<Object[]> sentParticles = new java.util.ArrayList<Object[]>();

    public WorldServer() { super(false); }

    /** Sends particles to the clients: the client world, when there is one, spawns them. */
    public void func_147487_a(String name, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        sentParticles.add(new Object[]{name, x, y, z, count, dx, dy, dz, speed});
        World client = Minecraft.func_71410_x().field_71441_e;
        if (client == null) return;
        for (int i = 0; i < Math.max(count, 1); i++) {
            client.func_72869_a(name, x + field_73012_v.nextGaussian() * dx, y + field_73012_v.nextGaussian() * dy, z + field_73012_v.nextGaussian() * dz,
                    field_73012_v.nextGaussian() * speed, field_73012_v.nextGaussian() * speed, field_73012_v.nextGaussian() * speed);
        }
    }
}
