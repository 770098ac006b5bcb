package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Kills by a player drop caches and essences by the victim's max health, as config/AwesomeWeaposCaches.cfg rules. */
@RunWith(LaunchRunner.class)
public class KillDropsTest {
    /** The player kills the victim (of this max health, one hit from death); returns the dropped item names and counts. */
    static Map<String, Integer> kill(Game game, EntityLivingBase victim, double maxHealth) {
        victim.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(maxHealth);
        victim.func_70606_j(1.0F);
        game.spawn(victim, 1, 0, 0);
        game.player.field_71135_a.attack(victim);
        assertTrue(victim.func_110143_aJ() <= 0.0F);
        Map<String, Integer> drops = new HashMap<String, Integer>();
        for (Object o : game.world.field_72996_f) {
            if (o instanceof EntityItem) drops.merge(((EntityItem) o).func_92059_d().func_77973_b().func_77658_a(), ((EntityItem) o).func_92059_d().field_77994_a, Integer::sum);
        }
        return drops;
    }

    @Test
    public void mobsDropByMaxHealth() {
        // 10 is below every rule's Min_HP_Drop.
        Game game = new Game();
        assertTrue(kill(game, new EntitySkeleton(game.world), 10).isEmpty());
        // 2000 is above every cache's Guarantee_Threshold; essences come once per threshold (300 and
        // 150), with one more by chance for the rest.
        game = new Game();
        Map<String, Integer> drops = kill(game, new EntitySkeleton(game.world), 2000);
        for (String cache : new String[]{"CommonWeaponSatchel", "RareWeaponCache", "EpicWeaponCache", "LegendaryWeaponCache"}) {
            assertEquals(cache, Integer.valueOf(1), drops.get("item." + cache));
        }
        int wakening = drops.get("item.WakeningEssence"), focusing = drops.get("item.FocusingEssence");
        assertTrue(wakening + "", wakening == 6 || wakening == 7);
        assertTrue(focusing + "", focusing == 13 || focusing == 14);
        assertEquals(6, drops.size());
    }

    @Test
    public void playerKilledByAPlayerGivesTheKillerAGladiatorsCache() {
        Game game = new Game();
        assertTrue(kill(game, new EntityPlayerMP(game.world, "Alex"), 20).isEmpty());
        ItemStack cache = game.player.field_71071_by.field_70462_a[0];
        assertSame(Game.item("GladiatorsCacheOfWar"), cache.func_77973_b());
        assertEquals(1, cache.field_77994_a);
    }
}
