/*
 * Builds the blue saber's WeaponDef once. On the first init call it registers the item, makes sure
 * the cooldown key exists in the config file, and registers the event handler, then chains to the
 * other colours' bootstraps.
 */
package com.lantafen.patch;

/**
 * Registers the BLUE light saber and owns all BLUE-specific registration.
 */
public final class BlueLightSaberBootstrap {

    private BlueLightSaberBootstrap() {}

    private static boolean done;

    public static final WeaponDef BLUE_LIGHT_SABER = new WeaponDef(
        "BlueLightSaber",
        "BlueLightSaber",
        "Blue Light Saber",
        "An elegant weapon for a more civilized age...",
        new String[]{
            "~ Gain the prowess of a jedi master, allowing you enhanced mobility, ability to survive higher falls and access to a high jump. Can deflect most projectiles when blocking. Deals damage as fire damage.",
            "", "", "", "", ""
        },
        2500, 8.0F, 0, 0
    );

    public static void init() {
        // The done flag keeps repeated init calls from registering the item or handler a second
        // time.
        if (!done) {
            done = true;

            LightSaberCommonBootstrap.register(new AWWeaponItem(LightSaberCommonBootstrap.material(), BLUE_LIGHT_SABER, new BlueLightSaberBehavior(BLUE_LIGHT_SABER)), "BlueLightSaber");

            // Called only for its side effect: reading the key appends Blue_Force_Leap_Cooldown
            // with its default when the file lacks it, and the returned value is discarded.
            try { BlueLightSaberConfig.getForceLeapCooldownTicks(); }
            catch (Throwable ignored) {}

            try { LightSaberCommonBootstrap.registerEventHandler(new BlueLightSaberEventHandler()); }
            catch (Throwable ignored) {}
        }

        // safe chain to other saber bootstraps
        try { GreenLightSaberBootstrap.init(); } catch (Throwable ignored) {}
        // The chain sits outside the done guard, so it runs on every call and each colour gets
        // initialised whichever bootstrap is called first; each call is wrapped, so one failing
        // colour does not stop the others.
        try { RedLightSaberBootstrap.init(); } catch (Throwable ignored) {}
        try { PurpleLightSaberBootstrap.init(); } catch (Throwable ignored) {}
    }
}
