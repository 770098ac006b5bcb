// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraftforge.client.event;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class RenderPlayerEvent extends PlayerEvent {
    public RenderPlayerEvent(EntityPlayer player) {
        super(player);
    }

    public static class Pre extends RenderPlayerEvent {
        /**
         * Pre and Post ignore partialTick, which Forge's player render events keep as
         * partialRenderTick.
         */
        public Pre(EntityPlayer player, float partialTick) { super(player); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(EntityPlayer player, float partialTick) { super(player); }
    }
}
