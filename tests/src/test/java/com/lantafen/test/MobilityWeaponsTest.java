package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.potion.Potion;
import net.minecraft.world.World;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Shields, dashes and phasing: Psi-Blade, Shadow Dagger, Warglaives of Azzinoth, Shadow Assassin's Reaper. */
@RunWith(LaunchRunner.class)
public class MobilityWeaponsTest {
    private static String lastChat(Game game) {
        return game.player.chat.get(game.player.chat.size() - 1).func_150260_c();
    }

    @Test
    public void psiBladeShieldEveryThirdCountedHit() {
        Game game = new Game();
        game.hold("PsiBlade");
        EntitySkeleton target = HeldWeaponsTest.tough(game, 0, 1);
        game.tick(1);
        game.player.field_71135_a.rightClickAir();
        assertEquals(0.0D, game.player.field_70179_y, 0.0D);

        // The first hit after a rest raises the shield; with it come the buffs and the dash.
        game.player.field_71135_a.attack(target);
        assertEquals(4.0F, game.player.func_110139_bj(), 0.0F);
        game.tick(1);
        for (int id : new int[]{1, 8, 11}) assertTrue("potion " + id, game.player.func_82165_m(id));
        assertEquals(1.0D, game.player.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111126_e(), 0.0D);
        game.player.field_71135_a.rightClickAir();
        assertEquals(1.85D, game.player.field_70179_y, 1.0E-6D);

        // Once it is gone, three counted hits (10 ticks apart) raise it again.
        game.tick(121);
        assertEquals(0.0F, game.player.func_110139_bj(), 0.0F);
        for (int i = 1; i <= 3; i++) {
            assertEquals(0.0F, game.player.func_110139_bj(), 0.0F);
            game.player.field_71135_a.attack(target);
            game.tick(10);
        }
        assertEquals(4.0F, game.player.func_110139_bj(), 0.0F);
    }

    @Test
    public void shadowDaggerSmokeRing() {
        Game game = new Game();
        game.hold("ShadowDagger");
        game.tick(1);
        game.player.field_71135_a.rightClickAir();
        game.tick(1);
        for (int id : new int[]{1, 8, 5}) assertTrue("potion " + id, game.player.func_82165_m(id));
        assertTrue(game.particles("largesmoke", 0.0D, 0.02D, 0.0D) >= 8);

        // Inside the ring right-click dashes; outside it neither dashes nor buffs.
        game.player.field_71135_a.rightClickAir();
        assertEquals(1.85D, game.player.field_70179_y, 1.0E-6D);
        game.player.field_70179_y = 0.0D;
        game.player.func_70107_b(10.0D, 0.0D, 0.0D);
        game.tick(11);
        assertFalse(game.player.func_82165_m(5));
        game.player.field_71135_a.rightClickAir();
        assertEquals(0.0D, game.player.field_70179_y, 0.0D);

        // The ring lasts 5 seconds; a new one waits 10 seconds more.
        game.tick(100);
        game.player.field_71135_a.rightClickAir();
        assertEquals("Shadow Dagger has 10 seconds cooldown remaining.", lastChat(game));
    }

    /** A hostile mob whose class name holds "minion", as another mod's might. */
    public static class MinionSkeleton extends EntitySkeleton {
        public MinionSkeleton(World world) { super(world); }
    }

    @Test
    public void warglaivesFelRushVengefulRetreatAndKillHeal() {
        Game game = new Game();
        game.hold("WarglaivesOfAzzinoth");
        EntitySkeleton ahead = game.spawn(new EntitySkeleton(game.world), 0, 0, 3);
        EntitySkeleton beside = game.spawn(new EntitySkeleton(game.world), 3, 0, 0);
        EntitySkeleton minion = game.spawn(new MinionSkeleton(game.world), 0, 0, 2);
        game.tick(20);

        game.player.field_71135_a.rightClickAir();
        assertEquals(1.2D, game.player.field_70179_y, 1.0E-6D);
        assertEquals(17.2F, ahead.func_110143_aJ(), 1.0E-4F);
        // a hostile mob named as a minion but owned by no one is hit too
        assertEquals(17.2F, minion.func_110143_aJ(), 1.0E-4F);
        assertEquals(20.0F, beside.func_110143_aJ(), 0.0F);
        game.player.field_70179_y = 0.0D;
        game.player.field_71135_a.rightClickAir();
        assertEquals(0.0D, game.player.field_70179_y, 0.0D);
        assertEquals("\u00a7aFel rush has 3 seconds cooldown remaining.", lastChat(game));

        game.player.func_70095_a(true);
        game.player.field_71135_a.rightClickAir();
        assertEquals(-1.8D, game.player.field_70179_y, 1.0E-6D);
        assertEquals(0.75D, game.player.field_70181_x, 1.0E-6D);
        assertEquals(14.8F, beside.func_110143_aJ(), 1.0E-4F);
        assertEquals(1, beside.func_70660_b(Potion.field_76421_d).func_76458_c());
        game.player.field_71135_a.rightClickAir();
        assertEquals("\u00a7aVengeful Retreat has 6 seconds cooldown remaining.", lastChat(game));
        game.player.func_70095_a(false);

        game.player.func_70606_j(10.0F);
        EntitySkeleton weak = game.spawn(new EntitySkeleton(game.world), 0, 0, -1);
        weak.func_70606_j(1.0F);
        game.player.field_71135_a.attack(weak);
        game.tick(1);
        assertEquals(14.0F, game.player.func_110143_aJ(), 0.0F);
    }

    @Test
    public void shadowAssassinsReaperPhasesThroughWalls() throws Exception {
        File cfg = new File("config/LantaFen.cfg");
        String text = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
        Files.write(cfg.toPath(), text.replace("Shadow_Trespass_Duration=10", "Shadow_Trespass_Duration=1").getBytes(StandardCharsets.UTF_8));
        Game game = new Game();
        game.hold("ShadowAssassinsReaper");
        EntitySkeleton buried = game.spawn(new EntitySkeleton(game.world), -8, 0, -8);
        game.world.func_147449_b(-8, 1, -8, Blocks.field_150348_b);
        game.tick(1);

        // Blocking, the player steps into a wall: the phase starts.
        game.player.field_71135_a.rightClickAir();
        game.tick(1);
        game.world.func_147449_b(0, 0, 0, Blocks.field_150348_b);
        game.tick(1);
        assertTrue(game.player.field_70145_X);
        assertTrue(game.player.func_82165_m(10) && game.player.func_82165_m(16));

        // Inside the wall the player takes no suffocation damage, unlike a skeleton buried in one.
        game.world.func_147449_b(0, 1, 0, Blocks.field_150348_b);
        game.tick(30);
        assertEquals(20.0F, game.player.func_110143_aJ(), 0.0F);
        assertTrue(buried.func_110143_aJ() < 20.0F);

        // When the phase runs out the player is put on safe ground.
        game.player.func_70107_b(10.0D, 5.0D, 10.0D);
        Thread.sleep(1100L);
        game.tick(1);
        assertFalse(game.player.field_70145_X);
        assertFalse(game.player.func_82165_m(10) || game.player.func_82165_m(16));
        assertEquals(5.5D, game.player.field_70165_t, 0.0D);
        assertEquals(0.0D, game.player.field_70163_u, 0.0D);

        // On cooldown, a wall does not start it again.
        game.player.func_70107_b(0.5D, 0.0D, 0.5D);
        game.tick(2);
        assertFalse(game.player.field_70145_X);
        assertFalse(game.player.func_82165_m(10));
    }
}
