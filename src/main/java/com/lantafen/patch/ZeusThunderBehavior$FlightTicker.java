package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/** Flight tick handler; the tick hook currently does nothing. */
public class ZeusThunderBehavior$FlightTicker {
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
    }
}
