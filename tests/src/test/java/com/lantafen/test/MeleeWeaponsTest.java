/*
 * Checks ten melee weapons on a fresh Game in each test. Held effects are read after a tick, hits
 * go through attack, and abilities go through rightClickAir or rightClickEntity on the player's
 * field_71135_a handler. Results come from health, motion fields, the effect map keyed by potion
 * id and the particle counts from g.particles. Several tests borrow sturdy from HolyWeaponsTest so
 * targets survive repeated hits.
 */
package com.lantafen.test;

import static com.lantafen.test.HolyWeaponsTest.sturdy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Berserker, Bush Stalker, Cloud Serpent's Glaive, Crow Bar, Crueleram, Dragon Call, Glacier, Energy Blade, Hammer of the Naruu, Maellum. */
@RunWith(LaunchRunner.class)
public class MeleeWeaponsTest {
    @Test
    public void berserkerSlowsOutOfFuryAndCrits() {
        Game g = new Game();
        g.hold("Berserker");
        // One tick lets the held-weapon check run, which gives potion 2 before any hit.
        g.tick(1);
        assertTrue(g.player.func_82165_m(2));
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        g.player.field_71135_a.attack(s);
        // The skeleton starts at 20, so 15 damage leaves 5.
        assertEquals(5, s.func_110143_aJ(), 0.01); // (1 + 9) x 1.5
        assertFalse(g.player.func_82165_m(2));
        // Potion 2 is still gone 99 ticks after the hit and back 2 ticks later.
        g.tick(99);
        assertFalse(g.player.func_82165_m(2));
        g.tick(2);
        assertTrue(g.player.func_82165_m(2));
    }

    @Test
    public void bushStalkerHidesInFoliageOnly() {
        Game g = new Game();
        g.hold("BushStalker");
        g.world.func_147449_b(0, 0, 0, Blocks.field_150329_H);
        g.tick(1);
        // Standing on the block placed at the origin gives potions 1, 5, 8 and 14 and sets the
        // flag checked next.
        for (int id : new int[]{1, 5, 8, 14}) assertTrue(g.player.func_82165_m(id));
        assertTrue(g.player.func_82150_aj());
        g.world.func_147468_f(0, 0, 0);
        // Once the block is removed, 61 ticks leave the effect map empty and the flag cleared.
        g.tick(61);
        assertTrue(g.player.field_70713_bf.isEmpty());
        assertFalse(g.player.func_82150_aj());
    }

    @Test
    public void cloudSerpentsGlaiveLaunchesAndCrowBarSlows() {
        Game g = new Game();
        g.hold("CloudSerpentsGlaive");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        g.player.field_71135_a.attack(s);
        // The hit sets field_70181_x to 1.35, and five ticks later field_70163_u is above 3, up
        // from the spawn's 0.
        assertEquals(1.35, s.field_70181_x, 0.001);
        g.tick(5);
        assertTrue(s.field_70163_u > 3);

        g.hold("CrowBar");
        EntitySkeleton t = g.spawn(new EntitySkeleton(g.world), 0, 0, -2);
        g.player.field_71135_a.rightClickEntity(t); // not a hit: no slow
        assertFalse(t.func_82165_m(2));
        g.player.field_71135_a.attack(t);
        // A real hit adds potion 2 with values 1 and 100, plus 70 reddust entries with the three
        // given values.
        assertEquals(1, t.field_70713_bf.get(2).func_76458_c());
        assertEquals(100, t.field_70713_bf.get(2).func_76459_b());
        assertEquals(70, g.particles("reddust", 1.0, 0.0, 0.0));
    }

    @Test
    public void crueleramBreathesAndSwimsInWater() {
        Game g = new Game();
        g.hold("Crueleram");
        g.tick(1);
        // Potion 13 comes with the weapon anywhere. Potions 3, 1 and 5 appear only after a water
        // block is placed at the origin and a tick passes.
        assertTrue(g.player.func_82165_m(13));
        assertFalse(g.player.func_82165_m(3) || g.player.func_82165_m(1) || g.player.func_82165_m(5));
        g.world.func_147449_b(0, 0, 0, Blocks.field_150355_j);
        g.tick(1);
        assertTrue(g.player.func_82165_m(3) && g.player.func_82165_m(1) && g.player.func_82165_m(5));
    }

    @Test
    public void dragonCallStacksToTwentyAndDropsTheHurtWindow() {
        Game g = new Game();
        g.hold("DragonCall");
        EntitySkeleton s = sturdy(g.spawn(new EntitySkeleton(g.world), 0, 0, 2), 500);
        for (int n = 1; n <= 21; n++) {
            g.player.field_71135_a.attack(s);
            // With hits 10 ticks apart, field_70172_ad drops by one per hit from 20: hit 1 leaves
            // 19, hit 20 leaves 0, and the expected value stays at 0 for hit 21.
            assertEquals("hit " + n, Math.max(0, 20 - n), s.field_70172_ad);
            g.tick(10);
        }
        assertTrue(g.player.func_82165_m(1));
        float before = s.func_110143_aJ();
        g.player.field_71135_a.attack(s);
        g.player.field_71135_a.attack(s); // no hurt window left: both land
        // Two hits in the same tick each deal 7.
        assertEquals(before - 14, s.func_110143_aJ(), 0.01);
    }

    @Test
    public void glacierStacksSlowness() {
        Game g = new Game();
        g.hold("Glacier");
        g.tick(1);
        // While the weapon is held, the player has potion 11 at value 1.
        assertEquals(1, g.player.field_70713_bf.get(11).func_76458_c());
        EntitySkeleton s = sturdy(g.spawn(new EntitySkeleton(g.world), 0, 0, 2), 100);
        // Hits 20 ticks apart raise the target's potion 2 value by one each time: 0, 1, 2.
        for (int amp : new int[]{0, 1, 2}) {
            g.player.field_71135_a.attack(s);
            assertEquals(amp, s.field_70713_bf.get(2).func_76458_c());
            g.tick(20);
        }
        g.tick(101); // a hit after more than 100 ticks starts again
        g.player.field_71135_a.attack(s);
        assertEquals(0, s.field_70713_bf.get(2).func_76458_c());
    }

    @Test
    public void energyBladeSpeedDashAndArmourPiercing() {
        Game g = new Game();
        g.hold("EnergyBlade");
        g.player.field_71135_a.rightClickAir(); // in the air: no dash
        assertEquals(0, g.player.field_70179_y, 0.001);
        // After the tick the player has potions 1 and 8 at value 1. The dash then sets
        // field_70179_y to 1.85 and field_70181_x to at least 0.2.
        g.tick(1);
        assertEquals(1, g.player.field_70713_bf.get(1).func_76458_c());
        assertEquals(1, g.player.field_70713_bf.get(8).func_76458_c());
        g.player.field_71135_a.rightClickAir();
        assertEquals(1.85, g.player.field_70179_y, 0.001);
        assertTrue(g.player.field_70181_x >= 0.2);
        EntitySkeleton s = FireWeaponsTest.armoured(g, 3, 0);
        g.player.field_71135_a.attack(s);
        assertEquals(15, s.func_110143_aJ(), 0.01); // 1 + 4, no armour cut
    }

    @Test
    public void hammerQuakesOnHitAndSmashesOnRelease() {
        Game g = new Game();
        ItemStack hammer = g.hold("HammerOfTheNaruu");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        EntitySkeleton near = g.spawn(new EntitySkeleton(g.world), 2, 0, 0);
        EntitySkeleton far = sturdy(g.spawn(new EntitySkeleton(g.world), 6, 0, 0), 100);
        // The hit's quake reaches near, 2 blocks off, but not far, 6 blocks off; sturdy set far to
        // 100 so the later smash reads clearly.
        g.player.field_71135_a.attack(s);
        assertEquals(16, near.func_110143_aJ(), 0.01); // 8 x 0.5
        assertEquals(0.225, near.field_70159_w, 0.001); // one quake a hit
        assertEquals(45, g.particles("reddust", 1.0, 0.72, 0.05));
        assertEquals(100, far.func_110143_aJ(), 0.01);

        // Holding right-click for 60 ticks charges the smash and grants potion 11. Releasing and
        // ticking once takes far from 100 to 76, raises the hammer's func_77960_j value by 5 and
        // removes the potion.
        g.player.field_71135_a.rightClickAir();
        g.tick(60);
        assertTrue(g.player.func_82165_m(11));
        int worn = hammer.func_77960_j();
        g.player.func_71034_by(); // release
        g.tick(1);
        assertEquals(76, far.func_110143_aJ(), 0.01); // full charge: 8 x 3
        assertEquals(worn + 5, hammer.func_77960_j());
        assertFalse(g.player.func_82165_m(11));
        // a resistance potion of the player's own stays while the hammer is held
        g.player.func_70690_d(new PotionEffect(11, 600, 0));
        g.tick(1);
        assertTrue(g.player.func_82165_m(11));
    }

    @Test
    public void maellumParriesInItsWindowThenCoolsDown() {
        Game g = new Game();
        g.hold("Maellum");
        // 100 leaves room for two reflected blows of 20.
        EntitySkeleton s = sturdy(g.spawn(new EntitySkeleton(g.world), 0, 0, 2), 100);
        g.player.field_71135_a.rightClickAir();
        // Inside the window the 4-point blow leaves the player at 20, and 8 x 2.5 = 20 goes back
        // to s: 100 - 20 = 80.
        g.player.func_70097_a(DamageSource.func_76358_a(s), 4.0F);
        assertEquals(20, g.player.func_110143_aJ(), 0.01);
        assertEquals(80, s.func_110143_aJ(), 0.01); // 8 x 2.5 back
        g.tick(4); // the 0.2 s window ends, the 0.4 s cooldown starts
        assertFalse(g.player.func_71039_bw());
        // During the cooldown a right-click gives no parry, so the same blow lands: 20 - 4 = 16.
        g.player.field_71135_a.rightClickAir();
        g.player.func_70097_a(DamageSource.func_76358_a(s), 4.0F);
        assertEquals(16, g.player.func_110143_aJ(), 0.01);
        // 30 ticks is well past the 0.4 s (8-tick) cooldown, so the third parry works: 80 - 20 =
        // 60.
        g.tick(30);
        g.player.field_71135_a.rightClickAir();
        g.player.func_70097_a(DamageSource.func_76358_a(s), 4.0F);
        assertEquals(60, s.func_110143_aJ(), 0.01);
    }
}
