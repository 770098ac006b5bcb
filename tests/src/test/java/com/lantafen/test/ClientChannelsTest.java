package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lantafen.client.RemorniaAnimationHooks;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.client.particle.EntityReddustFX;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the server sends on the mod's channels reaches the client's handlers. */
@RunWith(LaunchRunner.class)
public class ClientChannelsTest {
    private final Game game = new Game();
    private final Minecraft mc = Minecraft.func_71410_x();

    /** The kinds of particle the client added since the last call (dust with its colour). */
    private Set<String> particles() {
        List<EntityFX> added = mc.field_71452_i.added;
        Set<String> kinds = new HashSet<String>();
        for (EntityFX f : added) {
            kinds.add(f.getClass().getSimpleName() + (f instanceof EntityReddustFX ? " " + f.field_70552_h + "," + f.field_70553_i + "," + f.field_70551_j : ""));
        }
        added.clear();
        return kinds;
    }

    /** A private field's value; of a class, its static one. */
    static Object field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    @Test
    public void weaponEffectsArriveAsClientParticles() {
        game.hold("NythendraThePlaguedNightmare");
        particles();
        mc.field_71441_e = null;
        game.tick(1);
        assertTrue(particles().isEmpty()); // no client world yet: dropped
        mc.field_71441_e = game.client;
        game.tick(1);
        assertTrue(particles().contains("EntityReddustFX 0.25,0.0,0.25")); // AWNythProj: its held trail
        game.hold("StaffOfWinter");
        game.player.field_71135_a.leftClickBlock(0, -1, 3, 1);
        game.tick(2);
        assertTrue(particles().contains("EntitySnowShovelFX")); // AWStaffProj
        game.player.field_71135_a.rightClickBlock(0, -1, 3, 1);
        particles();
        mc.func_71407_l();
        assertEquals(48, mc.field_71452_i.added.size()); // AWStaffBliz: 48 flakes a client tick
        assertTrue(particles().contains("EntitySnowShovelFX"));
        game.hold("TheAshbringer");
        game.tick(20);
        assertTrue(particles().contains("EntityReddustFX 1.0,0.97,0.32")); // AWAshPart
        game.hold("ScytheOfTheUnmaker");
        game.player.field_71135_a.rightClickAir();
        game.tick(1);
        assertTrue(particles().contains("EntityReddustFX 0.2,0.61,0.9")); // AWScythePart
    }

    @Test
    public void remorniaSlashReachesTheClient() throws Exception {
        RemorniaTest.wear(game);
        game.player.func_70095_a(true);
        game.tick(1);
        Object slash = ((Map<?, ?>) field(RemorniaAnimationHooks.class, "ATTACKS")).get(game.player.func_110124_au().toString());
        assertSame(mc.field_71439_g, field(slash, "player")); // AWRemSlash started it for the client's entity
    }
}
