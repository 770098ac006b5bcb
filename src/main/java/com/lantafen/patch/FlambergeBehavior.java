/*
 * Fixed-definition Flamberge behavior that relies entirely on BaseWeaponBehavior's handling.
 */
package com.lantafen.patch;

public class FlambergeBehavior extends BaseWeaponBehavior {

    public static final WeaponDef DEF =
            new WeaponDef("Flamberge", "Flamberge", "Flamberge", "", new String[0], 1600, 6.0F, 0, 0);

    public FlambergeBehavior() { super(DEF); }
}
