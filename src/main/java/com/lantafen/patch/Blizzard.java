/*
 * Holds one active blizzard's state: world, owner key, target block, remaining ticks, pulse damage
 * already scaled by the blizzard multiplier, and a hit count per entity id.
 */
package com.lantafen.patch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

class Blizzard
{
    World world;
    String owner;
    int x, y, z;
    int ticks;
    float damage;
    ItemStack stack;
    Map<Integer, Integer> hits = new HashMap<Integer, Integer>();
    Blizzard(World world, String owner, int x, int y, int z, int ticks, float damage, ItemStack stack)
    {
        this.world = world; this.owner = owner; this.x = x; this.y = y; this.z = z; this.ticks = ticks;
        this.damage = damage * AWAbilityDamageConfig.multStaffOfWinterBlizzard();
        this.stack = stack;
    }
}
