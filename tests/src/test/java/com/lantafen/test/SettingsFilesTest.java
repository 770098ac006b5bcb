/*
 * Edits the three settings files on disk, restarts the mod, then checks both what the files hold
 * afterwards and what the new start reads. The restart calls seen() by name through LaunchRunner,
 * so its values come from the configs loaded after the edits. readConfig and writeConfig give each
 * test the files as plain text.
 */
package com.lantafen.test;

import static com.lantafen.test.LaunchRunner.readConfig;
import static com.lantafen.test.LaunchRunner.writeConfig;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantafen.patch.AWAbilityDamageConfig;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings files keep a player's edits, and the next start reads them. */
@RunWith(LaunchRunner.class)
public class SettingsFilesTest {
    /**
     * File names of the main, ability-damage and rarity settings.
     */
    static final String MAIN = "LantaFen.cfg", ABILITY = "LantaFenAbilityDamage.cfg", RARITY = "LantaFenRarity.cfg";

    /** What the start whose loader runs this reads: two ability multipliers and two weapons' names. */
    public static String[] seen() {
        // Numbers are turned to text so they compare as strings, such as 0.75 and 0.2; indexes 2
        // and 3 are display names with their formatting prefix.
        return new String[]{"" + AWAbilityDamageConfig.multTaeshalachFire(), "" + AWAbilityDamageConfig.multFrostmourneBlizzard(),
                new ItemStack(Game.item("TheAshbringer")).func_82833_r(), new ItemStack(Game.item("ShadowDagger")).func_82833_r()};
    }

    @Test
    public void editedValuesAreKeptAndReadOnTheNextStart() throws Exception {
        String main = readConfig(MAIN);
        assertTrue(main.contains("\n#Shadow Dagger\nShadow_Dagger_TP_Timer=5\nShadow_Dagger_Cooldown=10\n"));
        // Only the Warglaive_Rush value changes. After the restart the whole file must equal this
        // text, so the start rewrites nothing the player set.
        String edited = main.replaceAll("\nWarglaive_Rush=.*", "\nWarglaive_Rush=7");
        writeConfig(MAIN, edited);
        writeConfig(ABILITY, readConfig(ABILITY).replaceAll("\nTaeshalach_Fire=.*", "\nTaeshalach_Fire=0.75"));
        // Drops the existing TheAshbringer line and appends the rarity letter E at the end.
        writeConfig(RARITY, readConfig(RARITY).replaceAll("\nTheAshbringer:.*", "") + "TheAshbringer:E\n");
        String[] seen = (String[]) LaunchRunner.callAfterRestart(getClass(), "seen");
        assertEquals(edited, readConfig(MAIN));
        assertEquals("0.75", seen[0]);
        assertEquals("\u00a7dThe Ashbringer", seen[2]);
    }

    @Test
    public void malformedLinesGiveWayToTheDefaults() throws Exception {
        // Spaces around = still read as 5. The stray key and the line with no = are dropped, and
        // missing keys such as Shadow_Dagger_TP_Timer are written back.
        writeConfig(MAIN, "Warglaive_Rush = 5\nStray_Key=1\nno separator\n");
        writeConfig(ABILITY, readConfig(ABILITY).replaceAll("\nFrostmourne_Blizzard=.*", "\nFrostmourne_Blizzard=abc"));
        writeConfig(RARITY, "Default: R\nShadowDagger:X\n");
        String[] seen = (String[]) LaunchRunner.callAfterRestart(getClass(), "seen");
        String main = readConfig(MAIN);
        assertTrue(main.contains("\nWarglaive_Rush=5\n") && main.contains("\nShadow_Dagger_TP_Timer=5\n"));
        assertFalse(main.contains("Stray") || main.contains("separator"));
        assertEquals("0.2", seen[1]);
        // abc falls back to 0.2, and the file is rewritten with 0.20.
        assertTrue(readConfig(ABILITY).contains("\nFrostmourne_Blizzard=0.20\n"));
        // Even with the rarity file reduced to these two lines, Shadow Dagger and The Ashbringer
        // each get a prefix, the ones asserted here.
        assertArrayEquals(new String[]{"\u00a79Shadow Dagger", "\u00a76The Ashbringer"}, new String[]{seen[3], seen[2]});
    }
}
