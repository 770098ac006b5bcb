/*
 * Holds WeaponDef constants shared by behaviors; for example, EnergyBladeBehavior passes
 * ENERGY_BLADE to its base constructor.
 */
package com.lantafen.patch;

public final class ExtraWeaponDefs {

    /**
     * Differs from the other three definitions by passing 1700 rather than 2500 as the sixth
     * argument, and its lore and ability list are empty.
     */
    public static final WeaponDef SILVER_KATANA = new WeaponDef(
            "SilverKatana",
            "SilverKatana",
            "Silver Katana",
            "",
            new String[] {},
            1700,
            8F,
            0,
            0);

    public static final WeaponDef GAULTERAM = new WeaponDef(
            "Gaulteram",
            "Gaulteram",
            "Gaulteram",
            "",
            new String[] {},
            2500,
            8F,
            0,
            0);

    public static final WeaponDef ENERGY_BLADE = new WeaponDef(
            "EnergyBlade",
            "EnergyBlade",
            "Energy Blade",
            "Melts through armor like butter.",
            new String[] { "~Deals damage as true damage, which bypasses all armor and resistances. Grants user access to alien like mobility." },
            2500,
            8F,
            0,
            0);

    /**
     * The two identifier strings are SupergirlygamerScythe, even though the constant is named
     * SUPERGIRL_SCYTHE.
     */
    public static final WeaponDef SUPERGIRL_SCYTHE = new WeaponDef(
            "SupergirlygamerScythe",
            "SupergirlygamerScythe",
            "Supergirlygamer's Scythe",
            "Pink!",
            new String[] {},
            2500,
            8F,
            0,
            0);

}
