/*
 * Declares one shared WeaponDef constant per known weapon and looks them up by numeric mode. The
 * constants are built once when the class loads. For a given mode from 10 to 21, forMode returns
 * the same instance every time, so callers share it. Any other mode gets a new "Unknown"
 * definition on every call.
 */
package com.lantafen.patch;

public final class WeaponDefs
{
    private WeaponDefs()
    {
    }

    /**
     * The arguments run id, texture, displayName, lore, abilities, durability, damage, rarity,
     * attackSpeedTicks. RYU is the only constant here with a nonzero attackSpeedTicks (60).
     */
    public static final WeaponDef RYU = new WeaponDef("RyuIchimonji", "RyuIchimonji", "Ry\u016b Ichimonji", "Unleash the Dragon Blade.", new String[]
    {
        "~Lunges forward, performing a precise strike"
    }, 2500, 8.0F, 0, 60);

    public static final WeaponDef JUSTICE = new WeaponDef("Justice", "Justice", "Justice", "Demacia!", new String[]
    {
        "~Can execute enemies below 35% of their max health"
    }, 2500, 8.0F, 0, 0);

    public static final WeaponDef WARG = new WeaponDef("WarglaivesOfAzzinoth", "WarglaivesOfAzzinoth", "Warglaives of Azzinoth", "You are not prepared", new String[]
    {
        "~Allows the user to channel the soul of a demon, entering their true form."
    }, 2500, 8.0F, 0, 0);

    /**
     * BushStalker is the only definition with damage other than 8.0F, at 5.0F, and it has
     * durability 1500.
     */
    public static final WeaponDef BUSH = new WeaponDef("BushStalker", "BushStalker", "Bush Stalker", "The hunter is nothing without the hunt.", new String[]
    {
        "~Gain true invisibility inside bushes"
    }, 1500, 5.0F, 0, 0);

    public static final WeaponDef PINK = new WeaponDef("PinkPopsicle", "PinkPopsicle", "Pink Popsicle", "", new String[0], 1000, 8.0F, 0, 0);
    public static final WeaponDef BLUE = new WeaponDef("BluePopsicle", "BluePopsicle", "Blue Popsicle", "", new String[0], 1000, 8.0F, 0, 0);
    public static final WeaponDef STICK = new WeaponDef("PopsicleStick", "PopsicleStick", "Popsicle Stick", "", new String[0], 1000, 8.0F, 0, 0);

    public static final WeaponDef GUARDIAN = new WeaponDef("GreatStaffOfTheGuardian", "GreatStaffOfTheGuardian", "Great Staff of the Guardian", "Immeasurable power in the wrong hands is utter destruction.", new String[]
    {
        "~Rain down destruction."
    }, 2500, 8.0F, 0, 0);

    public static final WeaponDef KATANA = new WeaponDef("Katana", "Katana", "Katana", "", new String[0], 1700, 8.0F, 0, 0);
    public static final WeaponDef CUTLASS = new WeaponDef("Cutlass", "Cutlass", "Cutlass", "", new String[0], 1700, 8.0F, 0, 0);

    public static final WeaponDef SAPPHIRE = new WeaponDef("SapphireSword", "SapphireSword", "Sapphire sword", "", new String[0], 2000, 8.0F, 0, 0);
    public static final WeaponDef GIANT_STICK = new WeaponDef("GiantPopsicleStick", "GiantPopsicleStick", "Giant Popsicle Stick", "", new String[0], 1500, 8.0F, 0, 0);

    public static WeaponDef forMode(int mode)
    {
        switch (mode)
        {
            case 10:
                return RYU;
            case 11:
                return JUSTICE;
            case 12:
                return WARG;
            // Mode order does not follow declaration order: 13 is GUARDIAN, which is declared
            // after the popsicles.
            case 13:
                return GUARDIAN;
            case 14:
                return BUSH;
            case 15:
                return PINK;
            case 16:
                return BLUE;
            case 17:
                return STICK;
            case 18:
                return KATANA;
            case 19:
                return CUTLASS;
            case 20:
                return SAPPHIRE;
            case 21:
                return GIANT_STICK;
            default:
                // A new object is built per call, so two unknown-mode lookups are never ==. It has
                // 1000 durability and 8.0F damage, like the popsicles.
                return new WeaponDef("Unknown", "Unknown", "Unknown", "", new String[0], 1000, 8.0F, 0, 0);
        }
    }
}
