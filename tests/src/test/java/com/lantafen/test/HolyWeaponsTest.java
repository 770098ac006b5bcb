/*
 * Runs the holy weapons through a Game harness that spawns entities at offsets from the player,
 * ticks the world and fakes the player's clicks, then checks health values, motion, sent packets
 * and logged particles. Each test builds its own Game and holds one weapon by name before it acts.
 * sturdy pins the stats of the entities it wraps, so the traced numbers stay exact.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.network.play.server.S2CPacketSpawnGlobalEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The Ashbringer, Justice and the Lightforged Tempest. */
@RunWith(LaunchRunner.class)
public class HolyWeaponsTest {
    /**
     * Friend extends a plain creature and Brute extends a mob, so the aura gets one friendly
     * target and one hostile target.
     */
    public static class Friend extends EntityCreature { public Friend(World w) { super(w); } }
    public static class Brute extends EntityMob { public Brute(World w) { super(w); } }

    /**
     * Returns the entity with its own type, so a spawn call can be wrapped inline. The first
     * attribute and the current value both take health, and the second attribute is pinned at 1.0,
     * so every wrapped entity starts from a known full value.
     */
    static <T extends EntityLivingBase> T sturdy(T e, double health) {
        e.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(health);
        e.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(1.0D);
        e.func_70606_j((float) health);
        return e;
    }

    @Test
    public void ashbringerAuraHitSmiteAndConsecration() {
        Game g = new Game();
        g.hold("TheAshbringer");
        sturdy(g.player, 20);
        Friend friend = sturdy(g.spawn(new Friend(g.world), 2, 0, 0), 20);
        // Half of 20 leaves room for the first pulse's +1 heal to show as 11.
        friend.func_70606_j(10);
        Brute brute = sturdy(g.spawn(new Brute(g.world), -2, 0, 0), 20);
        // 100 keeps the undead alive through every pulse and the smite below.
        EntitySkeleton undead = sturdy(g.spawn(new EntitySkeleton(g.world), 0, 0, 4), 100);

        g.tick(1); // first pulse: friends +1, hostiles -3 (12 x 0.25), undead double
        assertEquals(11, friend.func_110143_aJ(), 0.01);
        assertEquals(17, brute.func_110143_aJ(), 0.01);
        assertEquals(94, undead.func_110143_aJ(), 0.01);
        // Ticks 2 to 60 bring no pulse, so the aura pulses every 60 ticks and the single tick
        // below is the next pulse.
        g.tick(59);
        assertEquals(94, undead.func_110143_aJ(), 0.01);

        // the friend attacks the holder and turns hostile; a hit empowers the next pulse (x 0.5)
        g.player.func_70097_a(DamageSource.func_76358_a(friend), 1.0F);
        g.player.field_71135_a.attack(brute);
        g.tick(1);
        // The empowered pulse is 12 x 0.5 = 6, so 11 - 6 = 5 for the turned friend; doubled to 12
        // for the undead, it gives 94 - 12 = 82.
        assertEquals(5, friend.func_110143_aJ(), 0.01);
        assertEquals(82, undead.func_110143_aJ(), 0.01);

        // right-click smites the looked-at undead (12 x 1.0, doubled) and lays a zone that pulses every 30 ticks
        g.player.field_71135_a.rightClickAir();
        // The smite deals 24, so 82 - 24 = 58.
        assertEquals(58, undead.func_110143_aJ(), 0.01);
        assertEquals(0.5, undead.field_70181_x, 0.01);
        g.tick(1);
        // The zone deals 6 to the undead (3, doubled), so 58 - 6 = 52 and 30 ticks later 46. The
        // aura's next pulse would fall at tick 121, outside this span.
        assertEquals(52, undead.func_110143_aJ(), 0.01);
        g.tick(30);
        assertEquals(46, undead.func_110143_aJ(), 0.01);
        assertTrue(g.player.field_71135_a.sent.stream().anyMatch(p -> p instanceof S2CPacketSpawnGlobalEntity));
        // a second right-click while the zone lasts smites nothing
        g.player.field_71135_a.rightClickAir();
        assertEquals(46, undead.func_110143_aJ(), 0.01);
    }

    @Test
    public void justiceExecutesBelowThePercentOnly() {
        Game g = new Game();
        g.hold("Justice");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        s.func_70606_j(8); // 40% of 20: above 35%, nothing
        g.player.field_71135_a.rightClickEntity(s);
        // Above the threshold the click changes nothing and sends no packet.
        assertEquals(8, s.func_110143_aJ(), 0.01);
        assertTrue(g.player.field_71135_a.sent.isEmpty());
        // 7 is exactly 35% of 20, so the threshold is inclusive.
        s.func_70606_j(7);
        g.player.field_71135_a.rightClickEntity(s);
        assertTrue(s.func_110143_aJ() <= 0);
        assertTrue(g.player.field_71135_a.sent.get(0) instanceof S2CPacketSpawnGlobalEntity);
    }

    @Test
    public void lightforgedTempestHitParticles() {
        Game g = new Game();
        g.hold("LightforgedTempest");
        EntitySkeleton s = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
        g.player.field_71135_a.attack(s);
        // Counts logged particle entries named reddust whose seventh element is exactly 0.86; one
        // hit logs 12 of them.
        assertEquals(12, g.world.sentParticles.stream().filter(p -> "reddust".equals(p[0]) && (Double) p[6] == 0.86D).count());
    }
}
