/*
 * Checks the creative tabs' listings against the registry and the rarity config. `listed` fills a
 * list from a tab and turns each stack into its item's name. The weapons test compares the tab
 * with every `FWSword` in the item registry and with the order of `LantaFenRarity.cfg`. It then
 * rewrites that file and reads the tab again in a fresh start, so the new order is loaded.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lantafen.items.AwesomeItemsBootstrap;
import com.lantafen.main.LantaFen;
import com.lantafen.weapons.FWSword;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weapons tab and the AwesomeItems tab list the mod's items. */
@RunWith(LaunchRunner.class)
public class CreativeTabsTest {
    static List<String> listed(CreativeTabs tab) {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        // The tab fills the supplied list in place, so its own order is the order compared later.
        tab.func_78018_a(stacks);
        List<String> names = new ArrayList<String>();
        // Each name loses its first five characters, the prefix that the item's name carries, so
        // the entries match the bare ids in the config file.
        for (ItemStack s : stacks) names.add(s.func_77973_b().func_77658_a().substring(5));
        return names;
    }

    /** The weapons tab's listing in the start whose loader runs this. */
    public static List<String> weaponsTab() {
        return listed(LantaFen.tabWeapons);
    }

    @Test
    public void weaponsTabListsEachWeaponOnceInTheRarityFilesOrder() throws Exception {
        List<String> tab = weaponsTab();
        List<String> weapons = new ArrayList<String>();
        // The weapons are taken from the registry rather than from a fixed list, so any new
        // `FWSword` must also appear in the tab.
        for (Item item : Item.field_150901_e.values()) if (item instanceof FWSword) weapons.add(item.func_77658_a().substring(5));
        // The set equality shows the same names; the size check that follows rules out duplicates
        // in the tab.
        assertEquals(new HashSet<String>(weapons), new HashSet<String>(tab));
        assertEquals(weapons.size(), tab.size());
        assertSame(Game.item("TheAshbringer"), LantaFen.tabWeapons.func_78016_d());

        List<String> order = new ArrayList<String>();
        for (String line : LaunchRunner.readConfig("LantaFenRarity.cfg").split("\n")) {
            // The id is the text before the first colon of a config line; lines whose id is no
            // weapon are skipped.
            String id = line.split(":")[0];
            if (weapons.contains(id)) order.add(id);
        }
        assertEquals(order, tab);
        // The line `Remornia:L` is cut from the middle of the file and put first. The `replace`
        // only matches when that line is neither first nor last, so the test relies on the file's
        // present layout.
        LaunchRunner.writeConfig("LantaFenRarity.cfg", "Remornia:L\n" + LaunchRunner.readConfig("LantaFenRarity.cfg").replace("\nRemornia:L\n", "\n"));
        order.remove("Remornia");
        order.add(0, "Remornia");
        // The tab is read again in a new start, because the order is only taken from the file when
        // the mod loads.
        assertEquals(order, LaunchRunner.callAfterRestart(getClass(), "weaponsTab"));
    }

    @Test
    public void awesomeItemsTabListsTheCachesEssencesAndHammer() {
        assertEquals(Arrays.asList("WakeningEssence", "FocusingEssence", "CommonWeaponSatchel", "RareWeaponCache", "EpicWeaponCache",
                "LegendaryWeaponCache", "GladiatorsCacheOfWar", "BlacksmithHammer"), listed(AwesomeItemsBootstrap.tabAwesomeItems));
    }
}
