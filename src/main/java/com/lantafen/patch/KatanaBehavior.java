/*
 * Katana weapon with no custom behavior, built from WeaponDefs.KATANA.
 */
package com.lantafen.patch;

public final class KatanaBehavior extends BaseWeaponBehavior {
    public KatanaBehavior() {
        super(WeaponDefs.KATANA);
    }
}
