package com.lantafen.items;

import java.util.List;

import net.minecraft.item.crafting.CraftingManager;
import net.minecraft.item.crafting.IRecipe;

/**
 * Idempotent recipe installer for lantafen caches.
 * Custom recipes preserve cache NBT (enchantments).
 */
public final class AWCacheUpgradeRecipeInstaller {
    private static boolean installed = false;

    private AWCacheUpgradeRecipeInstaller() {
    }

    /**
     * The flag is set before the try, so a failed install is never retried.
     */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;

        try {
            @SuppressWarnings("unchecked")
            List<IRecipe> recipes = CraftingManager.func_77594_a().func_77592_b();
            // Add custom recipes at front to ensure match.
            recipes.add(0, new AWCacheUpgradeRecipe(2)); // epic -> legendary
            recipes.add(0, new AWCacheUpgradeRecipe(1)); // rare -> epic
            recipes.add(0, new AWCacheUpgradeRecipe(0)); // common -> rare
        } catch (Throwable t) {
            // never crash
        }
    }
}
