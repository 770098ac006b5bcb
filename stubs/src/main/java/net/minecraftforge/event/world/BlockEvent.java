// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.event.world;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.world.World;

public class BlockEvent extends Event {
    public final int x, y, z;
    public final World world;

    public BlockEvent(int x, int y, int z, World world) {
        this.x = x; this.y = y; this.z = z; this.world = world;
    }

    /**
     * Lacks Forge's block, metadata, player and cancel mark.
     */
    public static class BreakEvent extends BlockEvent {
        public BreakEvent(int x, int y, int z, World world) {
            super(x, y, z, world);
        }
    }
}
