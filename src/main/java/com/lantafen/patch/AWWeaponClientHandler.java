/*
 * Client-side Forge event hooks for weapon effects. Before a player is rendered, the event goes to
 * TrueInvisibility. On each client tick, TrueInvisibility first updates the local player; the
 * handler then checks whether that player holds an AWWeaponItem with a Ryu behavior and, on a
 * fresh left-click, sends the air-swing packet. lastAttack and lastSwing carry the previous tick's
 * state for edge detection and are cleared whenever no Ryu weapon is held. Game objects are
 * reached by reflection, trying the first name and then the second, with failures ending in false,
 * -1 or nothing sent.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;

import net.minecraftforge.client.event.RenderPlayerEvent;

public class AWWeaponClientHandler {

    /**
     * Lets TrueInvisibility act on a player before it is rendered.
     */
    @SubscribeEvent
    public void onRenderPlayer(RenderPlayerEvent.Pre pre) {
        // Any throwable from TrueInvisibility is swallowed so the render event carries on.
        try { TrueInvisibility.onRenderPlayerPre(pre); } catch (Throwable ignored) {}
    }

    /**
     * Previous tick's attack-key and swing state; read and written only by onClientTick.
     */
    private boolean lastAttack, lastSwing;

    /**
     * While a Ryu weapon is held, sends the air-swing packet to the server on left-click.
     *
     * Trigger (either is enough):
     *  1. the attack key is pressed (rising edge).
     *  2. the vanilla swing animation just started.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        try { TrueInvisibility.clientTickUpdateLocalPlayer(); } catch (Throwable ignored) {}
        try {
            Object mc = Class.forName("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
            Object player = getField(mc, "field_71439_g", "thePlayer");
            // Because both flags are cleared here, a key already held when a Ryu weapon is drawn
            // counts as a rise on the first Ryu tick.
            if (player == null || !isHoldingRyu(player)) { lastAttack = false; lastSwing = false; return; }

            // Attack key pressed this tick (rising edge).
            boolean attackKey = false;
            try { attackKey = getKeyDown(getField(getField(mc, "field_71474_y", "gameSettings"), "field_74312_F", "keyBindAttack")); } catch (Throwable ignored2) {}
            // Example: a key held for three ticks gives true, false, false, so one packet per
            // press.
            boolean keyRise = attackKey && !lastAttack;
            lastAttack = attackKey;

            // Vanilla swing animation just started.
            boolean swingNow = isSwinging(player);
            int prog = getSwingProgressInt(player);
            // An unreadable swing progress comes back as -1 and passes this test like 0 or 1, so
            // only the rise of the swing flag decides.
            boolean swingRise = swingNow && !lastSwing && (prog <= 1 || prog == -1);
            lastSwing = swingNow;

            // When the key and the swing both rise in the same tick, only one packet is sent.
            if (keyRise || swingRise) sendRyuPacket(player);
        } catch (Throwable ignored) {}
    }

    // --- reflective helpers (obfuscated name first, then deobfuscated) ---
    private static Object getField(Object o, String srgName, String mcpName) throws Exception {
        // Class.getField finds only public fields, inherited ones included. If the first name
        // fails for any reason the second is tried, and its exception goes to the caller.
        try { Field f = o.getClass().getField(srgName); f.setAccessible(true); return f.get(o); }
        catch (Throwable t) { Field f = o.getClass().getField(mcpName); f.setAccessible(true); return f.get(o); }
    }
    private static boolean getKeyDown(Object kb) {
        try { Object v = kb.getClass().getMethod("func_151470_d").invoke(kb); return v instanceof Boolean && (Boolean) v; }
        catch (Throwable t) { try { Object v = kb.getClass().getMethod("isKeyDown").invoke(kb); return v instanceof Boolean && (Boolean) v; } catch (Throwable t2) { return false; } }
    }
    private static boolean isSwinging(Object player) {
        try { Field f = player.getClass().getField("field_82175_bq"); f.setAccessible(true); return f.getBoolean(player); }
        catch (Throwable t) { try { Field f = player.getClass().getField("isSwingInProgress"); f.setAccessible(true); return f.getBoolean(player); } catch (Throwable t2) { return false; } }
    }
    private static int getSwingProgressInt(Object player) {
        try { Field f = player.getClass().getField("field_110158_av"); f.setAccessible(true); return f.getInt(player); }
        catch (Throwable t) { try { Field f = player.getClass().getField("swingProgressInt"); f.setAccessible(true); return f.getInt(player); } catch (Throwable t2) { return -1; } }
    }

    private static boolean isHoldingRyu(Object player) {
        try {
            Object stack = player.getClass().getMethod("func_70694_bm").invoke(player);
            if (stack == null) return false;
            Object item = stack.getClass().getMethod("func_77973_b").invoke(stack);
            if (!(item instanceof AWWeaponItem)) return false;
            WeaponBehavior b = ((AWWeaponItem) item).getBehavior();
            // Matches on a substring of the behavior's fully qualified class name, so any behavior
            // class whose name contains Ryu counts.
            return b != null && b.getClass().getName().indexOf("Ryu") >= 0;
        } catch (Throwable t) { return false; }
    }

    private static void sendRyuPacket(Object player) {
        try {
            Class<?> c = Class.forName("com.lantafen.patch.RyuIchimonjiBehavior");
            // Any throwable here sends control to RyuAirSwingBridge.send with the same player,
            // whether the class or method is missing or the call itself threw.
            c.getMethod("sendClientAirSwing", Object.class).invoke(null, player);
        } catch (Throwable t) {
            try {
                Class<?> b = Class.forName("com.lantafen.patch.RyuAirSwingBridge");
                b.getMethod("send", Object.class).invoke(null, player);
            } catch (Throwable ignored) {}
        }
    }
}
