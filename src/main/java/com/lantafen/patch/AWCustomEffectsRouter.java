/*
 * Dispatches item hooks by name. A Lune's Chakram name takes over held ticks and right-clicks and
 * returns before the shared helper. Edge of Night clears its wielder's effects and still falls
 * through to the helper. Nythendra names hand right-clicks to NythendraChaosSwordShots. Hits
 * always go straight to AWCustomEffectsHelper.
 */
package com.lantafen.patch;

import java.util.Locale;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Routes the custom item hooks to the per-weapon behaviors or to the shared helper.
 */
public final class AWCustomEffectsRouter {

    private AWCustomEffectsRouter() {}

    /**
     * Same normalization as the helper. Either substring selects the NythendraChaosSwordShots path.
     */
    private static boolean isNythendra(String name) {
        if (name == null) return false;
        String x = name.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        // For example "Plague Bringer" becomes "plaguebringer" and matches.
        return x.indexOf("nythendra") >= 0 || x.indexOf("plaguebringer") >= 0;
    }

    public static void onHeldUpdate(Object stack, Object world, Object entity, String name) {
        // The Stainless check runs before the plain one, so the first match wins. A failed cast
        // throws before the return, so the call falls through to the next check instead of ending
        // there.
        try { if (LunesChakramStainlessBehavior.isName(name)) { LunesChakramStainlessBehavior.onHeldTick((World) world, (EntityLivingBase) entity); return; } } catch (Throwable ignored) {}
        try { if (LunesChakramBehavior.isName(name)) { LunesChakramBehavior.onHeldTick((World) world, (EntityLivingBase) entity); return; } } catch (Throwable ignored) {}
        // Edge of Night clears its wielder's harmful effects while held.
        try { if (name != null && name.indexOf("EdgeOfNight") >= 0) EdgeOfNightPotionImmunity.clearNegativeEffects((EntityLivingBase) entity); } catch (Throwable ignored) {}
        // Reached for every name, including Edge of Night, unless a chakram branch returned.
        AWCustomEffectsHelper.onHeldUpdate(stack, world, entity, name);
    }

    /**
     * Same order and fall-through rules as onHeldUpdate, except that the Nythendra check is not
     * wrapped and its exceptions reach the caller.
     */
    public static void onRightClick(Object stack, Object world, Object entity, String name) {
        try { if (LunesChakramStainlessBehavior.isName(name)) { LunesChakramStainlessBehavior.onRightClick((ItemStack) stack, (World) world, (EntityPlayer) entity); return; } } catch (Throwable ignored) {}
        try { if (LunesChakramBehavior.isName(name)) { LunesChakramBehavior.onRightClick((ItemStack) stack, (World) world, (EntityPlayer) entity); return; } } catch (Throwable ignored) {}
        /* Nythendra / Plaguebringer right-click is handled by NythendraChaosSwordShots. */
        if (isNythendra(name)) { NythendraChaosSwordShots.onRightClick(stack, world, entity, name); return; }
        AWCustomEffectsHelper.onRightClick(stack, world, entity, name);
    }

    public static void onHit(Object stack, Object target, Object attacker, String name, boolean killed) {
        AWCustomEffectsHelper.onHit(stack, target, attacker, name, killed);
    }
}
