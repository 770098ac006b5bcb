// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;

public class TextureMap implements IIconRegister {
    public static final ResourceLocation field_110576_c = new ResourceLocation("textures/atlas/items.png");

    /** No textures are loaded here: an icon is a whole-sheet placeholder. */
    public IIcon func_94245_a(final String name) {
        return new IIcon() {
            public int func_94211_a() { return 16; }
            public int func_94216_b() { return 16; }
            public float func_94209_e() { return 0.0F; }
            public float func_94212_f() { return 1.0F; }
            public float func_94206_g() { return 0.0F; }
            public float func_94210_h() { return 1.0F; }
        };
    }
}
