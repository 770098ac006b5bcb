/*
 * Registers the lightning cast entity, a player-tick listener and, on the client, a renderer, all
 * through reflection so no FML or client class is linked at compile time. init runs the three
 * steps once, in that order. Each step swallows every failure, so a missing class leaves only its
 * own step undone while the others still run.
 */
package com.lantafen.energyblade;

public final class AWStandaloneLightningBootstrap {
    /**
     * Set on the first init call. Later calls return at once, so nothing is registered twice.
     */
    private static boolean done;

    public static void init() {
        if (done) return;
        done = true;
        tryRegisterEntity();
        tryRegisterServerTick();
        tryRegisterClientRenderer();
    }

    private static void tryRegisterServerTick() {
        try {
            // The sync object is built before any lookup. Its @SubscribeEvent player-tick method
            // runs only after it is registered on the FML bus below.
            AWStandaloneLightningServerSync sync = new AWStandaloneLightningServerSync();
            Class<?> fmlCommon = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object fml = fmlCommon.getMethod("instance").invoke(null);
            Object bus = fml.getClass().getMethod("bus").invoke(fml);
            bus.getClass().getMethod("register", Object.class).invoke(bus, sync);
        } catch (Throwable ignored) {}
    }

    private static void tryRegisterEntity() {
        try {
            Class<?> entityRegistry = Class.forName("cpw.mods.fml.common.registry.EntityRegistry");
            Class<?> entityClass = Class.forName("com.lantafen.energyblade.EntityAWLightningCast");
            Class<?> mainClass = Class.forName("com.lantafen.main.LantaFen");
            Object instance = mainClass.getField("instance").get(null);
            // Registers the cast entity under the object held in the main class's static instance
            // field, with the name, id, tracking range, update interval and velocity flag given as
            // the remaining arguments.
            entityRegistry.getMethod("registerModEntity", Class.class, String.class, int.class, Object.class, int.class, int.class, boolean.class)
                    .invoke(null, entityClass, "AWLightningCast", 142, instance, 256, 1, true);
        } catch (Throwable ignored) {}
    }

    private static void tryRegisterClientRenderer() {
        try {
            Class<?> fmlCommon = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object fml = fmlCommon.getMethod("instance").invoke(null);
            Object side = fml.getClass().getMethod("getEffectiveSide").invoke(fml);
            // Stops unless getEffectiveSide reports a client, so a dedicated server never loads
            // the client-only render classes named below.
            if (side == null) return;
            Object client = side.getClass().getMethod("isClient").invoke(side);
            if (!(client instanceof Boolean) || !((Boolean) client).booleanValue()) return;
            Class<?> renderingRegistry = Class.forName("cpw.mods.fml.client.registry.RenderingRegistry");
            Class<?> renderClass = Class.forName("net.minecraft.client.renderer.entity.Render");
            Class<?> entityClass = Class.forName("com.lantafen.energyblade.EntityAWLightningCast");
            Object renderer = Class.forName("com.lantafen.energyblade.AWNoopLightningRenderer").getConstructor().newInstance();
            renderingRegistry.getMethod("registerEntityRenderingHandler", Class.class, renderClass)
                    .invoke(null, entityClass, renderer);
        } catch (Throwable ignored) {}
    }
}
