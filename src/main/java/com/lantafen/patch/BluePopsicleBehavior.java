/*
 * Blue popsicle weapon behaviour built on WeaponDefs.BLUE, with every hook inherited unchanged.
 */
package com.lantafen.patch;

public final class BluePopsicleBehavior extends BaseWeaponBehavior {

    public BluePopsicleBehavior() {
        super(WeaponDefs.BLUE);
    }
}
