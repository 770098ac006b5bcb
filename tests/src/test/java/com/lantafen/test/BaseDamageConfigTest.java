package com.lantafen.test;

import static com.lantafen.test.LaunchRunner.readConfig;
import static com.lantafen.test.LaunchRunner.writeConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.monster.EntitySkeleton;
import org.junit.Test;
import org.junit.runner.RunWith;

/** config/Awesome_Weapon_Base_Dmg.cfg is written on the first start; its values are the swords' damage on the next. */
@RunWith(LaunchRunner.class)
public class BaseDamageConfigTest {
    static final String CFG = "Awesome_Weapon_Base_Dmg.cfg";

    /** The damage of a player's hit with the named weapon on a skeleton, in the start whose loader runs this. */
    public static float hit(String weapon) {
        Game game = new Game();
        game.hold(weapon);
        EntitySkeleton mob = game.spawn(new EntitySkeleton(game.world), 1, 0, 0);
        game.player.field_71135_a.attack(mob);
        return mob.func_110138_aP() - mob.func_110143_aJ();
    }

    @Test
    public void editedValueIsTheSwordsDamageOnTheNextStart() throws Exception {
        String text = readConfig(CFG);
        assertTrue(text.contains("\nHeartOfHeaven=8\n"));
        assertEquals(1 + 8, hit("HeartOfHeaven"), 0.001F);
        writeConfig(CFG, text.replace("\nHeartOfHeaven=8\n", "\nHeartOfHeaven=15\n"));
        assertEquals(1 + 15F, LaunchRunner.callAfterRestart(getClass(), "hit", "HeartOfHeaven"));
    }

    @Test
    public void unreadableOrMissingValueGivesTheDefault() throws Exception {
        writeConfig(CFG, readConfig(CFG).replaceAll("\nQuelSerrar=.*", "\nQuelSerrar=abc").replaceAll("\nEdgeOfNight=.*", ""));
        assertEquals(1 + 8F, LaunchRunner.callAfterRestart(getClass(), "hit", "QuelSerrar"));
        String text = readConfig(CFG);
        assertTrue(text.contains("\nEdgeOfNight=8\n") && text.contains("\nQuelSerrar=abc\n"));
    }
}
