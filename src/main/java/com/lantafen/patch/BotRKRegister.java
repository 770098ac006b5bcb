/*
 * Builds one instance each of five event handlers and subscribes every instance to both the
 * MinecraftForge event bus and the FML bus, so each handler method is reached whichever bus posts
 * the event type it takes. The static done flag makes the whole setup happen only once.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraftforge.common.MinecraftForge;

public class BotRKRegister {
    private static boolean done;

    public static void init() {
        // A repeat call returns here, so no handler is built or registered twice.
        if (done) return;
        done = true;
        BotRKFixedHandler fixedHandler = new BotRKFixedHandler();
        FrostmourneScourgeHandler scourgeHandler = new FrostmourneScourgeHandler();
        BotRKSpeedFixHandler speedFixHandler = new BotRKSpeedFixHandler();
        PetSkeletonCommandHandler petCommandHandler = new PetSkeletonCommandHandler();
        FrostmourneWhiteTrailHandler whiteTrailHandler = new FrostmourneWhiteTrailHandler();
        MinecraftForge.EVENT_BUS.register(fixedHandler);
        MinecraftForge.EVENT_BUS.register(scourgeHandler);
        MinecraftForge.EVENT_BUS.register(speedFixHandler);
        MinecraftForge.EVENT_BUS.register(petCommandHandler);
        MinecraftForge.EVENT_BUS.register(whiteTrailHandler);
        // The same objects go on the FML bus, so one handler instance serves events from both
        // buses.
        FMLCommonHandler.instance().bus().register(fixedHandler);
        FMLCommonHandler.instance().bus().register(scourgeHandler);
        FMLCommonHandler.instance().bus().register(speedFixHandler);
        FMLCommonHandler.instance().bus().register(petCommandHandler);
        FMLCommonHandler.instance().bus().register(whiteTrailHandler);
    }
}
