/*
 * Registers the mod's added weapon items and the event handlers behind them. A tool material is
 * chosen once: LantaFen.MAT_UNOBTAINIUM, or MAT_GENERIC_SWORD when that is null. Every weapon is
 * built with that material and passed through register, which names it, records its damage config
 * and, when isClient says so, hands it to BigWeaponHooks. Handlers are attached to the FML and
 * Forge buses by reflection. The two client handler classes are loaded by name, so a side without
 * them still starts. A static flag makes repeat calls return at once.
 */
package com.lantafen.patch;

import com.lantafen.client.BigWeaponHooks;
import com.lantafen.main.LantaFen;

import net.minecraft.item.Item;

public final class AWNewWeaponsBootstrap {

    /**
     * Static, so the guard covers the whole JVM.
     */
    private static boolean done;

    private AWNewWeaponsBootstrap() {}

    public static void init() {
        if (done) return;
        // Set before any registration, so a call that throws partway is not retried by a later
        // call.
        done = true;

        Item.ToolMaterial mat = LantaFen.MAT_UNOBTAINIUM;
        // Every item below shares this one material.
        if (mat == null) mat = LantaFen.MAT_GENERIC_SWORD;

        // These three share a single try, so if building or registering one throws, the rest of
        // this block is skipped; the safeRegister calls below fail one item at a time instead.
        try {
            register(new AWNewWeaponItem(mat, "No hope. Just pain. Only pain.", "~Embodies the might of a titan, can slash an area to infuse it with cosmic radiation energy.", 1), "ScytheOfTheUnmaker");
            register(new AWNewWeaponItem(mat, "The Hand of the Fire Lord", "~Summons a meteorite from the sky to crush your enemy. \"Die insects!\"", 2), "Sulfuras");
            register(new AWNoxianAxeItem(mat), "NoxianAxe");
        } catch (Throwable ignored) {}

        // Each of these pairs a WeaponDefs entry with a behavior from
        // WeaponBehaviorFactory.forMode, using mode numbers running from 10 to 21 in order.
        safeRegister(new AWWeaponItem(mat, WeaponDefs.RYU, WeaponBehaviorFactory.forMode(10)), "RyuIchimonji");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.JUSTICE, WeaponBehaviorFactory.forMode(11)), "Justice");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.WARG, WeaponBehaviorFactory.forMode(12)), "WarglaivesOfAzzinoth");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.GUARDIAN, WeaponBehaviorFactory.forMode(13)), "GreatStaffOfTheGuardian");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.BUSH, WeaponBehaviorFactory.forMode(14)), "BushStalker");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.PINK, WeaponBehaviorFactory.forMode(15)), "PinkPopsicle");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.BLUE, WeaponBehaviorFactory.forMode(16)), "BluePopsicle");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.STICK, WeaponBehaviorFactory.forMode(17)), "PopsicleStick");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.KATANA, WeaponBehaviorFactory.forMode(18)), "Katana");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.CUTLASS, WeaponBehaviorFactory.forMode(19)), "Cutlass");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.SAPPHIRE, WeaponBehaviorFactory.forMode(20)), "SapphireSword");
        safeRegister(new AWWeaponItem(mat, WeaponDefs.GIANT_STICK, WeaponBehaviorFactory.forMode(21)), "GiantPopsicleStick");

        // These take their definition from the DEF constant of their own behavior class, plus a
        // fresh behavior instance. The four Elune scythes below take theirs from
        // ScythesOfEluneDefs instead.
        safeRegister(new AWWeaponItem(mat, HammerOfTheNaruuBehavior.DEF, new HammerOfTheNaruuBehavior()), "HammerOfTheNaruu");
        safeRegister(new AWWeaponItem(mat, ShadowAssassinsReaperBehavior.DEF, new ShadowAssassinsReaperBehavior()), "ShadowAssassinsReaper");
        safeRegister(new AWWeaponItem(mat, RunicGreatAxeBehavior.DEF, new RunicGreatAxeBehavior()), "RunicGreatAxe");
        safeRegister(new AWWeaponItem(mat, RunicScourgeAxeBehavior.DEF, new RunicScourgeAxeBehavior()), "RunicScourgeAxe");
        safeRegister(new AWWeaponItem(mat, ShadowmorneBehavior.DEF, new ShadowmorneBehavior()), "Shadowmorne");
        safeRegister(new AWWeaponItem(mat, CloudSerpentsGlaiveBehavior.DEF, new CloudSerpentsGlaiveBehavior()), "CloudSerpentsGlaive");
        safeRegister(new AWWeaponItem(mat, StaffOfWinterBehavior.DEF, new StaffOfWinterBehavior()), "StaffOfWinter");
        safeRegister(new AWWeaponItem(mat, BerserkerBehavior.DEF, new BerserkerBehavior()), "Berserker");
        safeRegister(new AWWeaponItem(mat, AshbringerBehavior.DEF, new AshbringerBehavior()), "TheAshbringer");
        safeRegister(new AWWeaponItem(mat, LightforgedTempestBehavior.DEF, new LightforgedTempestBehavior()), "LightforgedTempest");
        safeRegister(new AWWeaponItem(mat, FlambergeBehavior.DEF, new FlambergeBehavior()), "Flamberge");
        safeRegister(new AWWeaponItem(mat, ScytheOfSummerBlazeBehavior.DEF, new ScytheOfSummerBlazeBehavior()), "ScytheOfSummerBlaze");
        safeRegister(new AWWeaponItem(mat, ScythesOfEluneDefs.FIERY, new FieryScytheOfEluneBehavior()), "FieryScytheOfElune");
        safeRegister(new AWWeaponItem(mat, ScythesOfEluneDefs.VOID, new VoidfireScytheOfEluneBehavior()), "VoidfireScytheOfElune");
        safeRegister(new AWWeaponItem(mat, ScythesOfEluneDefs.FEL, new FelfireScytheOfEluneBehavior()), "FelfireScytheOfElune");
        safeRegister(new AWWeaponItem(mat, ScythesOfEluneDefs.FROST, new FrostfireScytheOfEluneBehavior()), "FrostfireScytheOfElune");
        safeRegister(new AWWeaponItem(mat, NythendraThePlaguedNightmareBehavior.DEF, new NythendraThePlaguedNightmareBehavior()), "NythendraThePlaguedNightmare");

        // Each handler has its own try, so one class that fails to load or construct does not stop
        // the rest.
        try { registerHandler(new AWWeaponEventHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new AWRemorniaSlashSyncHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new AWMeteorDamageHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new AWScytheCorruptionHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new LunesChakramEventHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new AWNoxianAxeHandler()); } catch (Throwable ignored) {}
        try { registerHandler(new ShadowmorneDeathHandler()); } catch (Throwable ignored) {}
        // The client handlers come last and are loaded by name only.
        try { registerClientScytheScale(); } catch (Throwable ignored) {}
        try { registerClientWeaponHandler(); } catch (Throwable ignored) {}
    }

    /**
     * Sets the name, then the texture key. For example, "Katana" becomes "lantafen:Katana".
     * Damage config is recorded last, so it is skipped if either setter throws.
     */
    private static void register(Item i, String id) {
        i.func_77655_b(id);
        i.func_111206_d("lantafen:" + id);
        // Reached only if both setters returned. The id is the key the damage config is stored
        // under.
        AWBaseDamageConfig.registerItem(i, id);
        // BigWeaponHooks is called only when isClient returns true.
        if (isClient()) BigWeaponHooks.register(i);
    }

    private static void safeRegister(Item i, String id) {
        // Catches Throwable, so linkage errors from a broken item class are swallowed as well as
        // exceptions; the remaining items still register.
        try { register(i, id); } catch (Throwable ignored) {}
    }

    // Registers on both the FML bus and the Forge event bus, resolved reflectively.
    private static void registerHandler(Object h) throws Exception {
        // Each bus is tried on its own. If the FML lookup fails, the Forge bus attempt still runs,
        // and when both succeed the handler sits on both buses.
        try {
            Class<?> c = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object inst = c.getMethod("instance").invoke(null);
            Object bus = inst.getClass().getMethod("bus").invoke(inst);
            bus.getClass().getMethod("register", Object.class).invoke(bus, h);
        } catch (Throwable ignored) {}
        try {
            Class<?> f = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object eventBus = f.getField("EVENT_BUS").get(null);
            eventBus.getClass().getMethod("register", Object.class).invoke(eventBus, h);
        } catch (Throwable ignored) {}
    }

    /**
     * Named by string rather than referenced, so this class never links against the client
     * handler. If the class is absent or newInstance fails, for example because there is no
     * accessible no-arg constructor, nothing is registered.
     */
    private static void registerClientScytheScale() {
        try {
            Class<?> h = Class.forName("com.lantafen.client.AWScytheScaleClientHandler");
            Object inst = h.newInstance();
            registerHandler(inst);
        } catch (Throwable ignored) {}
    }

    /**
     * Same pattern as registerClientScytheScale, for a handler class in this package.
     */
    private static void registerClientWeaponHandler() {
        try {
            Class<?> h = Class.forName("com.lantafen.patch.AWWeaponClientHandler");
            Object inst = h.newInstance();
            registerHandler(inst);
        } catch (Throwable ignored) {}
    }

    /**
     * Reads the side by reflection and checks whether its string form contains "client", ignoring
     * case. Any failure, including FMLCommonHandler being absent, counts as not client.
     */
    private static boolean isClient() {
        try {
            Class<?> c = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object inst = c.getMethod("instance").invoke(null);
            Object side = inst.getClass().getMethod("getSide").invoke(inst);
            return String.valueOf(side).toLowerCase().contains("client");
        } catch (Throwable ignored) {}
        return false;
    }
}
