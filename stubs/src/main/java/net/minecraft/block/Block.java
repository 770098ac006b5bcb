// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.block.material.Material;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class Block {
    /** Vanilla blocks by their registry name ("minecraft:stone"). */
    public static final Map<String, Block> REGISTRY = new LinkedHashMap<String, Block>();

    protected final Material field_149764_J;
    private String unlocalizedName = "";

    public Block(Material material) { this.field_149764_J = material; }

    public Block func_149663_c(String name) { unlocalizedName = name; return this; }
    public String func_149739_a() { return "tile." + unlocalizedName; }
    public Material func_149688_o() { return field_149764_J; }
    /**
     * Vanilla's base opaque-cube check returns true for every block, whereas here it follows the
     * material's solidity.
     */
    public boolean func_149662_c() { return field_149764_J.func_76220_a(); }
    public boolean func_149686_d() { return func_149662_c(); }
    public boolean func_149721_r() { return field_149764_J.func_76218_k() && func_149686_d(); }
    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        return field_149764_J.func_76220_a() ? AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1) : null;
    }
    public boolean isAir(IBlockAccess world, int x, int y, int z) { return field_149764_J == Material.field_151579_a; }
}
