/*
 * Static wrapper that passes a source entity, sound name, volume and pitch to world.func_72956_a.
 * It does nothing for a null world and swallows any error the call throws.
 */
package com.lantafen.patch;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public final class SoundEffectModule {

    private SoundEffectModule() {
    }

    public static void play(World world, Entity source, String soundName, float volume, float pitch) {
        try {
            if (world == null) return;

            world.func_72956_a(source, soundName, volume, pitch);

        } catch (Throwable ignored) {
        }
    }
}
