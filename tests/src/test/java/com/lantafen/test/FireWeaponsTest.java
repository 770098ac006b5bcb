/*
 * Tests the fire weapons with a player in a fresh `Game`: burning on hit, fireballs, Dusk and Dawn
 * switching, and the staff's timed barrage. Damage is read from skeletons that start with 20
 * health. Some tests change config values during the run through `LightSaberTest.setting`, with no
 * restart. `armoured` supplies a target whose armour would soak up damage that armour can block.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.Entity;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.common.util.EnumHelper;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Scythes of Elune, the fiery axes, Dusk and Dawn and the Great Staff of the Guardian. */
@RunWith(LaunchRunner.class)
public class FireWeaponsTest {
    /** A skeleton in full armour of 20 points (80% of blockable damage kept off). */
    static EntitySkeleton armoured(Game g, double x, double z) {
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), x, 0, z);
        // Each call adds one more armour material, with 5 points per piece over four pieces.
        ItemArmor.ArmorMaterial m = EnumHelper.addArmorMaterial("TEST", 10, new int[]{5, 5, 5, 5}, 1);
        // Armour type i goes to equipment slot 4 - i, so type 0 is worn in slot 4 and type 3 in
        // slot 1.
        for (int i = 0; i < 4; i++) s.func_70062_b(4 - i, new ItemStack(new ItemArmor(m, 0, i)));
        return s;
    }

    @Test
    public void scythesOfEluneBurnAndShootFireballs() {
        // Each scythe gets its own `Game`, so fireballs and burning from one cannot count for the
        // next. The name is passed to each assertion to show which scythe failed.
        for (String name : new String[]{"FieryScytheOfElune", "VoidfireScytheOfElune", "FelfireScytheOfElune", "FrostfireScytheOfElune"}) {
            Game g = new Game();
            g.hold(name);
            EntitySkeleton hit = g.spawn(new EntitySkeleton(g.world), 0, 0, -2);
            // The skeleton 6 blocks ahead is where the fireball goes; `hit` is struck by hand
            // instead.
            EntitySkeleton shot = g.spawn(new EntitySkeleton(g.world), 0, 0, 6);
            g.player.field_71135_a.attack(hit);
            assertTrue(name, hit.func_70027_ad());
            g.player.field_71135_a.rightClickAir();
            g.player.field_71135_a.rightClickAir(); // already in use: no second fireball
            assertEquals(name, 1, g.count(EntitySmallFireball.class));
            g.tick(20);
            // Twenty ticks give the fireball time to reach and ignite `shot`.
            assertTrue(name, shot.func_70027_ad() && shot.func_110143_aJ() < 20);
        }
    }

    @Test
    public void fieryBattleAxeBurns() {
        Game g = new Game();
        g.hold("FieryBattleAxe");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        g.player.field_71135_a.attack(s);
        assertTrue(s.func_70027_ad());
        // A single hit must send exactly 20 flame particles with those arguments.
        assertEquals(20, g.particles("flame", 0.0, 0.05, 0.0));
    }

    @Test
    public void fieryWarAxeBonusFireByChanceAndMultiplier() throws Exception {
        Game g = new Game();
        g.hold("FieryWarAxe");
        // A chance of 0 turns the bonus off, so 9 damage leaves 11 health and no fire.
        LightSaberTest.setting("FieryWarAxe_Dmg_Chance", "0");
        EntitySkeleton plain = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        g.player.field_71135_a.attack(plain);
        assertEquals(11, plain.func_110143_aJ(), 0.01); // 1 + 8
        assertFalse(plain.func_70027_ad());

        LightSaberTest.setting("FieryWarAxe_Dmg_Chance", "1");
        LightSaberTest.setting("FieryWarAxe_Dmg_Multiplier", "0.5");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, -2);
        g.player.field_71135_a.attack(s);
        assertEquals(7, s.func_110143_aJ(), 0.01); // 9 + 8 x 0.5
        assertTrue(s.func_70027_ad());
        // Only red dust whose second argument is 0.25 is counted, so particles sent by other
        // effects do not change the number.
        assertEquals(24, g.world.sentParticles.stream().filter(p -> "reddust".equals(p[0]) && (Double) p[6] == 0.25D).count());
    }

    @Test
    public void duskAndDawnAlternate() {
        Game g = new Game();
        g.hold("DuskAndDawn");
        g.tick(1);
        assertTrue(g.player.func_82165_m(12)); // Dawn held: fire resistance
        EntitySkeleton dawn = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        EntitySkeleton near = g.spawn(new EntitySkeleton(g.world), 1, 0, 2);
        g.player.field_71135_a.attack(dawn);
        // 20 - 9 = 11. The hit also sets the target alight and gives the player effect 5.
        assertEquals(11, dawn.func_110143_aJ(), 0.01);
        assertTrue(dawn.func_70027_ad() && g.player.func_82165_m(5));
        assertEquals(16, near.func_110143_aJ(), 0.01); // half of 8 as fire around
        assertTrue(near.func_70027_ad());
        // After the hit, one more tick in hand must turn the blade to Dusk.
        g.tick(1);
        assertTrue(g.player.func_82165_m(16)); // Dusk held: night vision

        // now Dusk: magic damage passes armour and fire resistance, and gives resistance
        EntitySkeleton dusk = armoured(g, 0, -2);
        dusk.func_70690_d(new PotionEffect(12, 100, 0));
        g.player.field_71135_a.attack(dusk);
        // The full 9 gets past 20 points of armour and fire resistance. Damage that armour can
        // block would lose 80% here.
        assertEquals(11, dusk.func_110143_aJ(), 0.01);
        assertFalse(dusk.func_70027_ad());
        assertTrue(g.player.func_82165_m(11));

        // and Dawn again: its fire is stopped by fire resistance
        EntitySkeleton proof = g.spawn(new EntitySkeleton(g.world), 3, 0, 0);
        proof.func_70690_d(new PotionEffect(12, 100, 0));
        g.player.field_71135_a.attack(proof);
        // The health stays at 20, so against a target with fire resistance this Dawn hit does no
        // damage at all.
        assertEquals(20, proof.func_110143_aJ(), 0.01);
    }

    @Test
    public void greatStaffRainsFireballsAndLightningWhileInUse() {
        Game g = new Game();
        g.hold("GreatStaffOfTheGuardian");
        g.tick(40);
        // Forty ticks of holding without using spawn no fireballs and no weather entities.
        assertEquals(0, g.count(EntityLargeFireball.class) + g.world.field_73007_j.size());
        g.player.field_71135_a.rightClickAir();
        g.tick(19);
        // After 19 ticks in use there are still no fireballs. The 20th tick brings the first
        // volley of 2 to 4.
        assertEquals(0, g.count(EntityLargeFireball.class));
        g.tick(1);
        int balls = g.count(EntityLargeFireball.class);
        assertTrue(balls >= 2 && balls <= 4);
        // Each fireball comes with three lightning bolts, so the bolt count is 3 x the fireballs.
        assertEquals(3 * balls, g.world.field_73007_j.size());
        for (Object o : g.world.field_73007_j) {
            // The distance is measured at height 0 to the bolt's x and z. It must lie between 4
            // and 100.
            double d = Math.sqrt(g.player.func_70092_e(((Entity) o).field_70165_t, 0, ((Entity) o).field_70161_v));
            assertTrue(o instanceof EntityLightningBolt && d >= 4 && d <= 100);
        }
    }
}
