/*
 * Follows a QuelSerrar lightning cast from the server world into the client world, where
 * AWClientLightningFX turns it into bolts that its RenderWorldLastEvent handler draws. drawsGL is
 * the probe: with no GL context any GL call throws, so an LWJGL frame in the stack trace means the
 * handler tried to draw. The second test checks that the client start registers item and entity
 * renderers, and that a second start booted with false leaves both registries empty.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantafen.energyblade.AWClientLightningFX;
import com.lantafen.energyblade.AWNoopLightningRenderer;
import com.lantafen.energyblade.EntityAWLightningCast;
import cpw.mods.fml.client.registry.RenderingRegistry;
import java.io.File;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.launchwrapper.Launch;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The lightning cast's bolts on the client, and the renderers the client start registers. */
@RunWith(LaunchRunner.class)
public class ClientLightningTest {
    /** Whether posting a frame reached LWJGL's GL calls, which throw here (no GL context). */
    static boolean drawsGL(RenderWorldLastEvent frame) {
        try {
            MinecraftForge.EVENT_BUS.post(frame);
            return false;
        } catch (Throwable t) {
            // Only a throwable raised from LWJGL counts as drawing; any other is rethrown so a
            // real error still fails the test.
            for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("org.lwjgl.")) return true;
            throw t;
        }
    }

    @Test
    public void castInTheClientWorldHandsItsBoltsToTheRenderer() throws Exception {
        Game game = new Game();
        Minecraft mc = Minecraft.func_71410_x();
        game.hold("QuelSerrar");
        game.tick(1);
        Entity cast = null;
        // Keeps the last cast in the server's entity list; cast stays null if holding the sword
        // spawned none.
        for (Object o : game.world.field_72996_f) if (o instanceof EntityAWLightningCast) cast = (Entity) o;
        // Before the client knows the cast there are no bolts, so the frame reaches no GL call.
        assertFalse(drawsGL(new RenderWorldLastEvent(0.5F)));
        game.client.func_72838_d(cast); // the server's cast, tracked into the client world
        mc.func_71407_l();
        // Two client ticks: the count below staying at 2 shows the bolts are made once per cast,
        // not once per tick.
        mc.func_71407_l();
        List<?> bolts = (List<?>) ClientChannelsTest.field(AWClientLightningFX.class, "BOLTS");
        assertEquals(2, bolts.size()); // Quel'Serrar's style: 2 bolts, once per cast
        assertTrue(MinecraftForge.EVENT_BUS.handlerNames().contains("com.lantafen.energyblade.AWClientLightningFX#onRenderWorldLast(RenderWorldLastEvent)"));
        assertTrue(drawsGL(new RenderWorldLastEvent(0.5F)));
        assertEquals(2, bolts.size()); // they age only in drawn frames
        // With no client player the handler returns before drawing, even with two bolts waiting.
        mc.field_71439_g = null;
        assertFalse(drawsGL(new RenderWorldLastEvent(0.5F))); // no player, no frame
    }

    @Test
    public void renderersAreRegisteredOnTheClientOnly() throws Exception {
        assertTrue(RenderingRegistry.ENTITY_RENDERERS.get(EntityAWLightningCast.class) instanceof AWNoopLightningRenderer);
        ItemStack scythe = new ItemStack(Game.item("ScytheOfTheUnmaker"));
        // getItemRenderer gives null both when no renderer is registered and when the registered
        // one refuses the view, so the INVENTORY check below shows the scythe's renderer declines
        // that view.
        assertNotNull(MinecraftForgeClient.getItemRenderer(scythe, ItemRenderType.EQUIPPED));
        assertNotNull(MinecraftForgeClient.getItemRenderer(new ItemStack(Game.item("RyuIchimonji")), ItemRenderType.EQUIPPED_FIRST_PERSON));
        assertNull(MinecraftForgeClient.getItemRenderer(scythe, ItemRenderType.INVENTORY));
        // Frostmourne has no renderer that takes the equipped view.
        assertNull(MinecraftForgeClient.getItemRenderer(new ItemStack(Game.item("Frostmourne")), ItemRenderType.EQUIPPED));

        // A second start from the jar named by the lantafen.jar property, in its own class loader,
        // so its statics are separate from this start's.
        ClassLoader server = Launch.boot(new File(System.getProperty("lantafen.jar")), false);
        for (String[] registry : new String[][]{{MinecraftForgeClient.class.getName(), "RENDERERS"}, {RenderingRegistry.class.getName(), "ENTITY_RENDERERS"}}) {
            // Loads each registry class through that loader, so the maps read are the second
            // start's own and must be empty.
            assertTrue(((Map<?, ?>) server.loadClass(registry[0]).getField(registry[1]).get(null)).isEmpty());
        }
    }
}
