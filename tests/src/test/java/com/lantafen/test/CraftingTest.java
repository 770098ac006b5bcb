/*
 * Crafts through the player's field_71135_a.craft on 3x3 grids built by grid. The first test
 * upgrades a satchel to rare, epic and legendary caches that keep the satchel's enchantment tag.
 * The second shows that Wakening and Focusing Essences raise or add enchantment levels and
 * lengthen the restrictions list, while the input stack is left as it was. The third crafts the
 * Blacksmith Hammer, repairs an enchanted sword with it, and checks which blocks it may harvest.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Crafting grids as the player fills them: cache upgrades, essences and the Blacksmith Hammer. */
@RunWith(LaunchRunner.class)
public class CraftingTest {
    /** A 3x3 grid, row by row: a vanilla item or block by name, a stack, or null for an empty slot. */
    static InventoryCrafting grid(Object... slots) {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        for (int i = 0; i < slots.length; i++) {
            // Slots past the given arguments stay empty, so seven arguments leave the bottom-right
            // two slots empty.
            if (slots[i] != null) grid.func_70299_a(i, slots[i] instanceof ItemStack ? (ItemStack) slots[i] : new ItemStack(GameRegistry.findItem("minecraft", (String) slots[i])));
        }
        return grid;
    }

    @Test
    public void upgradedCacheKeepsTheLowerCachesEnchantments() {
        Game game = new Game();
        ItemStack satchel = new ItemStack(Game.item("CommonWeaponSatchel"));
        // Level 3 of this enchantment is read back below by id 34.
        satchel.func_77966_a(Enchantment.field_77347_r, 3);
        // The center slot left empty: no recipe matches and the grid keeps its items.
        InventoryCrafting grid = grid("diamond", "gold_ingot", "diamond", "iron_ingot", null, "iron_ingot", "diamond", "iron_block", "diamond");
        // No recipe matches, so craft gives null.
        assertNull(game.player.field_71135_a.craft(grid));
        // The failed craft took nothing: slot 0 still holds its one diamond.
        assertEquals(1, grid.func_70301_a(0).field_77994_a);
        grid.func_70299_a(4, satchel);
        ItemStack rare = game.player.field_71135_a.craft(grid);
        assertSame(Game.item("RareWeaponCache"), rare.func_77973_b());
        assertEquals(3, EnchantmentHelper.func_77506_a(34, rare));
        // Compound tag list (type 10) under "restrictions": 4 entries on the rare cache.
        assertEquals(4, rare.func_77978_p().func_150295_c("restrictions", 10).func_74745_c());

        // Epic and legendary recipes also put the lower cache in the centre slot.
        ItemStack epic = game.player.field_71135_a.craft(grid("obsidian", "iron_bars", "obsidian", "iron_block", rare, "iron_block", "obsidian", "diamond_block", "obsidian"));
        ItemStack legendary = game.player.field_71135_a.craft(grid("gold_block", "diamond", "gold_block", "lapis_block", epic, "lapis_block", "gold_block", "diamond_block", "gold_block"));
        assertSame(Game.item("LegendaryWeaponCache"), legendary.func_77973_b());
        // Compared as text; String.valueOf turns a missing tag into "null" instead of throwing.
        assertEquals(String.valueOf(satchel.func_77978_p().func_74781_a("ench")), String.valueOf(legendary.func_77978_p().func_74781_a("ench")));
    }

    @Test
    public void essencesRaiseTheEnchantmentByTheirCount() {
        Game game = new Game();
        ItemStack sword = new ItemStack(Game.item("Sword"));
        // This level-1 enchantment is read below by id 16.
        sword.func_77966_a(Enchantment.field_77338_j, 1);
        ItemStack essence = new ItemStack(Game.item("WakeningEssence"));
        // Sword in slot 0 and essences in slots 2, 4 and 6; func_77946_l makes each essence its
        // own stack.
        ItemStack out = game.player.field_71135_a.craft(grid(sword, null, essence, null, essence.func_77946_l(), null, essence.func_77946_l()));
        assertSame(sword.func_77973_b(), out.func_77973_b());
        // Three essences raise level 1 to 1 + 3 = 4.
        assertEquals(4, EnchantmentHelper.func_77506_a(16, out));
        assertEquals(5, out.func_77978_p().func_150295_c("restrictions", 10).func_74745_c());
        // The input sword still has level 1, so the result is a separate stack.
        assertEquals(1, EnchantmentHelper.func_77506_a(16, sword));

        ItemStack focused = game.player.field_71135_a.craft(grid(out, new ItemStack(Game.item("FocusingEssence"))));
        // The Focusing Essence adds id 0 at level 1, keeps id 16 at 4 and takes restrictions from
        // 5 to 7.
        assertEquals(1, EnchantmentHelper.func_77506_a(0, focused));
        assertEquals(4, EnchantmentHelper.func_77506_a(16, focused));
        assertEquals(7, focused.func_77978_p().func_150295_c("restrictions", 10).func_74745_c());
    }

    @Test
    public void blacksmithHammerIsCraftedRepairsAndMinesStone() {
        Game game = new Game();
        // Iron ingots in slots 1, 4 and 6 with flint in slot 2.
        ItemStack hammer = game.player.field_71135_a.craft(grid(null, "iron_ingot", "flint", null, "iron_ingot", null, "iron_ingot"));
        assertSame(Game.item("BlacksmithHammer"), hammer.func_77973_b());
        // A sword with 900 damage and an enchantment at level 2.
        ItemStack sword = new ItemStack(Game.item("Sword"), 1, 900);
        sword.func_77966_a(Enchantment.field_77338_j, 2);
        // Sword in the top middle slot above the hammer in the centre: the result has 0 damage and
        // keeps level 2.
        ItemStack repaired = game.player.field_71135_a.craft(grid(null, sword, null, null, hammer));
        assertSame(sword.func_77973_b(), repaired.func_77973_b());
        assertEquals(0, repaired.func_77960_j());
        assertEquals(2, EnchantmentHelper.func_77506_a(16, repaired));

        Item item = hammer.func_77973_b();
        for (Block ok : new Block[]{Blocks.field_150348_b, Blocks.field_150347_e, Blocks.field_150365_q, Blocks.field_150411_aY}) {
            // Both harvest checks, Item's and Forge's stack-aware one, must hold.
            assertTrue(ok.func_149739_a(), item.func_150897_b(ok) && item.canHarvestBlock(ok, hammer));
            assertEquals(2.0F, item.func_150893_a(hammer, ok), 0.0F);
        }
        for (Block refused : new Block[]{Blocks.field_150343_Z, Blocks.field_150482_ag, Blocks.field_150412_bA, Blocks.field_150352_o,
                Blocks.field_150450_ax, Blocks.field_150366_p, Blocks.field_150339_S, Blocks.field_150369_x, Blocks.field_150346_d}) {
            // Each refused block must fail both checks.
            assertFalse(refused.func_149739_a(), item.func_150897_b(refused) || item.canHarvestBlock(refused, hammer));
        }
        // The last refused block mines at 1.0, against 2.0 for the four allowed ones.
        assertEquals(1.0F, item.func_150893_a(hammer, Blocks.field_150346_d), 0.0F);
    }
}
