// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.renderer;

public class ItemRenderer {
    /** Draws an icon as a thin 3D sprite: here, four corners to the tessellator. */
    public static void func_78439_a(Tessellator t, float maxU, float minV, float minU, float maxV, int w, int h, float depth) {
        t.func_78382_b();
        t.func_78374_a(0, 0, 0, maxU, maxV);
        t.func_78374_a(1, 0, 0, minU, maxV);
        t.func_78374_a(1, 1, 0, minU, minV);
        t.func_78374_a(0, 1, 0, maxU, minV);
        t.func_78381_a();
    }
}
