package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Ryu Ichimonji: the slash sent from the client's swing, blocking and deflecting, the swift strike. */
@RunWith(LaunchRunner.class)
public class RyuIchimonjiTest {
    @Test
    public void slashBlockAndSwiftStrike() {
        Game game = new Game();
        ItemStack ryu = game.hold("RyuIchimonji");
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71439_g.field_71071_by.field_70462_a[0] = new ItemStack(Game.item("RyuIchimonji"));
        EntitySkeleton ahead = game.spawn(new EntitySkeleton(game.world), 0, 0, 2);
        EntitySkeleton behind = game.spawn(new EntitySkeleton(game.world), 0, 0, -2);
        game.tick(20);

        // A left click in the air on the client reaches the server as an AWRYU packet: the slash hits
        // what stands in the line ahead, then the player dashes forward.
        mc.field_71474_y.field_74312_F.field_74513_e = true;
        mc.func_71407_l();
        assertEquals(12.0F, ahead.func_110143_aJ(), 1.0E-4F);
        assertEquals(20.0F, behind.func_110143_aJ(), 0.0F);
        assertEquals(1.85D, game.player.field_70179_y, 1.0E-6D);
        assertEquals(1, ryu.func_77960_j());

        // On cooldown: a second click does nothing until the cooldown has run out.
        game.player.field_70179_y = 0.0D;
        mc.field_71474_y.field_74312_F.field_74513_e = false;
        mc.func_71407_l();
        game.player.field_71135_a.leftClickBlock(0, -1, 1, 1);
        assertEquals(0.0D, game.player.field_70179_y, 0.0D);
        assertEquals(1, ryu.func_77960_j());
        game.tick(60);
        game.player.field_71135_a.leftClickBlock(0, -1, 1, 1);
        assertEquals(2, ryu.func_77960_j());

        // Right-click blocks: a fireball flying at the player is turned back along the player's look.
        game.player.field_71135_a.rightClickAir();
        EntitySmallFireball fireball = game.spawn(new EntitySmallFireball(game.world, ahead, 0, 0, -1), game.player.field_70165_t, 1, game.player.field_70161_v + 2);
        fireball.field_70179_y = -1.0D;
        game.tick(1);
        assertTrue(fireball.field_70179_y > 1.0D);
        assertEquals(20.0F, game.player.func_110143_aJ(), 0.0F);

        // Sneak right-click: the swift strike launches the player; again at once only tells the cooldown.
        game.player.func_70095_a(true);
        game.player.field_71135_a.rightClickAir();
        assertEquals(2.4D, game.player.field_70179_y, 1.0E-6D);
        assertEquals(0.9375D, game.player.field_70181_x, 1.0E-6D);
        game.player.field_70179_y = 0.0D;
        game.player.field_71135_a.rightClickAir();
        assertEquals(0.0D, game.player.field_70179_y, 0.0D);
        assertEquals("\u00a7aSwift Strike is on cooldown for 6 seconds.", game.player.chat.get(game.player.chat.size() - 1).func_150260_c());
    }
}
