/*
 * Binds the shared base weapon behavior to the WeaponDefs.STICK definition.
 */
package com.lantafen.patch;

public final class PopsicleStickBehavior extends BaseWeaponBehavior {
    public PopsicleStickBehavior() {
        super(WeaponDefs.STICK);
    }
}
