/*
 * Adds the given lightning bolt entity to the world through func_72942_c, doing nothing if either
 * argument is null.
 */
package com.lantafen.weapons;

import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.world.World;

public final class AWLightningHelper {
    private AWLightningHelper() {}

    public static void spawnLightning(World world, EntityLightningBolt bolt) {
        if (world == null || bolt == null) return;
        world.func_72942_c(bolt);
    }
}
