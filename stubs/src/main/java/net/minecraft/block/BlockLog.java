// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockLog extends Block {
    public BlockLog() { super(Material.field_151575_d); }
}
