/*
 * Maps a numeric weapon mode to a newly built WeaponBehavior on each call.
 */
package com.lantafen.patch;

public final class WeaponBehaviorFactory
{
    private WeaponBehaviorFactory()
    {
    }

    public static WeaponBehavior forMode(int mode)
    {
        // Modes 10 to 21 build dedicated subclasses that take no definition argument. Any other
        // mode, such as 5, falls back to BaseWeaponBehavior wrapping WeaponDefs.forMode(5), which
        // is a fresh "Unknown" definition. WeaponDefs.forMode uses the same numbers: 12 gives
        // WarglaivesOfAzzinothBehavior here and WARG there.
        switch (mode)
        {
            case 10:
                return new RyuIchimonjiBehavior();

            case 11:
                return new JusticeBehavior();
            case 12:
                return new WarglaivesOfAzzinothBehavior();
            case 13:
                return new GreatStaffOfTheGuardianBehavior();
            case 14:
                return new BushStalkerBehavior();

            case 15:
                return new PinkPopsicleBehavior();
            case 16:
                return new BluePopsicleBehavior();
            case 17:
                return new PopsicleStickBehavior();

            case 18:
                return new KatanaBehavior();
            case 19:
                return new CutlassBehavior();
            case 20:
                return new SapphireSwordBehavior();
            case 21:
                return new GiantPopsicleStickBehavior();

            default:
                return new BaseWeaponBehavior(WeaponDefs.forMode(mode));
        }
    }
}
