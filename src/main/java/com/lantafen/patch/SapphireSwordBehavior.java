/*
 * A sword behaviour defined entirely by the shared WeaponDefs.SAPPHIRE definition.
 */
package com.lantafen.patch;

public final class SapphireSwordBehavior extends BaseWeaponBehavior {
  public SapphireSwordBehavior(){ super(WeaponDefs.SAPPHIRE); }
}
