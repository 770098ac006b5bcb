/*
 * Binds the shared base weapon behavior to the WeaponDefs.PINK definition.
 */
package com.lantafen.patch;

public final class PinkPopsicleBehavior extends BaseWeaponBehavior {
    public PinkPopsicleBehavior() {
        super(WeaponDefs.PINK);
    }
}
