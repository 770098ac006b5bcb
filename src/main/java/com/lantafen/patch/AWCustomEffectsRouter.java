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

    static {
        // Runs once at class load. Failures are dropped, leaving the router usable without the
        // handler.
        try { registerHandler(new LunesChakramEventHandler()); } catch (Throwable ignored) {}
    }

    private AWCustomEffectsRouter() {}

    /**
     * Tries both buses independently, so the handler can end up registered on both, one, or
     * neither.
     */
    private static void registerHandler(Object handler) {
        try {
            Class<?> fml = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object common = fml.getMethod("instance").invoke(null);
            Object bus = common.getClass().getMethod("bus").invoke(common);
            bus.getClass().getMethod("register", Object.class).invoke(bus, handler);
        } catch (Throwable ignored) {}
        try {
            Class<?> mf = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object bus = mf.getField("EVENT_BUS").get(null);
            bus.getClass().getMethod("register", Object.class).invoke(bus, handler);
        } catch (Throwable ignored) {}
    }

    /**
     * Same normalization as the helper. Either substring selects the AW3956Fixes path.
     */
    private static boolean isNythendra(String name) {
        if (name == null) return false;
        String x = name.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        return x.indexOf("nythendra") >= 0 || x.indexOf("plaguebringer") >= 0;
    }

    public static void onHeldUpdate(Object stack, Object world, Object entity, String name) {
        // Stainless is tested first and returns, so a name both accept goes to Stainless only. A
        // failed cast or exception falls through to the next check and finally to the helper.
        try { if (LunesChakramStainlessBehavior.isName(name)) { LunesChakramStainlessBehavior.onHeldTick((World) world, (EntityLivingBase) entity); return; } } catch (Throwable ignored) {}
        try { if (LunesChakramBehavior.isName(name)) { LunesChakramBehavior.onHeldTick((World) world, (EntityLivingBase) entity); return; } } catch (Throwable ignored) {}
        AWCustomEffectsHelper.onHeldUpdate(stack, world, entity, name);
    }

    public static void onRightClick(Object stack, Object world, Object entity, String name) {
        try { if (LunesChakramStainlessBehavior.isName(name)) { LunesChakramStainlessBehavior.onRightClick((ItemStack) stack, (World) world, (EntityPlayer) entity); return; } } catch (Throwable ignored) {}
        try { if (LunesChakramBehavior.isName(name)) { LunesChakramBehavior.onRightClick((ItemStack) stack, (World) world, (EntityPlayer) entity); return; } } catch (Throwable ignored) {}
        /* Nythendra / Plaguebringer right-click is handled by AW3956Fixes. */
        if (isNythendra(name)) { AW3956Fixes.onRightClick(stack, world, entity, name); return; }
        AWCustomEffectsHelper.onRightClick(stack, world, entity, name);
    }

    public static void onHit(Object stack, Object target, Object attacker, String name, boolean killed) {
        // Every hit goes to the helper; no per-weapon routing.
        AWCustomEffectsHelper.onHit(stack, target, attacker, name, killed);
    }
}
