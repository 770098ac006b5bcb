/*
 * On the END phase of each player tick, checks whether the player holds an item whose names match
 * the Blade of the Ruined King. If so, it applies short potion effects and spawns particles around
 * them, using a stronger variant while func_71039_bw is true. Matching joins the item's names,
 * normalizes them and substring-tests the result.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class BotRKSpeedFixHandler {
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e) {
        try {
            if (e == null || e.player == null) return;
            // A null phase is let through, while any other non-END phase is skipped, so the work
            // runs once per tick.
            if (e.phase != null && e.phase != TickEvent.Phase.END) return;
            EntityPlayer p = e.player;
            if (!holdingBotRK(p)) {
                removeBotRKOnlyEffects(p);
                return;
            }
            // Durations of 2 mean each effect is reapplied every tick and runs out shortly after
            // the player stops meeting the condition.
            if (p.func_71039_bw()) {
                p.func_70690_d(new PotionEffect(1, 2, 46, true));
                p.func_70690_d(new PotionEffect(14, 2, 0, true));
                botrkBlockParticles(p);
            } else {
                removeInvisOnly(p);
                p.func_70690_d(new PotionEffect(1, 2, 0, true));
                botrkNormalParticles(p);
            }
        } catch (Throwable ignored) {}
    }

    private static void removeBotRKOnlyEffects(EntityPlayer p) {
    }

    private static void removeInvisOnly(EntityPlayer p) {
    }

    /**
     * Spawns one particle per tick at a random angle, 0.15 to 0.5 from the player horizontally and
     * between 0.85 below and 0.75 above field_70163_u.
     */
    private static void botrkNormalParticles(EntityPlayer p) {
        try {
            World w = p.field_70170_p;
            if (w == null) return;
            double a = rnd(w) * Math.PI * 2.0;
            double r = 0.15 + rnd(w) * 0.35;
            double x = p.field_70165_t + Math.cos(a) * r;
            double z = p.field_70161_v + Math.sin(a) * r;
            ParticleCompat.spawn(w, "reddust", x, p.field_70163_u - 0.85 + rnd(w) * 1.6, z, 0.25, 0.85, 1.0);
        } catch (Throwable ignored) {}
    }

    /**
     * Runs 70 rounds of two particles each, 140 in all, spread up to 2 blocks out horizontally.
     * The second particle of each pair sits 2.0 below the first, so together they cover about 4
     * blocks of height.
     */
    private static void botrkBlockParticles(EntityPlayer p) {
        try {
            World w = p.field_70170_p;
            if (w == null) return;
            for (int i = 0; i < 70; i++) {
                double a = rnd(w) * Math.PI * 2.0;
                double r = rnd(w) * 2.0;
                double x = p.field_70165_t + Math.cos(a) * r;
                double z = p.field_70161_v + Math.sin(a) * r;
                double y = p.field_70163_u + 0.05 + rnd(w) * 2.0;
                ParticleCompat.spawn(w, "reddust", x, y, z, 0.25, 0.85, 1.0);
                ParticleCompat.spawn(w, "reddust", x, y - 2.0, z, 0.25, 0.85, 1.0);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Draws from the world's field_73012_v when it is present and otherwise from Math.random, both
     * in [0, 1).
     */
    private static double rnd(World w) { try { return w.field_73012_v != null ? w.field_73012_v.nextDouble() : Math.random(); } catch (Throwable e) { return Math.random(); } }
    /**
     * Matches more names than BotRKRisenSoldierHandler.isBotRK, e.g. any held item whose name contains
     * "botrk".
     */
    private static boolean holdingBotRK(EntityPlayer p) { return isNamed(held(p), "bladeoftheruinedking", "botrk", "ruinedking"); }
    private static boolean holdingLindworm(EntityPlayer p) { return isNamed(held(p), "penetratingshadow"); }
    /**
     * Prefers func_71045_bC and falls back to func_70694_bm when that is null or throws.
     */
    private static ItemStack held(EntityPlayer p) { if (p == null) return null; try { ItemStack s = p.func_71045_bC(); if (s != null) return s; } catch (Throwable ignored) {} try { return p.func_70694_bm(); } catch (Throwable ignored) {} return null; }
    private static boolean isNamed(ItemStack s, String a) { return isNamed(s, a, "", ""); }
    /**
     * Joins func_77658_a and func_82833_r into one normalized string and tests it against each
     * non-empty needle, so the empty b and c from the short overload never match. For example,
     * "Ruined King's Blade" becomes "ruinedkingsblade" and matches "ruinedking".
     */
    private static boolean isNamed(ItemStack s, String a, String b, String c) { try { if (s == null) return false; Item i = s.func_77973_b(); String n = ""; if (i != null) n += i.func_77658_a(); try { n += s.func_82833_r(); } catch (Throwable ignored) {} n = n.toLowerCase().replaceAll("[^a-z0-9]", ""); return (a.length() > 0 && n.indexOf(a) >= 0) || (b.length() > 0 && n.indexOf(b) >= 0) || (c.length() > 0 && n.indexOf(c) >= 0); } catch (Throwable e) { return false; } }
}
