/*
 * Delegates each tick unchanged to FrostmourneBlizzard.tick and its damage and summon handling.
 */
package com.lantafen.patch;

public final class FrostmourneBlizzardCleanDamage {
    private FrostmourneBlizzardCleanDamage() {
    }

    public static void tick(Object player, Object target) {
        FrostmourneBlizzard.tick(player, target);
    }
}
