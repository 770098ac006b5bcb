// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.potion;

public class PotionEffect {
    private int field_76462_a;
    private int field_76460_b;
    private int field_76461_c;
    private boolean field_82724_e;

    public PotionEffect(int id, int duration) { this(id, duration, 0); }
    public PotionEffect(int id, int duration, int amplifier) { this(id, duration, amplifier, false); }
    public PotionEffect(int id, int duration, int amplifier, boolean ambient) {
        this.field_76462_a = id; this.field_76460_b = duration; this.field_76461_c = amplifier; this.field_82724_e = ambient;
    }
    public PotionEffect(PotionEffect other) { this(other.field_76462_a, other.field_76460_b, other.field_76461_c, other.field_82724_e); }

    public int func_76456_a() { return field_76462_a; }
    public int func_76459_b() { return field_76460_b; }
    public int func_76458_c() { return field_76461_c; }

    /** Merges a new effect of the same potion: the stronger one, or the longer at the same strength. */
    public void func_76452_a(PotionEffect other) {
        if (other.field_76461_c > field_76461_c) {
            field_76461_c = other.field_76461_c;
            field_76460_b = other.field_76460_b;
        } else if (other.field_76461_c == field_76461_c && field_76460_b < other.field_76460_b) {
            field_76460_b = other.field_76460_b;
        }
    }

    /** Counts the effect down one tick; false once it has run out. */
    public boolean func_76455_a() { return --field_76460_b > 0; }

    public String toString() { return "potion" + field_76462_a + " x " + (field_76461_c + 1) + ", Duration: " + field_76460_b; }
}
