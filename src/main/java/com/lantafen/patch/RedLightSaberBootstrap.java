/*
 * Registers the red saber once per run: init wraps RED_LIGHT_SABER and its RedLightSaberBehavior
 * in an AWWeaponItem and registers it as "RedLightSaber". It then reads the leap cooldown, which
 * writes the config key if it is absent, and registers the event handler. Failures in those last
 * two steps are swallowed, so the item stays registered.
 */
package com.lantafen.patch;

public final class RedLightSaberBootstrap
{
    /**
     * Set before registration, so repeat calls return at once even after a failed first run.
     */
    private static boolean done;

    public static final WeaponDef RED_LIGHT_SABER = new WeaponDef(
        "RedLightSaber",
        "RedLightSaber",
        "Red Light Saber",
        "An elegant weapon for a more civilized age...",
        new String[] {
            "~ Gain the prowess of a jedi master, allowing you enhanced mobility, ability to survive higher falls and access to a high jump. Can deflect most projectiles when blocking. Deals damage as fire damage.",
            "", "", "", "", ""
        },
        2500,
        8.0F,
        0,
        0
    );

    private RedLightSaberBootstrap()
    {
    }

    public static void init()
    {
        if (done)
        {
            return;
        }
        done = true;
        LightSaberCommonBootstrap.register(
            new AWWeaponItem(LightSaberCommonBootstrap.material(), RED_LIGHT_SABER, new RedLightSaberBehavior(RED_LIGHT_SABER)),
            "RedLightSaber"
        );
        try
        {
            RedLightSaberConfig.getForceLeapCooldownTicks();
        }
        catch (Throwable t)
        {
        }
        try
        {
            LightSaberCommonBootstrap.registerEventHandler(new RedLightSaberEventHandler());
        }
        catch (Throwable t)
        {
        }
    }
}
