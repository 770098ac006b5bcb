package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.lantafen.main.LantaFen;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The mod starts: its instance is set and both buses have handlers. */
@RunWith(LaunchRunner.class)
public class StartTest {
    @Test
    public void runsInsideTheLaunchClassLoader() {
        assertSame(StartTest.class.getClassLoader(), LantaFen.class.getClassLoader());
        assertEquals("net.minecraft.launchwrapper.LaunchClassLoader", LantaFen.class.getClassLoader().getClass().getName());
    }

    @Test
    public void modInstanceIsSet() {
        assertNotNull(LantaFen.instance);
        assertSame(LantaFen.instance, Loader.mods().get("lantafen"));
    }

    @Test
    public void bothBusesHaveHandlers() {
        assertFalse(FMLCommonHandler.instance().bus().handlerNames().isEmpty());
        assertFalse(MinecraftForge.EVENT_BUS.handlerNames().isEmpty());
    }
}
