/*
 * Drives the base swords through a simulated player and checks each sword's effect on health,
 * potion effects, spawned entities and sent particles. Every test builds its own `Game`, which is
 * a world with a player. The sword is put in hand with `hold`, and the player's network handler
 * acts as clicks and attacks. `first` looks up what a sword spawned. It checks the world's entity
 * list first, then the second list where lightning bolts go.
 */
package com.lantafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.common.FMLCommonHandler;
import com.lantafen.energyblade.EntityAWLightningCast;
import net.minecraft.entity.Entity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.monster.EntitySkeleton;
import net.minecraft.entity.projectile.EntityLargeFireball;
import net.minecraft.entity.projectile.EntitySmallFireball;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The base swords' abilities, from the mod's start, as a player uses them. */
@RunWith(LaunchRunner.class)
public class FWSwordTest {
    static EntitySkeleton skeleton(Game g, double x, double z) {
        // Skeletons stand at height 0; the tests use z to place them in front of the player or
        // behind.
        return g.spawn(new EntitySkeleton(g.world), x, 0, z);
    }

    static <T> T first(Game g, Class<T> type) {
        for (Object o : g.world.field_72996_f) if (type.isInstance(o)) return type.cast(o);
        for (Object o : g.world.field_73007_j) if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    @Test
    public void riversSongStreamsWaterIntoTheConeInFront() {
        Game g = new Game();
        g.hold("RiversSong");
        // `front` is in the cone. `behind` is on the other side, and `far` is past its reach, so
        // those two must keep full health.
        EntitySkeleton front = skeleton(g, 0, 3), behind = skeleton(g, 0, -3), far = skeleton(g, 0, 7);
        g.player.field_71135_a.rightClickAir();
        // The right-click must put the sword into use; the water only streams while it is in use.
        assertTrue(g.player.func_71039_bw());
        g.tick(10);
        // (4 + the sword's 4) x RiverSong_Water 0.5, once in the 10 ticks
        assertEquals(16.0F, front.func_110143_aJ(), 0.001F);
        assertEquals(20.0F, behind.func_110143_aJ(), 0.0F);
        assertEquals(20.0F, far.func_110143_aJ(), 0.0F);
    }

    @Test
    public void edgeOfNightCleansesHarmfulEffectsAndShowsItsAura() {
        Game g = new Game();
        g.player.func_70690_d(new PotionEffect(19, 200, 0));
        g.player.func_70690_d(new PotionEffect(1, 200, 0));
        g.hold("EdgeOfNight");
        g.tick(1);
        // One tick with the sword in hand removes effect 19 but leaves effect 1, so only the
        // harmful effect is cleared.
        assertFalse(g.player.func_82165_m(19));
        assertTrue(g.player.func_82165_m(1));
        EntityAWLightningCast cast = first(g, EntityAWLightningCast.class);
        assertNotNull(cast);
        // Index 20 of the aura's watched data is the value that tells this sword's aura apart;
        // Quel'Serrar's aura has 0 there.
        assertEquals(38, cast.func_70096_w().func_75679_c(20));
    }

    @Test
    public void penetratingShadowBuffsItsWielderAndCutsFivePercentMore() {
        Game g = new Game();
        ItemStack stack = g.hold("PenetratingShadow");
        g.tick(1);
        assertTrue(g.player.func_82165_m(16) && g.player.func_82165_m(14));
        EntitySkeleton target = skeleton(g, 0, 2);
        g.player.field_71135_a.attack(target);
        // The expected hit is 1 plus the attack-damage modifier on the stack itself. The assertion
        // then expects one more point taken than that.
        float hit = 1.0F + (float) ((AttributeModifier) stack.func_111283_C().get("generic.attackDamage").iterator().next()).func_111164_d();
        assertEquals(20.0F - hit - 1.0F, target.func_110143_aJ(), 0.001F);
        // an empty hand takes no extra
        g.player.field_71071_by.field_70462_a[0] = null;
        EntitySkeleton other = skeleton(g, 0, 2);
        g.player.field_71135_a.attack(other);
        // With nothing in hand, the hit is the bare 1 point, so the extra damage comes only from
        // the sword.
        assertEquals(19.0F, other.func_110143_aJ(), 0.001F);
        // its kill dies once: one guaranteed cache, not two
        g.hold("PenetratingShadow");
        // `KillDropsTest.kill` tallies drops by name. The count must be exactly 1, which fails if
        // the sword's kill handling runs twice.
        assertEquals(Integer.valueOf(1), KillDropsTest.kill(g, new EntitySkeleton(g.world), 2000).get("item.LegendaryWeaponCache"));
    }

    @Test
    public void lunesChakramHoversSavesFromFallsAndCastsFireAndLightning() {
        Game g = new Game();
        g.hold("LunesChakram");
        g.player.func_70107_b(0, 10, 0);
        // Setting the jumping flag while 10 blocks up makes the sword hover. Twenty ticks later
        // the height must not have changed.
        g.player.field_70703_bu = true;
        g.tick(20);
        assertEquals(10.0D, g.player.field_70163_u, 0.001D);
        g.player.field_70703_bu = false;
        g.tick(60);
        // Once the player stops jumping, 60 ticks bring them to the ground with full health, so
        // the fall does no damage.
        assertEquals(0.0D, g.player.field_70163_u, 0.001D);
        assertEquals(20.0F, g.player.func_110143_aJ(), 0.0F);
        // one handler, though the router's class is now loaded
        assertEquals(1, java.util.Collections.frequency(FMLCommonHandler.instance().bus().handlerNames(), "com.lantafen.patch.LunesChakramEventHandler#onPlayerTick(PlayerTickEvent)"));

        EntitySkeleton target = skeleton(g, 0, 5);
        // The click hits the block under the skeleton at (0, 5). The bolt must land at the
        // skeleton's own x and z.
        g.player.field_71135_a.leftClickBlock(0, -1, 5, 1);
        EntityLightningBolt bolt = first(g, EntityLightningBolt.class);
        assertTrue(bolt != null && bolt.field_70165_t == target.field_70165_t && bolt.field_70161_v == target.field_70161_v);
        g.player.field_71135_a.rightClickAir();
        EntityLargeFireball fb = first(g, EntityLargeFireball.class);
        // The fireball's shooter field must be the player, so kills and damage are credited to
        // them.
        assertTrue(fb != null && fb.field_70235_a == g.player);

        // the Stainless one: a small fireball, and no lightning from a left click
        Game s = new Game();
        s.hold("LunesChakramStainless");
        s.player.field_71135_a.rightClickAir();
        // The Stainless sword gets a fresh `Game`, so the entities found belong to this sword
        // alone.
        assertNotNull(first(s, EntitySmallFireball.class));
        skeleton(s, 0, 5);
        s.player.field_71135_a.leftClickBlock(0, -1, 5, 1);
        assertEquals(null, first(s, EntityLightningBolt.class));
    }

    @Test
    public void heartOfHeavenGivesFlightWhileHeldAndItsKillsBurn() {
        Game g = new Game();
        g.hold("HeartOfHeaven");
        g.tick(1);
        // Flight is allowed only while the sword is held. Moving to hotbar slot 1 and ticking
        // takes it away again.
        assertTrue(g.player.field_71075_bZ.field_75101_c);
        EntitySkeleton target = skeleton(g, 0, 2);
        // With health set to 1, the attack kills the target, so the burning and the burst of
        // hearts are the kill's effects.
        target.func_70606_j(1.0F);
        g.player.field_71135_a.attack(target);
        assertTrue(target.func_70027_ad());
        assertTrue(g.particles("heart", 0, 0, 0) >= 20);
        g.player.field_71071_by.field_70461_c = 1;
        g.tick(1);
        assertFalse(g.player.field_71075_bZ.field_75101_c);
        // a creative player's own flight is left alone
        g.player.field_71075_bZ.field_75098_d = g.player.field_71075_bZ.field_75101_c = true;
        g.tick(1);
        assertTrue(g.player.field_71075_bZ.field_75101_c);
    }

    @Test
    public void quelSerrarHeldCastsGreenLightning() {
        Game g = new Game();
        g.hold("QuelSerrar");
        g.tick(1);
        EntityAWLightningCast cast = first(g, EntityAWLightningCast.class);
        assertNotNull(cast);
        assertEquals(0, cast.func_70096_w().func_75679_c(20));
        assertEquals(100, cast.func_70096_w().func_75679_c(21));
        // Watched index 27 holds the wielder's entity id, which ties the aura to its player.
        assertEquals(g.player.func_145782_y(), cast.func_70096_w().func_75679_c(27));
        // the Scythe of the Unmaker also raises one two blocks above its wielder
        Game s = new Game();
        s.hold("ScytheOfTheUnmaker");
        // Two ticks are given here; any lightning cast at exactly the player's height plus 2
        // counts.
        s.tick(2);
        boolean raised = false;
        for (Object o : s.world.field_72996_f) raised |= o instanceof EntityAWLightningCast && ((Entity) o).field_70163_u == s.player.field_70163_u + 2.0D;
        assertTrue(raised);
    }

    @Test
    public void starryNightExplodesAroundItsHitsAndShootsAStarBolt() {
        Game g = new Game();
        g.hold("StarryNight");
        // `near` is 1.5 blocks to the side of `target`, inside the blast around the hit. The
        // player's health is checked to be sure the blast spares its wielder.
        EntitySkeleton target = skeleton(g, 0, 2), near = skeleton(g, 1.5, 2.5);
        g.player.field_71135_a.attack(target);
        // base 8 x StarryNight_On_Hit_Explosion 0.5
        assertEquals(16.0F, near.func_110143_aJ(), 0.001F);
        assertEquals(20.0F, g.player.func_110143_aJ(), 0.0F);

        Game s = new Game();
        s.hold("StarryNight");
        // `struck` is 10 blocks ahead on the bolt's line and `beside` is 1.5 blocks from it.
        // `behind` is at z -10, off the line.
        EntitySkeleton struck = skeleton(s, 0, 10), beside = skeleton(s, 1.5, 10), behind = skeleton(s, 0, -10);
        s.player.field_71135_a.rightClickAir();
        // x StarryNight_Projectile_Main 0.5, and x StarryNight_Projectile_Explosion 0.3 beside it
        assertEquals(16.0F, struck.func_110143_aJ(), 0.001F);
        // 20 - 8 x 0.3 = 17.6 for the splash beside the struck skeleton.
        assertEquals(17.6F, beside.func_110143_aJ(), 0.001F);
        // looking up, the bolt strikes nothing
        s.player.field_70125_A = -90.0F;
        // With the pitch at -90 the shot goes straight up. `struck` keeps its 16, which proves the
        // second bolt hit no one.
        s.player.field_71135_a.rightClickAir();
        assertEquals(20.0F, behind.func_110143_aJ(), 0.0F);
        assertEquals(16.0F, struck.func_110143_aJ(), 0.001F);
    }

    @Test
    public void hitsShowTheWeaponsVisuals() {
        Game g = new Game();
        g.hold("Frostmourne");
        g.player.field_71135_a.attack(skeleton(g, 0, 2));
        // The particles are counted by their three arguments. Each hit must send 45 with the
        // sword's own values, so the next sword's count is kept apart.
        assertEquals(45, g.particles("reddust", 1.0, 1.0, 1.0));
        g.hold("BladeOfTheRuinedKing");
        g.player.field_71135_a.attack(skeleton(g, 0, 2));
        assertEquals(45, g.particles("reddust", 0.35, 0.85, 1.0));
        g.hold("Taeshalach");
        EntitySkeleton burnt = skeleton(g, 0, 2);
        g.player.field_71135_a.attack(burnt);
        assertTrue(burnt.func_70027_ad());
    }

    @Test
    public void taeshalachFireAddsToTheHitBySetting() throws Exception {
        // 1 + 8, plus Taeshalach_Fire 0.5 x the sword's 8
        assertEquals(13.0F, BaseDamageConfigTest.hit("Taeshalach"), 0.001F);
        String cfg = "LantaFenAbilityDamage.cfg";
        // The regex replaces the whole `Taeshalach_Fire` line's value with 1.0. Then 9 + 1.0 x 8 =
        // 17 is expected once the new start reads the file.
        LaunchRunner.writeConfig(cfg, LaunchRunner.readConfig(cfg).replaceAll("\nTaeshalach_Fire=.*", "\nTaeshalach_Fire=1.0"));
        assertEquals(17.0F, (Float) LaunchRunner.callAfterRestart(BaseDamageConfigTest.class, "hit", "Taeshalach"), 0.001F);
    }
}
