package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.registry.GameRegistry;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Right-clicking a cache gives a weapon drawn by the cache's weights from the rarity pools. */
@RunWith(LaunchRunner.class)
public class WeaponCacheTest {
    /** The line of config/LantaFenRarity.cfg for the prize, a registered lantafen weapon. */
    static String rarityLine(ItemStack prize) throws Exception {
        String id = prize.func_77973_b().func_77658_a().substring(5);
        assertSame(id, GameRegistry.findItem("lantafen", id), prize.func_77973_b());
        return Files.readAllLines(Paths.get("config/LantaFenRarity.cfg")).stream().filter(l -> l.startsWith(id + ":")).findFirst().get();
    }

    @Test
    public void satchelGivesAWeaponOfItsRolledRarityWithTheCachesEnchantments() throws Exception {
        // The satchel's weights are read at its first use. "Common 90" lacks its sign: that line is
        // skipped and the lines after it still apply, so only Rare keeps its default weight.
        Files.write(Paths.get("config/AwesomeWeaposCaches.cfg"),
                Arrays.asList("[CommonWeaponSatchel]", "Common 90", "Common:0", "Uncommon:0", "Epic=0", "Legendary:0"));
        Game game = new Game();
        ItemStack satchels = game.hold("CommonWeaponSatchel");
        satchels.field_77994_a = 3;
        satchels.func_77966_a(Enchantment.field_77338_j, 2);
        for (int used = 1; used <= 3; used++) {
            game.player.field_71135_a.rightClickAir();
            // One satchel of the stack is used up and the prize goes to the inventory; the last is replaced by it.
            ItemStack prize = game.player.field_71071_by.field_70462_a[used % 3];
            assertEquals(used < 3 ? 3 - used : 1, game.player.func_71045_bC().field_77994_a);
            assertTrue(rarityLine(prize), rarityLine(prize).matches(".*:R(, PVP)?"));
            assertEquals(2, EnchantmentHelper.func_77506_a(16, prize));
            // The satchel had no restrictions: they are built from its ench, one per level 0 to 2.
            assertEquals(3, prize.func_77978_p().func_150295_c("restrictions", 10).func_74745_c());
        }
    }

    @Test
    public void gladiatorsCacheGivesAPvpWeapon() throws Exception {
        Game game = new Game();
        for (int i = 0; i < 5; i++) {
            game.hold("GladiatorsCacheOfWar");
            game.player.field_71135_a.rightClickAir();
            assertTrue(rarityLine(game.player.func_71045_bC()).endsWith(", PVP"));
        }
    }

    @Test
    public void cacheUsedOnTheClientDoesNothing() {
        Game game = new Game();
        ItemStack cache = new ItemStack(Game.item("LegendaryWeaponCache"), 2);
        EntityPlayer clientPlayer = Minecraft.func_71410_x().field_71439_g;
        assertSame(cache, cache.func_77973_b().func_77659_a(cache, game.client, clientPlayer));
        assertEquals(2, cache.field_77994_a);
        assertNull(clientPlayer.field_71071_by.field_70462_a[0]);
        assertTrue(game.client.sounds.isEmpty());
    }
}
