/*
 * Runs three per-world updates on each server world tick: the Staff of Winter tick reached by
 * reflection, Ashbringer zone ticks for players not holding an Ashbringer, and the Nythendra
 * projectile tick. Each update has its own try block, so an exception in one does not stop the
 * others. The Ashbringer field and method handles are looked up on first use and kept in static
 * fields for later ticks.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class FMLHandler
{
    /**
     * Reflective handles into AshbringerBehavior, filled the first time tickAshbringerZones finds
     * ashZones null.
     */
    private static Method ashTickZones;
    private static Field ashZones;

    @SubscribeEvent
    public void worldTick(TickEvent.WorldTickEvent event)
    {
        if (event == null || event.world == null) return;
        World world = event.world;
        // Client worlds return here, so none of the three updates runs on them.
        if (world.field_72995_K) return;
        try
        {
            // Looks up StaffOfWinterBehavior's static access$1600 by name on every tick; that
            // method calls the class's guarded tickWorld.
            Method tick = Class.forName("com.lantafen.patch.StaffOfWinterBehavior").getDeclaredMethod("access$1600", World.class);
            tick.setAccessible(true);
            tick.invoke(null, world);
        }
        catch (Throwable ignored) {}
        try { tickAshbringerZones(world); } catch (Throwable ignored) {}
        try { NythendraThePlaguedNightmareBehavior.tickProjectiles(world); } catch (Throwable ignored) {}
    }

    @SuppressWarnings("unchecked")
    private static void tickAshbringerZones(World world) throws Exception
    {
        if (ashZones == null)
        {
            Class<?> cls = Class.forName("com.lantafen.patch.AshbringerBehavior");
            ashZones = cls.getDeclaredField("ZONES");
            ashZones.setAccessible(true);
            ashTickZones = cls.getDeclaredMethod("tickZones", ItemStack.class, World.class, EntityPlayer.class, long.class);
            ashTickZones.setAccessible(true);
        }
        java.util.Map<String, Object> zones = (java.util.Map<String, Object>) ashZones.get(null);
        // ZONES is read as a map whose keys are compared with player names; the method returns
        // early when it is null or empty, or when the world has no players.
        if (zones == null || zones.isEmpty()) return;
        java.util.List<?> players = getPlayers(world);
        if (players == null || players.isEmpty()) return;
        long now = AWReplacementUtil.time(world);
        // Loops over a copy of the keys, so changes tickZones makes to ZONES do not disturb this
        // iteration.
        for (Object keyObj : new java.util.ArrayList<Object>(zones.keySet()))
        {
            EntityPlayer player = findPlayer(players, String.valueOf(keyObj));
            if (player == null) continue;
            // Players still holding an Ashbringer are skipped; for the rest, tickZones gets a null
            // stack and the current world time.
            if (holdingAshbringer(player)) continue;
            ashTickZones.invoke(null, null, world, player, Long.valueOf(now));
        }
    }

    /**
     * Tries the world's player list field directly, then a public playerEntities field by name;
     * returns null when neither yields a List.
     */
    private static java.util.List<?> getPlayers(World world)
    {
        try
        {
            if (world.field_73010_i instanceof java.util.List) return world.field_73010_i;
        }
        catch (Throwable ignored) {}
        try
        {
            Field f = world.getClass().getField("playerEntities");
            Object v = f.get(world);
            return v instanceof java.util.List ? (java.util.List<?>) v : null;
        }
        catch (Throwable ignored) { return null; }
    }

    private static EntityPlayer findPlayer(java.util.List<?> players, String key)
    {
        for (Object o : players)
        {
            if (!(o instanceof EntityPlayer)) continue;
            EntityPlayer p = (EntityPlayer) o;
            try { if (key.equals(AWReplacementUtil.name(p))) return p; } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Decides by text: "Ashbringer" in the item and stack strings joined by a space, otherwise in
     * the item's unlocalized name fetched reflectively; a null held stack or any exception gives
     * false.
     */
    private static boolean holdingAshbringer(EntityPlayer player)
    {
        try
        {
            ItemStack held = player.func_71045_bC();
            if (held == null) return false;
            Object item = held.func_77973_b();
            String id = String.valueOf(item) + " " + String.valueOf(held);
            if (id.indexOf("TheAshbringer") >= 0 || id.indexOf("Ashbringer") >= 0) return true;
            try
            {
                Method m = item.getClass().getMethod("func_77658_a");
                Object un = m.invoke(item);
                return String.valueOf(un).indexOf("TheAshbringer") >= 0 || String.valueOf(un).indexOf("Ashbringer") >= 0;
            }
            catch (Throwable ignored) { return false; }
        }
        catch (Throwable ignored) { return false; }
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent event)
    {
    }
}
