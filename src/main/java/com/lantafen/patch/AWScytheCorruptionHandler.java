/*
 * Calls ScytheOfTheUnmakerBehavior.tickCorruptions at the end phase of each world tick and each
 * player tick, passing the world involved; null events, worlds or players and other phases are
 * skipped, so a world with players receives several calls per tick.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

public class AWScytheCorruptionHandler {
    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.world == null) return;
        ScytheOfTheUnmakerBehavior.tickCorruptions(event.world);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || event.player == null || event.player.field_70170_p == null) return;
        ScytheOfTheUnmakerBehavior.tickCorruptions(event.player.field_70170_p);
    }
}
