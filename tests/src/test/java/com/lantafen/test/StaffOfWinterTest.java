package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Staff of Winter: frost walk, frost bolt, cone of frost, blizzard and the ice block. */
@RunWith(LaunchRunner.class)
public class StaffOfWinterTest {
    private static String lastChat(Game game) {
        return game.player.chat.get(game.player.chat.size() - 1).func_150260_c();
    }

    private static int slowness(EntitySkeleton e) {
        return e.func_70644_a(Potion.field_76421_d) ? e.func_70660_b(Potion.field_76421_d).func_76458_c() : -1;
    }

    @Test
    public void frostBoltConeBlizzardAndIceBlock() throws Exception {
        Game game = new Game();
        ItemStack staff = game.hold("StaffOfWinter");
        game.world.func_147449_b(1, -1, 0, Blocks.field_150355_j);
        game.world.func_147449_b(3, -1, 0, Blocks.field_150355_j);
        EntitySkeleton far = game.spawn(new EntitySkeleton(game.world), 0, 0, 10);
        game.tick(1);
        assertEquals(Blocks.field_150432_aD, game.world.func_147439_a(1, -1, 0));
        assertEquals(Blocks.field_150355_j, game.world.func_147439_a(3, -1, 0));

        // A swing in the air fires the frost bolt: it flies to the skeleton, hurts and slows it.
        game.player.func_71038_i();
        game.tick(8);
        assertEquals(12.0F, far.func_110143_aJ(), 1.0E-4F);
        assertEquals(0, slowness(far));

        // Sneak left click: the cone of frost hurts and slows twice what stands in front, not behind.
        EntitySkeleton side = game.spawn(new EntitySkeleton(game.world), 2, 0, 2);
        EntitySkeleton back = game.spawn(new EntitySkeleton(game.world), 0, 0, -3);
        game.player.func_70095_a(true);
        game.player.field_71135_a.leftClickBlock(0, -1, 1, 1);
        game.player.func_70095_a(false);
        assertEquals(16.0F, side.func_110143_aJ(), 1.0E-4F);
        assertEquals(1, slowness(side));
        assertEquals(20.0F, back.func_110143_aJ(), 0.0F);

        // Right-click: with nothing to aim at, no blizzard; aimed at the skeleton, it pulses every 10 ticks.
        game.player.field_70125_A = -90.0F;
        game.player.field_71135_a.rightClickAir();
        assertEquals("\u00a7bBlizzard could not find a target block or entity.", lastChat(game));
        game.player.field_70125_A = 0.0F;
        game.player.field_71135_a.rightClickAir();
        game.tick(10);
        assertEquals(10.0F, far.func_110143_aJ(), 1.0E-4F);
        assertEquals(1, slowness(far));
        assertEquals(20.0F, side.func_110143_aJ() + 4.0F, 1.0E-4F);

        // Sneak right-click beside a wall: encased in ice (the wall stays), locked in place, unable to
        // cast and immune, also when another world unloads; released after 5 seconds.
        game.world.func_147449_b(1, 0, 0, Blocks.field_150348_b);
        game.player.func_71034_by();
        game.player.func_70095_a(true);
        game.player.field_71135_a.rightClickAir();
        game.player.func_70095_a(false);
        assertEquals(Blocks.field_150432_aD, game.world.func_147439_a(0, 0, 0));
        assertEquals(Blocks.field_150432_aD, game.world.func_147439_a(1, 1, 1));
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(new WorldServer()));
        assertFalse(game.player.func_70097_a(DamageSource.func_76358_a(far), 5.0F));
        game.player.func_70107_b(5.0D, 0.0D, 5.0D);
        game.tick(1);
        assertEquals(1.0D, game.player.field_70165_t, 0.0D);
        assertEquals(1.0D, game.player.field_70161_v, 0.0D);
        assertEquals(20.0F, game.player.func_110143_aJ(), 0.0F);
        int encased = staff.func_77960_j();
        game.player.field_71135_a.leftClickBlock(0, -1, 1, 1);
        assertEquals(encased, staff.func_77960_j());
        game.tick(99);
        assertEquals(Blocks.field_150350_a, game.world.func_147439_a(0, 0, 0));
        assertEquals(Blocks.field_150348_b, game.world.func_147439_a(1, 0, 0));

        // Released: once the last 250 ms lock has run out the staff casts again; the ice block
        // itself is on cooldown.
        Thread.sleep(300L);
        int worn = staff.func_77960_j();
        game.player.func_71038_i();
        game.tick(1);
        assertEquals(worn + 1, staff.func_77960_j());
        game.player.func_70095_a(true);
        game.player.field_71135_a.rightClickAir();
        assertEquals("\u00a7bIce Block is on cooldown for 12 seconds.", lastChat(game));
    }

    @Test
    public void blizzardAgainAfterItsWorldUnloads() {
        // A blizzard cast in a world that then unloads does not block the next one elsewhere.
        Game left = new Game("Alex");
        left.hold("StaffOfWinter");
        left.spawn(new EntitySkeleton(left.world), 0, 0, 10);
        left.player.field_71135_a.rightClickAir();
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(left.world));
        Game game = new Game("Alex");
        ItemStack staff = game.hold("StaffOfWinter");
        game.spawn(new EntitySkeleton(game.world), 0, 0, 10);
        game.player.field_71135_a.rightClickAir();
        assertEquals(5, staff.func_77960_j());
    }
}
