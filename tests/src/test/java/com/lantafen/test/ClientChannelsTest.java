package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lantafen.client.AshbringerGroundRender;
import com.lantafen.client.RemorniaAnimationHooks;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.client.particle.EntityReddustFX;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the server sends on the mod's channels reaches the client's handlers, and the Ryu packet the server. */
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
    public void groundSwordAndRemorniaSlashReachTheClient() throws Exception {
        game.spawn(new EntitySkeleton(game.world), 0, 0, 4);
        game.hold("TheAshbringer");
        game.player.field_71135_a.rightClickAir();
        game.tick(2);
        assertEquals(1, ((List<?>) field(AshbringerGroundRender.class, "BLADES")).size()); // AWAshGround, once per zone

        game.player.field_71071_by.field_70460_b[2] = new ItemStack(Game.item("Remornia"));
        game.player.func_70095_a(true);
        game.tick(1);
        Object slash = ((Map<?, ?>) field(RemorniaAnimationHooks.class, "ATTACKS")).get(game.player.func_110124_au().toString());
        assertSame(mc.field_71439_g, field(slash, "player")); // AWRemSlash started it for the client's entity
    }

    @Test
    public void ryuAttackKeySendsTheSlashToTheServer() {
        ItemStack server = game.hold("RyuIchimonji");
        mc.field_71439_g.field_71071_by.field_70462_a[0] = new ItemStack(Game.item("RyuIchimonji"));
        mc.func_71407_l();
        assertEquals(0, server.func_77952_i());
        mc.field_71474_y.field_74312_F.field_74513_e = true;
        mc.func_71407_l();
        assertEquals(1, server.func_77952_i()); // AWRYU: the server's Ryu slashed
    }
}
