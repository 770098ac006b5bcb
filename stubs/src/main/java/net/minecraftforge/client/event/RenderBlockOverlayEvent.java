// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayer;

public class RenderBlockOverlayEvent extends Event {
    public final EntityPlayer player;

    public RenderBlockOverlayEvent(EntityPlayer player) {
        this.player = player;
    }
}
