/*
 * Binds WeaponDefs.GIANT_STICK to BaseWeaponBehavior without overriding anything.
 */
package com.lantafen.patch;

public final class GiantPopsicleStickBehavior extends BaseWeaponBehavior {
    public GiantPopsicleStickBehavior() { super(WeaponDefs.GIANT_STICK); }
}
