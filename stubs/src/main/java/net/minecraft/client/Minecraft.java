// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;

/** The client: its player and world (none until a test joins one), settings, particles, textures. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    public GameSettings field_71474_y = new GameSettings();
    public EffectRenderer field_71452_i = new EffectRenderer();
    public TextureManager field_71446_o = new TextureManager();
    public Object field_71462_r;

    public static Minecraft func_71410_x() { return INSTANCE; }

    /** Runs a task on the client thread. Packets here arrive on that one thread, so it runs at once. */
    public void func_152344_a(Runnable task) { task.run(); }

    /** One client tick on the client side: ClientTickEvent START, the client world's tick, ClientTickEvent END. */
    public void func_71407_l() {
        FMLCommonHandler fml = FMLCommonHandler.instance();
        Side old = fml.setEffectiveSide(Side.CLIENT);
        try {
            fml.bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (field_71441_e != null) field_71441_e.func_72835_b();
            fml.bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        } finally {
            fml.setEffectiveSide(old);
        }
    }
}
