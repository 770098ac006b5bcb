/*
 * Holds one weapon's id, texture, texts and stats as public final fields set once by the
 * constructor; WeaponDefs builds the instances.
 */
package com.lantafen.patch;

public final class WeaponDef
{
    public final String id;
    public final String texture;
    public final String displayName;
    public final String lore;
    public final String[] abilities;
    public final int durability;
    public final float damage;
    public final int rarity;
    public final int attackSpeedTicks;

    public WeaponDef(String id, String texture, String displayName, String lore, String[] abilities, int durability, float damage, int rarity, int attackSpeedTicks)
    {
        this.id = id;
        this.texture = texture;
        this.displayName = displayName;
        this.lore = lore;
        // The array is kept by reference, so later changes to the passed array show through this
        // field.
        this.abilities = abilities;
        this.durability = durability;
        this.damage = damage;
        this.rarity = rarity;
        this.attackSpeedTicks = attackSpeedTicks;
    }
}
