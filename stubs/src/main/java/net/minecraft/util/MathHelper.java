// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

public class MathHelper {
    public static int func_76128_c(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int func_76141_d(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static float func_76131_a(float v, float min, float max) { return v < min ? min : (v > max ? max : v); }
}
