/*
 * Posts client render events on the Forge bus and checks what the handlers decide; they are never
 * drawn, since no GL context exists. renderPlayer captures anything printed during one Pre and
 * Post pair of the client player. The Ashbringer test shortens CONSECRATION_RENDER_MS to expire
 * its ground blade. The Remornia test counts the dust the client world records. The last test
 * reads whether Pre was canceled for the own player in each camera view and for another player.
 * Each test builds its own Game but shares the Minecraft singleton.
 */
package com.lantafen.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantafen.client.AshbringerGroundRender;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The client's render handlers decide what to draw; the drawing itself stops at GL (no context here). */
@RunWith(LaunchRunner.class)
public class ClientRenderTest {
    private final Game game = new Game();
    private final Minecraft mc = Minecraft.func_71410_x();

    /** Posts one render of the client player and returns what the handlers printed. */
    private String renderPlayer() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            // Pre then Post, the order in which a player is rendered.
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(mc.field_71439_g, 0.5F));
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(mc.field_71439_g, 0.5F));
        } finally {
            // Restored in finally, so a throwing handler never leaves System.out pointing at the
            // buffer.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void unmakerGiantScaleNeedsTheSettingAndTheScythe() throws Exception {
        // With no scythe held, the handlers print nothing.
        assertEquals("", renderPlayer());
        mc.field_71439_g.field_71071_by.field_70462_a[0] = new ItemStack(Game.item("ScytheOfTheUnmaker"));
        Path cfg = Paths.get("config/LantaFen.cfg");
        // Turns scythe_of_unmaker_giant from 1 to 0; replace leaves the file as it is if that
        // exact line is missing.
        Files.write(cfg, new String(Files.readAllBytes(cfg), UTF_8).replace("scythe_of_unmaker_giant=1", "scythe_of_unmaker_giant=0").getBytes(UTF_8));
        // 2.1 s clears the 2 s interval with 100 ms to spare.
        Thread.sleep(2100); // the switch is read at most every 2 s
        assertEquals("", renderPlayer());
    }

    @Test
    public void groundSwordIsDrawnUntilItsTimeIsOver() throws Exception {
        // A skeleton four blocks away along z.
        game.spawn(new EntitySkeleton(game.world), 0, 0, 4);
        game.hold("TheAshbringer");
        game.player.field_71135_a.rightClickAir();
        game.tick(1);
        List<?> blades = (List<?>) ClientChannelsTest.field(AshbringerGroundRender.class, "BLADES");
        // The first frame falls within the blade's time, so the blade is kept.
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        assertEquals(1, blades.size());
        // A limit of -1 ms makes any blade's age exceed it, so the next frame drops it.
        AshbringerGroundRender.CONSECRATION_RENDER_MS = -1L;
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        // Restored before the assert, so the static is back at 10 s even if the assert fails.
        AshbringerGroundRender.CONSECRATION_RENDER_MS = 10_000L;
        assertEquals(0, blades.size());
    }

    @Test
    public void remorniaWornInTheChestTrailsItsOrbit() {
        // The client world records each particle spawn as an array, name first.
        List<Object[]> dust = game.client.particles;
        // With the chest slot empty, two frames add no dust.
        for (int frame = 0; frame < 2; frame++) MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        assertEquals(0, dust.size());
        // Armour slot 2 is the chest slot.
        mc.field_71439_g.field_71071_by.field_70460_b[2] = new ItemStack(Game.item("Remornia"));
        for (int frame = 0; frame < 2; frame++) MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        // Two frames give one column, so a column is 5 dust particles.
        assertEquals(5, dust.size()); // one column every second frame
        assertEquals("reddust", dust.get(0)[0]);
    }

    @Test
    public void trueInvisiblePlayerIsHiddenExceptOwnFirstPersonView() {
        game.world.func_147449_b(0, 0, 0, Blocks.field_150329_H);
        game.hold("BushStalker");
        game.tick(1); // in foliage: true invisibility
        // field_74320_O is the camera view: 1 third person, 0 first person.
        mc.field_71474_y.field_74320_O = 1;
        // A true result means a handler canceled the render.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(mc.field_71439_g, 0.5F)));
        // Another client player, who holds no BushStalker, is drawn as usual.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(new EntityClientPlayerMP(game.client, "Alex"), 0.5F)));
        mc.field_71474_y.field_74320_O = 0;
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(mc.field_71439_g, 0.5F)));
    }
}
