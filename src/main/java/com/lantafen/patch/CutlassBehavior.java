package com.lantafen.patch;

/**
 * Minimal behavior for weapons that inherit the base sword logic unchanged.
 */
public final class CutlassBehavior extends BaseWeaponBehavior {

    public CutlassBehavior() {
        // All behavior comes from BaseWeaponBehavior; only the WeaponDefs.CUTLASS definition is
        // supplied.
        super(WeaponDefs.CUTLASS);
    }

}
