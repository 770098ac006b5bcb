// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.potion;

/**
 * A second potion given the same id silently replaces the first here, whereas Minecraft's
 * constructor throws an IllegalArgumentException for a duplicate id.
 */
public class Potion {
    public static final Potion[] field_76425_a = new Potion[32];
    public static final Potion field_76424_c = new Potion(1, false);
    public static final Potion field_76421_d = new Potion(2, true);
    public static final Potion field_76422_e = new Potion(3, false);
    public static final Potion field_76419_f = new Potion(4, true);
    public static final Potion field_76420_g = new Potion(5, false);
    public static final Potion field_76432_h = new Potion(6, false);
    public static final Potion field_76433_i = new Potion(7, true);
    public static final Potion field_76430_j = new Potion(8, false);
    public static final Potion field_76431_k = new Potion(9, true);
    public static final Potion field_76428_l = new Potion(10, false);
    public static final Potion field_76429_m = new Potion(11, false);
    public static final Potion field_76426_n = new Potion(12, false);
    public static final Potion field_76427_o = new Potion(13, false);
    public static final Potion field_76441_p = new Potion(14, false);
    public static final Potion field_76440_q = new Potion(15, true);
    public static final Potion field_76439_r = new Potion(16, false);
    public static final Potion field_76438_s = new Potion(17, true);
    public static final Potion field_76437_t = new Potion(18, true);
    public static final Potion field_76436_u = new Potion(19, true);
    public static final Potion field_82731_v = new Potion(20, true);
    public static final Potion field_76434_w = new Potion(21, false);
    public static final Potion field_76444_x = new Potion(22, false);

    public final int field_76415_H;
    private final boolean field_76418_K;

    protected Potion(int id, boolean bad) {
        this.field_76415_H = id;
        this.field_76418_K = bad;
        field_76425_a[id] = this;
    }

    public boolean func_76398_f() { return field_76418_K; }
}
