/*
 * Defines the Runic Scourge Axe by passing a single static WeaponDef to BaseWeaponBehavior; every
 * other behavior is inherited unchanged from that base.
 */
package com.lantafen.patch;

public class RunicScourgeAxeBehavior extends BaseWeaponBehavior {
    public static final WeaponDef DEF = new WeaponDef(
        "RunicScourgeAxe",
        "RunicScourgeAxe",
        "Runic Scourge Axe",
        "",
        new String[]{},
        2500,
        8.0f,
        0,
        0
    );

    public RunicScourgeAxeBehavior() {
        super(DEF);
    }
}
