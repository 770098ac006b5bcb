/*
 * Tests weapons whose powers come while held, on a timer, or on a hit. Every test builds a `Game`,
 * puts the weapon in hand, and then ticks the world or has the player attack. The results are read
 * from potion effects, health, blocks, entity counts and sent particles. `tough` gives a target
 * with 400 health, so a hit is measured without killing it.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantafen.energyblade.EntityAWLightningCast;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntitySnowball;
import net.minecraft.init.Blocks;
import net.minecraft.potion.Potion;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Weapons whose abilities are held effects or hit effects. */
@RunWith(LaunchRunner.class)
public class HeldWeaponsTest {
    static EntitySkeleton tough(Game game, double x, double z) {
        EntitySkeleton e = game.spawn(new EntitySkeleton(game.world), x, 0, z);
        // The max-health attribute must be raised before the health is set to 400; otherwise the
        // health would be held to the usual maximum.
        e.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(400.0D);
        e.func_70606_j(400.0F);
        return e;
    }

    @Test
    public void heldBuffsAndVisuals() {
        Game game = new Game();
        game.hold("NeutronHowl");
        game.tick(1);
        // All four effects must be present after one tick. The message names the effect that is
        // missing.
        for (int id : new int[]{13, 1, 8, 16}) assertTrue("potion " + id, game.player.func_82165_m(id));
        game.hold("SpectralSword");
        game.tick(1);
        assertTrue(game.player.func_82165_m(14));
        game.hold("VoidReaper");
        game.tick(1);
        // Holding Void Reaper for one tick must spawn at least one lightning cast.
        assertTrue(game.count(EntityAWLightningCast.class) > 0);
        game.player.field_71135_a.attack(game.spawn(new EntitySkeleton(game.world), 0, 0, 1));
        assertEquals(90, game.particles("reddust", 0.55D, 0.0D, 1.0D)); // one hit, one burst
        game.hold("SupergirlygamerScythe");
        game.player.field_71135_a.attack(game.spawn(new EntitySkeleton(game.world), 0, 0, -1));
        // A hit with this scythe must send 12 heart particles with these arguments.
        assertEquals(12, game.particles("heart", 0.0D, 0.03D, 0.0D));
    }

    @Test
    public void summerBlazeAuraEveryFortyTicks() {
        Game game = new Game();
        game.hold("ScytheOfSummerBlaze");
        EntitySkeleton near = game.spawn(new EntitySkeleton(game.world), 5, 0, 5);
        EntitySkeleton far = game.spawn(new EntitySkeleton(game.world), 14, 0, 0);
        // After 39 ticks the near skeleton is untouched. The aura fires on the 40th tick.
        game.tick(39);
        assertEquals(20.0F, near.func_110143_aJ(), 0.0F);
        assertFalse(near.func_70027_ad());
        game.tick(1);
        assertEquals(20.0F - 2.8F - 1.0F, near.func_110143_aJ(), 1.0E-4F); // the aura, then its fire's first burn
        assertTrue(near.func_70027_ad());
        // `far` stands 14 blocks off, out of the aura's reach. `near` stands about 7.1 blocks off
        // and is struck.
        assertEquals(20.0F, far.func_110143_aJ(), 0.0F);
    }

    @Test
    public void ninjaSwordCriticalHitsDealFiveThirds() {
        Game game = new Game();
        game.hold("NinjaSword");
        EntitySkeleton plain = tough(game, 0, 1);
        game.player.field_71135_a.attack(plain);
        // A plain hit of 9 takes 400 down to 391.
        assertEquals(391.0F, plain.func_110143_aJ(), 1.0E-4F);
        EntitySkeleton critted = tough(game, 0, -1);
        game.player.field_70143_R = 1.0F;
        // A fall distance above zero while off the ground makes the attack a critical hit.
        game.player.field_70122_E = false;
        game.player.field_71135_a.attack(critted);
        // 9 x 1.5 for the critical hit, then x 5/3 for the sword: 22.5 taken, leaving 377.5.
        assertEquals(400.0F - 9.0F * 1.5F * 5.0F / 3.0F, critted.func_110143_aJ(), 1.0E-4F);
    }

    @Test
    public void shadowmorneSlowsFreezesAndFeedsOnKills() {
        Game game = new Game();
        game.hold("Shadowmorne");
        game.world.func_147449_b(2, -1, 2, Blocks.field_150355_j);
        game.world.func_147449_b(3, -1, 0, Blocks.field_150355_j);
        game.tick(1);
        assertEquals(Blocks.field_150432_aD, game.world.func_147439_a(2, -1, 2));
        // Water at (2, -1, 2) freezes within one tick, but the block at (3, -1, 0) stays water.
        assertEquals(Blocks.field_150355_j, game.world.func_147439_a(3, -1, 0));
        EntitySkeleton hit = game.spawn(new EntitySkeleton(game.world), 0, 0, 1);
        game.player.field_71135_a.attack(hit);
        // A hit that does not kill gives slowness with amplifier 1. It gives the player nothing:
        // the check shows no effect 5.
        assertEquals(1, hit.func_70660_b(Potion.field_76421_d).func_76458_c());
        assertFalse(game.player.func_82165_m(5));
        EntitySkeleton weak = game.spawn(new EntitySkeleton(game.world), 0, 0, -1);
        weak.func_70606_j(1.0F);
        game.player.field_71135_a.attack(weak);
        // Killing the one-health skeleton gives the player the effect for 400 ticks.
        assertEquals(400, game.player.func_70660_b(Potion.field_76420_g).func_76459_b());
    }

    @Test
    public void swordOfWinterThrowsOneSnowballPerBlock() {
        Game game = new Game();
        game.hold("SwordOfWinter");
        game.player.field_71135_a.rightClickAir();
        // A second click while the sword is in use throws nothing, so one snowball is counted.
        game.player.field_71135_a.rightClickAir();
        assertTrue(game.player.func_71039_bw());
        assertEquals(1, game.count(EntitySnowball.class));
        // Using must stop, and a tick must pass, before the next click throws the second snowball.
        game.player.func_71034_by();
        game.tick(1);
        game.player.field_71135_a.rightClickAir();
        assertEquals(2, game.count(EntitySnowball.class));
    }
}
