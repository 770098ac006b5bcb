// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(false, false);
    public static final Material field_151577_b = new Material(true, false);
    public static final Material field_151578_c = new Material(true, false);
    public static final Material field_151575_d = new Material(true, false);
    public static final Material field_151576_e = new Material(true, false);
    public static final Material field_151573_f = new Material(true, false);
    public static final Material field_151574_g = new Material(true, false);
    public static final Material field_151586_h = new Material(false, true);
    public static final Material field_151587_i = new Material(false, true);
    public static final Material field_151584_j = new Material(false, false);
    public static final Material field_151585_k = new Material(false, false);
    public static final Material field_151588_w = new Material(true, false).func_76223_p();
    public static final Material field_151581_o = new Material(false, false);
    public static final Material field_151569_G = new Material(false, false);

    private final boolean solid, liquid;
    private boolean translucent;

    /**
     * Vanilla's constructor takes a map colour, with solidity and liquidity set by subclasses;
     * here two flags decide them.
     */
    public Material(boolean solid, boolean liquid) { this.solid = solid; this.liquid = liquid; }

    public boolean func_76220_a() { return solid; }
    public boolean func_76224_d() { return liquid; }
    private Material func_76223_p() { translucent = true; return this; }
    public boolean func_76218_k() { return !translucent && solid; }
}
