/*
 * Tests the raised undead of Frostmourne and the Blade of the Ruined King, finding them by
 * scanning the world's loaded entities for skeletons with a given name. Kills with the weapon,
 * right-clicks that spend levels, and Remorseless Winter kills all add skeletons named after the
 * owner, here Steve. The tests then check the cap of 25, that raised skeletons take their owner's
 * target, that the scourge spares its owner and that soldiers spare their owner and each other.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.util.DamageSource;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Frostmourne's scourge and the Blade of the Ruined King's soldiers. */
@RunWith(LaunchRunner.class)
public class RisenTest {
    static EntitySkeleton skeleton(Game g, double x, double z) {
        return g.spawn(new EntitySkeleton(g.world), x, 0, z);
    }

    /**
     * Matching the exact name keeps Frostmourne's skeletons and the blade's soldiers apart; an
     * empty list means none is loaded.
     */
    static List<EntitySkeleton> named(Game g, String name) {
        List<EntitySkeleton> out = new ArrayList<EntitySkeleton>();
        for (Object o : g.world.field_72996_f) if (o instanceof EntitySkeleton && ((EntitySkeleton) o).func_94057_bL().equals(name)) out.add((EntitySkeleton) o);
        return out;
    }

    @Test
    public void frostmourneRaisesTheScourge() {
        Game g = new Game();
        g.hold("Frostmourne");
        EntitySkeleton victim = skeleton(g, 0, 2);
        // Health 1 ensures a single hit kills, so the victim rises.
        victim.func_70606_j(1.0F);
        g.player.field_71135_a.attack(victim);
        List<EntitySkeleton> scourge = named(g, "Steve's Risen Scourge Skeleton");
        assertEquals(1, scourge.size());
        // The owner's name is stored in the skeleton's entity data under AWScourgeOwner.
        assertEquals("Steve", scourge.get(0).getEntityData().func_74779_i("AWScourgeOwner"));

        // right-click raises one for a level; with no level left it raises none
        g.player.field_71068_ca = 1;
        // With the level set to exactly 1, this click spends it and the next click becomes the
        // empty case.
        g.player.field_71135_a.rightClickAir();
        assertEquals(2, named(g, "Steve's Risen Scourge Skeleton").size());
        assertEquals(0, g.player.field_71068_ca);
        g.player.field_71135_a.rightClickAir();
        assertEquals(2, named(g, "Steve's Risen Scourge Skeleton").size());

        // in use now: Remorseless Winter slows and hurts within 12 blocks, and its kill rises
        assertTrue(g.player.func_71039_bw());
        // The near and tough skeletons stand 8 blocks away, inside 12; far stands 13 away,
        // outside.
        EntitySkeleton near = skeleton(g, 8, 0), tough = skeleton(g, -8, 0), far = skeleton(g, 0, -13);
        near.func_70606_j(2.0F);
        g.tick(10);
        assertTrue(near.func_110143_aJ() <= 0.0F);
        // Near started at 2 health, so the pulse kills it and it rises as the third scourge.
        assertEquals(3, named(g, "Steve's Risen Scourge Skeleton").size());
        // base 10 x Frostmourne_Blizzard 0.2
        assertTrue(tough.func_82165_m(2));
        // Tough therefore drops from 20 to 18.
        assertEquals(18.0F, tough.func_110143_aJ(), 0.001F);
        assertFalse(far.func_82165_m(2));
        assertEquals(20.0F, far.func_110143_aJ(), 0.0F);
        // the owner's scourge never hurts its owner
        g.player.func_70097_a(DamageSource.func_76358_a(scourge.get(0)), 4.0F);
        assertEquals(20.0F, g.player.func_110143_aJ(), 0.0F);
    }

    @Test
    public void theScourgeIsCappedAt25() {
        Game g = new Game();
        g.hold("Frostmourne");
        g.player.field_71075_bZ.field_75098_d = true;
        // With the capability flag set and the player at x 50, thirty clicks stop at 25 skeletons.
        g.player.func_70107_b(50, 0, 0);
        for (int i = 0; i < 30; i++) g.player.field_71135_a.rightClickAir();
        List<EntitySkeleton> scourge = named(g, "Steve's Risen Scourge Skeleton");
        assertEquals(25, scourge.size());
        // a click in the air raises it above the player
        assertEquals(50.0D, scourge.get(0).field_70165_t, 0.0D);
    }

    @Test
    public void bladeOfTheRuinedKingRaisesOneSoldierThatFightsForItsOwner() {
        Game g = new Game();
        g.hold("BladeOfTheRuinedKing");
        EntitySkeleton victim = skeleton(g, 0, 2);
        victim.func_70606_j(1.0F);
        g.player.field_71135_a.attack(victim);
        List<EntitySkeleton> soldiers = named(g, "Steve's Risen Soldier");
        assertEquals(1, soldiers.size());
        EntitySkeleton soldier = soldiers.get(0);

        EntitySkeleton foe = skeleton(g, 1.5, 2);
        // The owner's hit gives foe effect 2 and makes the soldier take foe as its target.
        g.player.field_71135_a.attack(foe);
        assertTrue(foe.func_82165_m(2));
        assertSame(foe, soldier.func_70638_az());
        float afterOwner = foe.func_110143_aJ();
        // After 20 ticks the soldier is foe's last attacker, and foe has lost health beyond the
        // owner's hit.
        g.tick(20);
        assertSame(soldier, foe.func_70643_av());
        assertTrue(foe.func_110143_aJ() < afterOwner);

        // soldiers spare their owner and each other
        EntitySkeleton second = skeleton(g, -3, 0);
        second.func_70606_j(1.0F);
        g.player.field_71135_a.attack(second);
        EntitySkeleton other = named(g, "Steve's Risen Soldier").get(1);
        // 4 damage from one soldier, to the owner and to the other soldier, changes neither.
        g.player.func_70097_a(DamageSource.func_76358_a(soldier), 4.0F);
        other.func_70097_a(DamageSource.func_76358_a(soldier), 4.0F);
        assertEquals(20.0F, g.player.func_110143_aJ(), 0.0F);
        assertEquals(20.0F, other.func_110143_aJ(), 0.0F);
    }

    @Test
    public void petsAttackWhatTheirOwnerHit() {
        Game g = new Game();
        g.hold("Frostmourne");
        g.player.field_71068_ca = 1;
        g.player.field_71135_a.rightClickAir();
        EntitySkeleton pet = named(g, "Steve's Risen Scourge Skeleton").get(0);
        // Foe is 1.5 from the pet, and the mob spawned next is only 1.0 away, yet the pet must go
        // for what the owner hit.
        EntitySkeleton foe = g.spawn(new EntitySkeleton(g.world), pet.field_70165_t + 1.5, 0, pet.field_70161_v);
        // a nearer mob the owner did not hit
        g.spawn(new EntitySkeleton(g.world), pet.field_70165_t - 1.0, 0, pet.field_70161_v);
        g.player.field_71135_a.attack(foe);
        g.tick(20);
        assertSame(pet, foe.func_70643_av());
    }
}
