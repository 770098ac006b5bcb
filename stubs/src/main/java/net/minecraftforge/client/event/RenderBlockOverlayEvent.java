// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayer;

public class RenderBlockOverlayEvent extends Event {
    public final EntityPlayer player;
    public final float renderPartialTicks;
    public final OverlayType overlayType;

    public RenderBlockOverlayEvent(EntityPlayer player, float renderPartialTicks, OverlayType type) {
        this.player = player; this.renderPartialTicks = renderPartialTicks; this.overlayType = type;
    }

    public enum OverlayType { FIRE, BLOCK, WATER }
}
