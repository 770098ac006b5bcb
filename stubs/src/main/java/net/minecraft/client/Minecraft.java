// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client;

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
}
