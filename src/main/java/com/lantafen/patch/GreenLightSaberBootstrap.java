/*
 * Builds the green light saber item from the fixed definition held here. init registers that item
 * and its event handler, and reads the leap cooldown once along the way.
 */
package com.lantafen.patch;

public final class GreenLightSaberBootstrap {

    private static boolean done;

    public static final WeaponDef GREEN_LIGHT_SABER = new WeaponDef(
            "GreenLightSaber",
            "GreenLightSaber",
            "Green Light Saber",
            "An elegant weapon for a more civilized age...",
            new String[]{
                    "~ Gain the prowess of a jedi master, allowing you enhanced mobility, ability to survive higher falls and access to a high jump. "
                            + "Can deflect most projectiles when blocking. Deals damage as fire damage.",
                    "",
                    "",
                    "",
                    "",
                    ""
            },
            2500,
            8.0F,
            0,
            0);

    private GreenLightSaberBootstrap() {
    }

    public static void init() {
        // The done flag makes repeated init calls do nothing, so the item and handler are
        // registered only once.
        if (done) {
            return;
        }
        done = true;
        AWWeaponItem sword = new AWWeaponItem(
                LightSaberCommonBootstrap.material(), GREEN_LIGHT_SABER, new GreenLightSaberBehavior(GREEN_LIGHT_SABER));
        LightSaberCommonBootstrap.register(sword, "GreenLightSaber");
        // Reading the cooldown here adds its default line to the config file if that line is
        // absent. Failures from this read and from handler registration are ignored, and the
        // registered item stays in place.
        try {
            GreenLightSaberConfig.getForceLeapCooldownTicks();
        } catch (Throwable ignored) {
        }
        try {
            LightSaberCommonBootstrap.registerEventHandler(new GreenLightSaberEventHandler());
        } catch (Throwable ignored) {
        }
    }
}
