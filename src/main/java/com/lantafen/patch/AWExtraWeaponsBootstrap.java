/*
 * Sets up the extra weapons. Each call first runs two other bootstraps. The first call then
 * creates four weapon items on a shared tool material, names and registers each one, and registers
 * an event handler on the FML bus and on Forge's event bus.
 */
package com.lantafen.patch;

import com.lantafen.main.LantaFen;

import net.minecraft.item.Item;

/**
 * Creates and registers the extra weapons outside the base weapon files.
 */
public final class AWExtraWeaponsBootstrap {
    /**
     * Guards only the weapon creation below; the two bootstraps before it run on every call.
     */
    private static boolean done;

    public static void init() { init(null); }

    public static void init(Object unused) {
        try { BlueLightSaberBootstrap.init(); } catch (Throwable t) {}
        try { AWUserNewWeaponsBootstrap.init(); } catch (Throwable t) {}
        // The flag is set before the items are built, so a failure partway through is not retried
        // by a later call.
        if (done) return;
        done = true;
        // Falls back to the generic sword material when the unobtainium material is null.
        Item.ToolMaterial m = LantaFen.MAT_UNOBTAINIUM != null ? LantaFen.MAT_UNOBTAINIUM : LantaFen.MAT_GENERIC_SWORD;

        safe(new AWWeaponItem(m, ExtraWeaponDefs.SILVER_KATANA, new BaseWeaponBehavior(ExtraWeaponDefs.SILVER_KATANA)), "SilverKatana");
        safe(new AWWeaponItem(m, ExtraWeaponDefs.GAULTERAM, new BaseWeaponBehavior(ExtraWeaponDefs.GAULTERAM)), "Gaulteram");
        safe(new AWWeaponItem(m, ExtraWeaponDefs.ENERGY_BLADE, new EnergyBladeBehavior()), "EnergyBlade");
        safe(new AWWeaponItem(m, ExtraWeaponDefs.SUPERGIRL_SCYTHE, new SupergirlygamerScytheBehavior()), "SupergirlygamerScythe");

        // Register the event handler for the extra weapons.
        try { registerHandler(new ExtraWeaponsEventHandler()); } catch (Throwable ignored) {}
    }

    /**
     * The same string is used plain and prefixed, e.g. "SilverKatana" and
     * "lantafen:SilverKatana". A failure skips the remaining steps for that item only.
     */
    private static void safe(Item item, String unlocalized) {
        try {
            item.func_77655_b(unlocalized);
            item.func_111206_d("lantafen:" + unlocalized);
            AWBaseDamageConfig.registerItem(item, unlocalized);
        } catch (Throwable ignored) {}
    }

    /**
     * The two registrations are attempted independently, so the handler can end up on both buses,
     * either one or neither, with no error raised.
     */
    private static void registerHandler(Object handler) throws Exception {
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
}
