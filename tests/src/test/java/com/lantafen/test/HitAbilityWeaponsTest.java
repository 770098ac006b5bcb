/*
 * Tests four weapons whose effects come from hits and right-clicks. Each test sets up skeletons
 * and blocks in a `Game`, acts through the player's network handler, and reads health, potion
 * effects, motion, durability and lightning counts. The Windlord's Dagger test uses the local
 * `hit` helper. It counts the bolts each attack adds and then waits ten ticks.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Weapons whose abilities ride on hits and right-clicks at others: Nythendra, Static Spear, Whaling Harpoon, Windlord's Dagger. */
@RunWith(LaunchRunner.class)
public class HitAbilityWeaponsTest {
    @Test
    public void nythendraPlaguesAroundTheTargetAndShootsThePlague() {
        Game game = new Game();
        ItemStack blade = game.hold("NythendraThePlaguedNightmare");
        EntitySkeleton target = game.spawn(new EntitySkeleton(game.world), 0, 0, 2);
        EntitySkeleton near = game.spawn(new EntitySkeleton(game.world), 2, 0, 2);
        EntitySkeleton walled = game.spawn(new EntitySkeleton(game.world), -2, 0, 2);
        // Two stone blocks at x -1 stand between the target and `walled`, so the plague stops
        // there and `near` is still reached.
        game.world.func_147449_b(-1, 0, 2, Blocks.field_150348_b);
        game.world.func_147449_b(-1, 1, 2, Blocks.field_150348_b);
        game.player.field_71135_a.attack(target);
        // The plague given to `near` is poison with amplifier 2.
        assertEquals(2, near.func_70660_b(Potion.field_76436_u).func_76458_c());
        assertFalse(walled.func_70644_a(Potion.field_76436_u));

        // Right-click behind: the plague projectile flies to the skeleton, hurts and poisons it,
        // after the player takes another item in hand, while another player holds the blade in
        // another world.
        EntitySkeleton shot = game.spawn(new EntitySkeleton(game.world), 0, 0, -12);
        Game other = new Game("Alex");
        other.hold("NythendraThePlaguedNightmare");
        // A yaw of 180 turns the player toward negative z, where `shot` stands 12 blocks off.
        game.player.field_70177_z = 180.0F;
        int worn = blade.func_77960_j();
        game.player.field_71135_a.rightClickAir();
        // One shot costs one point of durability on the held stack.
        assertEquals(worn + 1, blade.func_77960_j());
        game.player.field_71071_by.field_70461_c = 1;
        // The ticks alternate between Alex's world and this one, with another slot selected. The
        // projectile must keep flying and strike `shot` anyway.
        for (int i = 0; i < 6; i++) {
            other.tick(1);
            game.tick(1);
        }
        // 2 damage from the projectile: 20 - 2 = 18.
        assertEquals(18.0F, shot.func_110143_aJ(), 1.0E-4F);
        assertTrue(shot.func_70644_a(Potion.field_76436_u));
        game.player.field_71071_by.field_70461_c = 0;

        // Cooldown of 12 ticks: released and clicked again too soon, nothing is shot.
        game.player.func_71034_by();
        game.player.field_71135_a.rightClickAir();
        // Releasing and clicking at once shoots nothing, because the durability has not changed.
        assertEquals(worn + 1, blade.func_77960_j());
        // Six more ticks, after the six in the loop, make up the 12-tick cooldown; the next click
        // shoots again.
        game.tick(6);
        game.player.func_71034_by();
        game.player.field_71135_a.rightClickAir();
        assertEquals(worn + 2, blade.func_77960_j());
    }

    @Test
    public void staticSpearChainsThroughTwentyFourEnemies() {
        Game game = new Game();
        game.hold("StaticSpear");
        EntitySkeleton first = game.spawn(new EntitySkeleton(game.world), 0, 0, 1);
        EntitySkeleton[] row = new EntitySkeleton[25];
        // Twenty-five skeletons stand in a row 2 blocks apart, from x 2 to x 50, so each one is in
        // reach of the one before.
        for (int i = 0; i < row.length; i++) row[i] = game.spawn(new EntitySkeleton(game.world), 2 * (i + 1), 0, 1);
        game.player.field_71135_a.attack(first);
        assertEquals(13.0F, first.func_110143_aJ(), 1.0E-4F);
        // Each of the first 24 links takes 1.8 damage, and the 25th is left whole, so the chain
        // stops at 24.
        for (int i = 0; i < 24; i++) assertEquals("link " + i, 18.2F, row[i].func_110143_aJ(), 1.0E-4F);
        assertEquals(20.0F, row[24].func_110143_aJ(), 0.0F);
        // A single lightning bolt strikes where the chain ends.
        assertEquals(1, game.world.field_73007_j.size());

        // A lone target: no chain, so no lightning at its end.
        game.player.field_71135_a.attack(game.spawn(new EntitySkeleton(game.world), 0, 0, -20));
        // The lone skeleton's hit adds no bolt, so the count stays at 1.
        assertEquals(1, game.world.field_73007_j.size());
    }

    @Test
    public void whalingHarpoonPullsAndHitsHarderInWater() {
        Game game = new Game();
        game.hold("WhalingHarpoon");
        EntitySkeleton close = game.spawn(new EntitySkeleton(game.world), 0, 0, 2);
        EntitySkeleton far = game.spawn(new EntitySkeleton(game.world), 0, 0, 10);
        game.player.field_71135_a.rightClickAir();
        // The skeleton 2 blocks off is not pulled, so its z motion stays 0.
        assertEquals(0.0D, close.field_70179_y, 0.0D);
        close.func_70106_y();
        // Once the close skeleton is removed, the click reaches the one 10 blocks off and gives it
        // z motion of about -1.85, toward the player.
        game.player.field_71135_a.rightClickAir();
        assertEquals(-1.85D, far.field_70179_y, 1.0E-2D);

        EntitySkeleton dry = game.spawn(new EntitySkeleton(game.world), 3, 0, 0);
        EntitySkeleton wet = game.spawn(new EntitySkeleton(game.world), -3, 0, 0);
        game.world.func_147449_b(-3, 0, 0, Blocks.field_150355_j);
        game.player.field_71135_a.attack(dry);
        game.player.field_71135_a.attack(wet);
        assertEquals(11.0F, dry.func_110143_aJ(), 1.0E-4F);
        // The dry target loses 9. The target standing in water loses 18, twice as much.
        assertEquals(2.0F, wet.func_110143_aJ(), 1.0E-4F);
        // A mob's hit right after is not doubled: 10 past the 9 already taken deals 1.
        wet.func_70097_a(DamageSource.func_76358_a(dry), 10.0F);
        assertEquals(1.0F, wet.func_110143_aJ(), 1.0E-4F);
    }

    private static int hit(Game game, EntitySkeleton target) {
        // The bolt count is read before and after the attack, so the result is only the bolts this
        // hit added.
        int bolts = game.world.field_73007_j.size();
        game.player.field_71135_a.attack(target);
        int struck = game.world.field_73007_j.size() - bolts;
        // Ten ticks pass after each attack, before the next hit is made.
        game.tick(10);
        return struck;
    }

    @Test
    public void windlordsDaggerStacksSpeedAndCallsLightning() {
        Game game = new Game();
        game.hold("WindlordsDagger");
        EntitySkeleton target = HeldWeaponsTest.tough(game, 0, 1);
        for (int i = 1; i <= 9; i++) {
            // Lightning comes on hit 5 and every hit after it.
            assertEquals("lightning on hit " + i, i >= 5 ? 1 : 0, hit(game, target));
            // The speed amplifier is the stack count minus one, and the stack count caps at 8. Hit
            // 9 leaves amplifier 7.
            assertEquals(Math.min(i, 8) - 1, game.player.func_70660_b(Potion.field_76424_c).func_76458_c());
        }
        // The lightning's fire cleanup leaves the grass that the target stands in.
        int grassZ = (int) Math.floor(target.field_70161_v);
        // Tall grass is put at the target's block. After the lightning, the same block must still
        // be there.
        game.world.func_147449_b(0, 0, grassZ, Blocks.field_150329_H);
        assertEquals(1, hit(game, target));
        assertEquals(Blocks.field_150329_H, game.world.func_147439_a(0, 0, grassZ));

        // Cleared on death: the next hit is the first stack again, without lightning.
        game.player.func_70097_a(DamageSource.field_76377_j, 100.0F);
        game.player.func_70606_j(20.0F);
        assertEquals(0, hit(game, target));
        // Hits 2 to 4 bring no bolt. Hit 5 calls the lightning again, so the count started over
        // from the first stack.
        for (int i = 2; i <= 4; i++) hit(game, target);
        assertEquals(1, hit(game, target));

        // Cleared on logout too.
        game.player.field_71135_a.func_147231_a(null);
        game.world.func_72838_d(game.player);
        assertEquals(0, hit(game, target));

        // No fall damage while held.
        game.player.func_70107_b(0.0D, 12.0D, -5.0D);
        // Forty ticks after being put 12 blocks up, the player is on the ground with health 20.
        game.tick(40);
        assertEquals(0.0D, game.player.field_70163_u, 0.0D);
        assertEquals(20.0F, game.player.func_110143_aJ(), 0.0F);
    }
}
