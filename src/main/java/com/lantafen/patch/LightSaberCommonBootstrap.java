/*
 * Shared setup for light saber items: it picks a tool material, registers an item under a single
 * name, and registers an event handler on the Forge event bus, which it locates by reflection.
 */
package com.lantafen.patch;

import com.lantafen.main.LantaFen;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

public final class LightSaberCommonBootstrap {
    public static final String LORE = "An elegant weapon for a more civilized age...";
    public static final String ABILITY = "~ Gain the prowess of a jedi master, allowing you enhanced mobility, ability to survive higher falls and access to a high jump. Can deflect most projectiles when blocking. Deals damage as fire damage.";

    private LightSaberCommonBootstrap() {
    }

    public static Item.ToolMaterial material() {
        Item.ToolMaterial material = LantaFen.MAT_GENERIC_SWORD;
        // Prefers MAT_UNOBTAINIUM when it is set, otherwise MAT_GENERIC_SWORD.
        if (LantaFen.MAT_UNOBTAINIUM != null) material = LantaFen.MAT_UNOBTAINIUM;
        return material;
    }

    /**
     * All three calls use the same name; only the second one adds the lantafen: prefix.
     */
    public static void register(Item item, String name) {
        item.func_77655_b(name);
        item.func_111206_d("lantafen:" + name);
        GameRegistry.registerItem(item, name);
    }

    public static void registerEventHandler(Object handler) throws Exception {
        // Looks up the static EVENT_BUS by class name and calls its register(Object); any failure
        // is thrown to the caller.
        Object bus = Class.forName("net.minecraftforge.common.MinecraftForge").getField("EVENT_BUS").get(null);
        bus.getClass().getMethod("register", new Class[]{Object.class}).invoke(bus, handler);
    }
}
