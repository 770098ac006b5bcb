/*
 * Holds four WeaponDef constants for the Elune scythe variants. They differ only in their ids and
 * display names, and share the same numbers, an empty fourth argument and an empty string array.
 */
package com.lantafen.patch;

public final class ScythesOfEluneDefs {
  public static final WeaponDef FIERY = new WeaponDef("FieryScytheOfElune","FieryScytheOfElune","Fiery Scythe of Elune","", new String[]{}, 2500, 8f, 0, 0);
  public static final WeaponDef VOID = new WeaponDef("VoidfireScytheOfElune","VoidfireScytheOfElune","Voidfire Scythe of Elune","", new String[]{}, 2500, 8f, 0, 0);
  public static final WeaponDef FEL = new WeaponDef("FelfireScytheOfElune","FelfireScytheOfElune","Felfire Scythe of Elune","", new String[]{}, 2500, 8f, 0, 0);
  public static final WeaponDef FROST = new WeaponDef("FrostfireScytheOfElune","FrostfireScytheOfElune","Frostfire Scythe of Elune","", new String[]{}, 2500, 8f, 0, 0);
}
