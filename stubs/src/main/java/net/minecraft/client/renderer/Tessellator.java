// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.renderer;

/** No GL context here: the tessellator only counts what it is given. */
public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    public int vertices;

    public void func_78382_b() { vertices = 0; }
    public void func_78374_a(double x, double y, double z, double u, double v) { vertices++; }
    public int func_78381_a() { return vertices; }
}
