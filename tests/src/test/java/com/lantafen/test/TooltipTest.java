package com.lantafen.test;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A weapon's tooltip: its lore and abilities from config/lore.properties, else from its definition. */
@RunWith(LaunchRunner.class)
public class TooltipTest {
    static List<String> tooltip(String name) {
        List<String> lines = new ArrayList<String>();
        ItemStack stack = new ItemStack(Game.item(name));
        stack.func_77973_b().func_77624_a(stack, new Game().player, lines, false);
        return lines;
    }

    @Test
    public void tooltipsShowLoreAndAbilities() throws Exception {
        // The shield count comes from config/LantaFen.cfg whenever the tooltip is built.
        Path cfg = Paths.get("config/LantaFen.cfg");
        Files.write(cfg, new String(Files.readAllBytes(cfg), "UTF-8").replace("PsiBlade_Shield_Reset=3", "PsiBlade_Shield_Reset=5").getBytes("UTF-8"));
        // An owner's entry in the lore file, read at the first tooltip.
        Files.write(Paths.get("config/lore.properties"), "Sword.flavor=Plain steel.\n".getBytes("UTF-8"), StandardOpenOption.APPEND);

        List<String> psi = tooltip("PsiBlade");
        assertEquals(Arrays.asList("\u00a7e\u00a7oStrength in unity.", "", "\u00a7b~ Every 5 attacks grants user a temporary force"), psi.subList(0, 3));
        assertEquals(Arrays.asList("\u00a7e\u00a7oPlain steel."), tooltip("Sword"));
        // No entry in the lore file: the behaviour's lore and abilities, wrapped by TooltipHelper.
        assertEquals(Arrays.asList("\u00a7e\u00a7oA blade that answers violence in kind.", "", "\u00a7b~ Blocking briefly parries attacks. Attacks",
                "\u00a7bblocked during the parry instantly retaliate", "\u00a7bfor configurable ability damage."), tooltip("Maellum"));
        assertEquals(Arrays.asList("\u00a7b~ Can execute enemies below 35% of their max health"), tooltip("Justice"));
        // Sulfuras has no lore entry either: its own lines, quotes shown as quotes.
        assertEquals(Arrays.asList("\u00a7e\u00a7oThe Hand of the Fire Lord", "",
                "\u00a7b~Summons a meteorite from the sky to crush your enemy. \"Die insects!\""), tooltip("Sulfuras"));
    }
}
