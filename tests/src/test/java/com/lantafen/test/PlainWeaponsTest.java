/*
 * Holds each plain weapon in one Game, hits a fresh skeleton set to 100 health, then reads the
 * health left and the item's maximum damage. It then checks that five axes dig and harvest the
 * wood block, while a Katana does not.
 */
package com.lantafen.test;

import static com.lantafen.test.HolyWeaponsTest.sturdy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The weapons without abilities: registered with their damage (base-damage settings) and durability; the axes cut wood. */
@RunWith(LaunchRunner.class)
public class PlainWeaponsTest {
    @Test
    public void registeredWithDamageAndDurabilityAxesHarvestWood() {
        // Each row holds a name, the expected damage of one hit and the expected durability.
        Object[][] weapons = {
            {"Katana", 6, 1700}, {"Cutlass", 6, 1700}, {"Flamberge", 6, 1600}, {"SapphireSword", 8, 2000},
            {"GiantPopsicleStick", 8, 1500}, {"PinkPopsicle", 8, 1000}, {"BluePopsicle", 8, 1000}, {"PopsicleStick", 8, 1000},
            {"RunicGreatAxe", 8, 2500}, {"RunicScourgeAxe", 8, 2500}, {"TreeBranch", 5, 1650}, {"BattleAxe", 7, 1650},
            {"TwinBladeOfThePhoenix", 8, 1650}, {"GreatSwordOfTheValajar", 8, 1650}, {"Sword", 6, 1750}, {"DragonSpear", 8, 1750},
            {"Glaive", 7, 1750}, {"SilverKatana", 6, 1700}, {"Gaulteram", 7, 2500}};
        Game g = new Game();
        for (Object[] w : weapons) {
            String name = (String) w[0];
            g.hold(name);
            EntitySkeleton s = sturdy(g.spawn(new EntitySkeleton(g.world), 0, 0, 2), 100);
            g.player.field_71135_a.attack(s);
            // A hit takes one point beyond the listed damage: with the Katana at 6, the skeleton
            // goes from 100 to 100 - 1 - 6 = 93.
            assertEquals(name, 100 - 1 - (Integer) w[1], s.func_110143_aJ(), 0.01);
            assertEquals(name, w[2], Game.item(name).func_77612_l());
        }
        for (String axe : new String[]{"BattleAxe", "RunicGreatAxe", "RunicScourgeAxe", "FieryBattleAxe", "FieryWarAxe"}) {
            Item item = Game.item(axe);
            ItemStack stack = new ItemStack(item);
            // Each axe digs the wood block at speed 6, harvests it under the "axe" tool class, and
            // does so at harvest level 2.
            assertEquals(axe, 6.0F, item.func_150893_a(stack, Blocks.field_150364_r), 0.0F);
            assertTrue(axe, item.canHarvestBlock(Blocks.field_150364_r, stack) && item.getToolClasses(stack).contains("axe"));
            assertEquals(axe, 2, item.getHarvestLevel(stack, "axe"));
        }
        // The Katana is the contrast: it digs the same block at speed 1 and cannot harvest it.
        Item katana = Game.item("Katana");
        assertEquals(1.0F, katana.func_150893_a(new ItemStack(katana), Blocks.field_150364_r), 0.0F);
        assertFalse(katana.canHarvestBlock(Blocks.field_150364_r, new ItemStack(katana)));
    }
}
