package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.potion.PotionEffect;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The four light sabers. */
@RunWith(LaunchRunner.class)
public class LightSaberTest {
    /** Sets a key of config/LantaFen.cfg as a player would edit it. */
    static void setting(String key, String value) throws Exception {
        File f = new File("config/LantaFen.cfg");
        String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        Files.write(f.toPath(), s.replaceAll("(?m)^" + key + " ?=.*$", key + "=" + value).getBytes("UTF-8"));
    }

    @Test
    public void leapAddsAMissingSettingOnItsOwnLine() throws Exception {
        for (String c : new String[]{"Blue", "Green", "Red", "Purple"}) {
            // the player takes the saber's line out; the file now ends without a line break
            String cfg = LaunchRunner.readConfig("LantaFen.cfg").replaceAll("(?m)^" + c + "_Force_Leap_Cooldown ?=.*\n", "").trim();
            LaunchRunner.writeConfig("LantaFen.cfg", cfg);
            Game g = new Game();
            g.hold(c + "LightSaber");
            g.player.func_70095_a(true);
            g.tick(1);
            g.player.field_71135_a.rightClickAir();
            assertEquals(c, cfg + "\n" + c + "_Force_Leap_Cooldown = 10\n", LaunchRunner.readConfig("LantaFen.cfg"));
        }
    }

    @Test
    public void blockLeapDeflectFallAndFireHits() throws Exception {
        String[] colours = {"Blue", "Green", "Red", "Purple"};
        for (int i = 0; i < colours.length; i++) {
            String c = colours[i];
            int seconds = 3 + i;
            setting(c + "_Force_Leap_Cooldown", Integer.toString(seconds));
            Game g = new Game();
            g.hold(c + "LightSaber");
            g.player.func_70095_a(true);

            // in the air a sneaking right-click only blocks; on the ground it leaps, then asks to wait
            g.player.field_71135_a.rightClickAir();
            assertTrue(c, g.player.func_70632_aY());
            assertEquals(c, 0, g.player.field_70181_x, 0.001);
            g.tick(1);
            g.player.field_71135_a.rightClickAir();
            assertEquals(c, 2.1, g.player.field_70181_x, 0.001);
            g.player.field_71135_a.rightClickAir();
            assertTrue(c, g.player.chat.get(0).toString().endsWith("You have to wait " + seconds + " more seconds before using force leap."));
            g.tick(80); // the leap lands without fall damage
            assertTrue(c, g.player.field_70122_E);
            assertEquals(c, 20, g.player.func_110143_aJ(), 0.01);

            // blocking sends a small fireball back along the look
            g.player.func_70095_a(false);
            g.player.func_70107_b(0, 0, 0);
            g.player.field_71135_a.rightClickAir();
            EntitySkeleton archer = g.spawn(new EntitySkeleton(g.world), 0, 0, 12);
            EntitySmallFireball ball = g.spawn(new EntitySmallFireball(g.world, archer, 0, 0, -1), 0, 1, 10);
            ball.field_70179_y = -1.0;
            for (int t = 0; t < 20 && ball.field_70179_y < 0; t++) g.tick(1);
            assertTrue(c, ball.field_70179_y > 0);
            assertEquals(c, 20, g.player.func_110143_aJ(), 0.01);
            g.tick(10); // the ball is the player's now: it hits its first shooter
            assertTrue(c, archer.func_110143_aJ() < 20);

            // a fall past 30.5 still hurts
            g.player.func_70107_b(0, 40, 0);
            g.tick(60);
            assertTrue(c, g.player.func_110143_aJ() < 20);

            // hits are fire: a fire-resistant target takes none
            EntitySkeleton proof = g.spawn(new EntitySkeleton(g.world), 0, 0, 2);
            proof.func_70690_d(new PotionEffect(12, 100, 0));
            EntitySkeleton plain = g.spawn(new EntitySkeleton(g.world), 0, 0, -2);
            g.player.field_71135_a.attack(proof);
            g.player.field_71135_a.attack(plain);
            assertEquals(c, 20, proof.func_110143_aJ(), 0.01);
            assertFalse(c, plain.func_110143_aJ() >= 20);
        }
    }
}
