/*
 * Exercises four ability weapons through the Game harness: it holds one, clicks or attacks, ticks
 * the world, then reads health, effects, item wear, sounds, particles and fireballs. Each test
 * builds its own Game, so state carries over only between the steps inside one test. The Sulfuras
 * test registers a FireballHurts listener on the Forge event bus to capture what its meteor deals.
 * The scythe tests count ticks exactly, because the corruption lands in steps of 2.4.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Zeus's Thunder, Sulfuras, the Noxian Axe and the Scythe of the Unmaker. */
@RunWith(LaunchRunner.class)
public class PowerWeaponsTest {
    /** Records the final amount of every hurt dealt by a fireball. */
    public static class FireballHurts {
        /**
         * The list fills in event order, so index 0 is the first fireball hurt; it is never
         * cleared.
         */
        final List<Float> amounts = new ArrayList<Float>();

        /**
         * Lowest priority runs after the other handlers, so the recorded amount is the one left
         * once they have changed it.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void hurt(LivingHurtEvent e) {
            if (e.source.func_76364_f() instanceof EntityLargeFireball) amounts.add(e.ammount);
        }
    }

    @Test
    public void zeusThunderHeldPowersAndStrike() {
        Game game = new Game();
        ItemStack zeus = game.hold("ZeussThunder");
        // Setting wear to 5 lets the next checks show that one held tick brings it back to 0.
        zeus.func_77964_b(5);
        game.tick(1);
        for (int id : new int[]{11, 16, 12, 13, 10}) assertTrue("potion " + id, game.player.func_82165_m(id));
        assertTrue(game.player.field_71075_bZ.field_75101_c);
        assertEquals(0, zeus.func_77960_j());

        // The strike needs a clear line: behind a wall the target is not struck.
        EntitySkeleton target = game.spawn(new EntitySkeleton(game.world), 0, 0, 10);
        // The stone sits between the player and the target at z 10, blocking the line.
        game.world.func_147449_b(0, 1, 5, Blocks.field_150348_b);
        game.player.field_71135_a.rightClickAir();
        assertEquals(20.0F, target.func_110143_aJ(), 0.0F);
        game.world.func_147468_f(0, 1, 5);
        game.player.field_71135_a.rightClickAir();
        // With the line cleared, the strike takes the target's full 20 health.
        assertEquals(0.0F, target.func_110143_aJ(), 0.0F);
        assertEquals("ambient.weather.thunder", game.world.sounds.get(game.world.sounds.size() - 1)[0]);

        // The nearest target in the hit radius is struck, even when one farther on is found first.
        EntitySkeleton onTheRay = game.spawn(new EntitySkeleton(game.world), 0, 0.72, 20);
        // This skeleton, 0.8 off the line at z 12, is nearer than the one at z 20 that stands 0.72
        // above the ray, so only it is struck.
        EntitySkeleton nearer = game.spawn(new EntitySkeleton(game.world), 0.8, 0, 12);
        game.player.field_71135_a.rightClickAir();
        assertEquals(0.0F, nearer.func_110143_aJ(), 0.0F);
        assertEquals(20.0F, onTheRay.func_110143_aJ(), 0.0F);
    }

    @Test
    public void sulfurasBurnsAroundAndCallsTheMeteor() {
        Game game = new Game();
        FireballHurts hurts = new FireballHurts();
        MinecraftForge.EVENT_BUS.register(hurts);
        ItemStack sulfuras = game.hold("Sulfuras");
        game.tick(1);
        // One held tick is enough to put the weapon's effect on the player.
        assertTrue(game.player.func_70644_a(Potion.field_76426_n));

        EntitySkeleton struck = game.spawn(new EntitySkeleton(game.world), 0, 0, -1);
        EntitySkeleton beside = game.spawn(new EntitySkeleton(game.world), 2, 0, -1);
        game.player.field_71135_a.attack(struck);
        assertTrue(struck.func_70027_ad());
        // The struck skeleton goes from 20 to 11 (9 damage), the one two blocks aside from 20 to
        // 16 (4 damage), and the wielder takes nothing.
        assertEquals(11.0F, struck.func_110143_aJ(), 1.0E-4F);
        assertEquals(16.0F, beside.func_110143_aJ(), 1.0E-4F);
        assertEquals(20.0F, game.player.func_110143_aJ(), 0.0F);

        // Nothing pointed at: no meteor. At a target: one meteor, none again at once; it lands on the target.
        game.player.field_71135_a.rightClickAir();
        assertEquals(0, game.count(EntityLargeFireball.class));
        EntitySkeleton target = HeldWeaponsTest.tough(game, 0, 10);
        game.player.func_71034_by();
        game.player.field_71135_a.rightClickAir();
        game.player.func_71034_by();
        game.player.field_71135_a.rightClickAir();
        // The count is taken after both clicks, so a second meteor from the quick repeat would
        // show as 2.
        assertEquals(1, game.count(EntityLargeFireball.class));
        game.tick(60);
        assertEquals(0, game.count(EntityLargeFireball.class));
        // After 60 ticks the fireball is gone and its first hurt was 24. Measured against a 400
        // start, the target is therefore at most 376.
        assertEquals(24.0F, hurts.amounts.get(0), 1.0E-4F);
        assertTrue(target.func_110143_aJ() <= 400.0F - 24.0F);
    }

    @Test
    public void noxianAxeBleedsAndEnrages() {
        Game game = new Game();
        game.hold("NoxianAxe");
        EntitySkeleton target = HeldWeaponsTest.tough(game, 0, 1);
        game.player.field_71135_a.attack(target);
        game.tick(20);
        // Twenty ticks after one hit: 400 - 7 from the hit - 1 from a single bleed pulse = 392.
        assertEquals(400.0F - 7.0F - 1.0F, target.func_110143_aJ(), 1.0E-4F);
        // Enrage comes only with the fifth hit: the check inside runs before each of hits 2 to 5,
        // and effect 1 with strength amplifier 1 appears only after the loop.
        for (int i = 2; i <= 5; i++) {
            assertFalse(game.player.func_82165_m(5));
            game.tick(10);
            game.player.field_71135_a.attack(target);
        }
        assertEquals(1, game.player.func_70660_b(Potion.field_76420_g).func_76458_c());
        assertTrue(game.player.func_82165_m(1));

        // At the cap a pulse deals 5; the bleed ends 100 ticks after the last hit.
        float before = target.func_110143_aJ();
        game.tick(20);
        assertEquals(before - 5.0F, target.func_110143_aJ(), 1.0E-4F);
        // 20 + 80 = 100 ticks have now passed since the last hit, so the following 40 ticks must
        // leave health unchanged.
        game.tick(80);
        before = target.func_110143_aJ();
        game.tick(40);
        assertEquals(before, target.func_110143_aJ(), 0.0F);
    }

    @Test
    public void scytheOfTheUnmakerCorruptionCone() {
        Game game = new Game();
        ItemStack scythe = game.hold("ScytheOfTheUnmaker");
        EntitySkeleton inCone = game.spawn(new EntitySkeleton(game.world), 0, 0, 7);
        EntitySkeleton aside = game.spawn(new EntitySkeleton(game.world), 7, 0, 0);
        game.tick(1);
        // One tick of holding already draws at least 14 red dust particles in the given colour.
        assertTrue(game.particles("reddust", 0.20D, 0.61D, 0.90D) >= 14);

        game.player.field_71135_a.rightClickAir();
        assertEquals(1, scythe.func_77960_j());
        game.player.field_71135_a.rightClickAir();
        // The second click falls inside the cooldown and adds no wear.
        assertEquals(1, scythe.func_77960_j());
        game.tick(9);
        // Pulses land at tick 9 and tick 19, 2.4 each, giving 17.6 then 15.2. The skeleton at x 7
        // stands outside the cone ahead along z.
        assertEquals(20.0F - 2.4F, inCone.func_110143_aJ(), 1.0E-4F);
        game.tick(10);
        assertEquals(20.0F - 4.8F, inCone.func_110143_aJ(), 1.0E-4F);
        assertEquals(20.0F, aside.func_110143_aJ(), 0.0F);
    }

    @Test
    public void scytheOfTheUnmakerCorruptionInTheNether() {
        // Cast in the nether, the corruption hurts there though the overworld ticks first.
        Game game = new Game();
        // A second world is ticked before the game world on each step, while the game world and
        // the player carry dimension -1.
        WorldServer overworld = new WorldServer();
        game.world.field_73011_w.field_76574_g = -1;
        game.player.field_71093_bK = -1;
        game.hold("ScytheOfTheUnmaker");
        EntitySkeleton inCone = game.spawn(new EntitySkeleton(game.world), 0, 0, 7);
        overworld.func_72835_b();
        game.tick(1);
        game.player.field_71135_a.rightClickAir();
        for (int i = 0; i < 9; i++) {
            overworld.func_72835_b();
            game.tick(1);
        }
        // Nine ticks after the cast, one 2.4 pulse has landed, just as in the overworld cone.
        assertEquals(20.0F - 2.4F, inCone.func_110143_aJ(), 1.0E-4F);
    }
}
