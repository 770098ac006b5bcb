/*
 * Tests Remornia as chest armour and as a held weapon through the Game harness. The wear helper
 * moves the held stack into armour index 2, and later checks read wear and durability off that
 * same stack. The slash test runs two games side by side, one started by sneaking and one by
 * taking a hit. It waits in real time because the spin is timed on the clock rather than in ticks.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Remornia worn in the chest slot, and held. */
@RunWith(LaunchRunner.class)
public class RemorniaTest {
    /**
     * Spawns a skeleton at height 0 at the given x and z.
     */
    static EntitySkeleton skeleton(Game g, double x, double z) {
        return g.spawn(new EntitySkeleton(g.world), x, 0, z);
    }

    /** The player puts a Remornia from the inventory into the chest slot (armour type 1). */
    static ItemStack wear(Game g) {
        ItemStack chest = g.hold("Remornia");
        // Asserts that the very same stack object lands in armour index 2, so changes made through
        // the returned stack apply to the worn item.
        assertTrue(g.player.field_71135_a.wear(g.player.field_71071_by.field_70461_c, 1));
        assertSame(chest, g.player.field_71071_by.field_70460_b[2]);
        return chest;
    }

    @Test
    public void onlyRemorniaIsWornAndOnlyInTheChestSlot() {
        Game g = new Game();
        g.hold("Frostmourne");
        // Frostmourne is refused, and Remornia is refused for armour type 0; the stack stays in
        // inventory slot 0 and armour index 3 stays empty.
        assertFalse(g.player.field_71135_a.wear(0, 1));
        g.hold("Remornia");
        assertFalse(g.player.field_71135_a.wear(0, 0));
        assertTrue(g.player.field_71071_by.field_70460_b[3] == null && g.player.field_71071_by.field_70462_a[0] != null);
    }

    @Test
    public void sneakingOrBeingHitStartsTheSlashThatSpinsOnce() throws Exception {
        Game g = new Game();
        ItemStack chest = wear(g);
        chest.func_77966_a(Enchantment.field_77337_m, 1);
        EntitySkeleton near = skeleton(g, 3, 0), far = skeleton(g, 8, 0);
        EntityPlayerMP bystander = g.spawn(new EntityPlayerMP(g.world, "Sam"), -3, 0, 0);
        g.player.func_70095_a(true);
        g.tick(2);

        Game h = new Game("Alex");
        wear(h);
        EntitySkeleton attacker = skeleton(h, 2, 0);
        // In the second game the slash starts from being hit by a skeleton for 2.
        h.player.func_70097_a(DamageSource.func_76358_a(attacker), 2.0F);

        // the spin lands 1.2 s after the start
        Thread.sleep(1300);
        g.tick(1);
        h.tick(1);
        // The skeleton 3 blocks away drops from 20 to 12, while the one at 8 blocks and the player
        // 3 blocks on the other side keep 20. The chest takes 1 wear.
        assertEquals(12.0F, near.func_110143_aJ(), 0.001F);
        assertEquals(20.0F, far.func_110143_aJ(), 0.0F);
        assertEquals(20.0F, bystander.func_110143_aJ(), 0.0F);
        assertEquals(1, chest.func_77960_j());
        assertEquals(7500, chest.func_77958_k());
        // Knockback pushes away from the wearer
        assertTrue(near.field_70165_t > 3.0D);
        assertEquals(12.0F, attacker.func_110143_aJ(), 0.001F);
        // Twenty-five more ticks add no damage, so each spin hits only once.
        g.tick(25);
        assertEquals(12.0F, near.func_110143_aJ(), 0.001F);
    }

    @Test
    public void heldInUseItDrainsWhatIsInFront() {
        Game g = new Game();
        g.hold("Remornia");
        EntitySkeleton front = skeleton(g, 0, 3), behind = skeleton(g, 0, -3);
        g.player.func_70606_j(10.0F);
        g.player.field_71135_a.rightClickAir();
        g.tick(10);
        assertEquals(18.0F, front.func_110143_aJ(), 0.001F);
        assertEquals(20.0F, behind.func_110143_aJ(), 0.0F);
        // The player, set to 10, gains 1 while the front skeleton loses 2 over 10 ticks; the one
        // behind is untouched.
        assertEquals(11.0F, g.player.func_110143_aJ(), 0.001F);
        // One drain, one tether of red dust from the player to the target, scattered along x only.
        assertEquals(21, g.particles("reddust", 0.35D, 0.0D, 0.0D));
    }
}
