/*
 * Adds mod items to mob and player drops, and runs on the server only. When a player is killed by
 * another player, the killer may get a personal Gladiator cache, which goes into the inventory or
 * is dropped at the killer's position. Any other victim gets four independent cache-tier rolls and
 * then two essence rolls, and each hit is added to the event's drops list. Cache rolls read
 * AWCacheDropConfig's private rules map by reflection so the looting level can raise the rate. If
 * reflection fails, they use AWCacheDropConfig.rollSingle, which does not take looting. A single
 * Random per handler feeds both the rolls and the enchant RNG.
 */
package com.lantafen.items;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;

/**
 * Drop event handler, rolls each cache tier and essence independently.
 * Personal rewards and normal drops are mutually exclusive.
 */
public class AWCacheDropHandler {
    /**
     * One Random per handler instance, shared by the looting rolls and by AWCacheEnchantRandom
     * when a cache is enchanted.
     */
    private final Random fallbackRandom = new Random();

    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (event == null) {
            return;
        }

        EntityLivingBase dying = event.entityLiving;
        if (dying == null) {
            return;
        }

        // Server side only
        if (dying.field_70170_p != null && dying.field_70170_p.field_72995_K) {
            return;
        }

        // Null when the event has no damage source; in that case killedByPlayer is false, so a
        // player victim gives no reward.
        Entity source = event.source == null ? null : event.source.func_76346_g();
        boolean killedByPlayer = source instanceof EntityPlayer;

        // The return that closes this branch runs even when no cache is given, so a player victim
        // never reaches the normal cache or essence rolls.
        if (dying instanceof EntityPlayer) {
            // A player killed by another player may reward the killer with a personal cache.
            if (killedByPlayer && source != dying && AWCacheDropConfig.rollPlayer()) {
                ItemStack cache = new ItemStack(AwesomeItemsBootstrap.gladiatorCacheOfWar, 1);
                if (AWCacheChestLootConfig.dropAsEnchanted()) {
                    AWCacheEnchantRandom.apply(cache, fallbackRandom);
                }
                givePersonal((EntityPlayer) source, cache);
            }
            return;
        }

        // Maximum health, not remaining health, is the input to every tier and essence rule below.
        float maxHp = dying.func_110138_aP();
        // A negative looting level is clamped to 0, so looting can add to the rate but never lower
        // it.
        int looting = event.lootingLevel;
        if (looting < 0) {
            looting = 0;
        }

        // Each tier is rolled on its own, so one kill can drop several tiers at once. The key
        // strings must match the config rule keys.
        tryDropCache(event, maxHp, looting, "CommonWeaponSatchel", AwesomeItemsBootstrap.commonWeaponSatchel);
        tryDropCache(event, maxHp, looting, "RareWeaponCache", AwesomeItemsBootstrap.rareWeaponCache);
        tryDropCache(event, maxHp, looting, "EpicWeaponCache", AwesomeItemsBootstrap.epicWeaponCache);
        tryDropCache(event, maxHp, looting, "LegendaryWeaponCache", AwesomeItemsBootstrap.legendaryWeaponCache);
        // Essence rolls are independent of the cache rolls.
        tryDropEssence(event, maxHp, "WakeningEssenceDrop", AwesomeItemsBootstrap.wakeningEssence);
        tryDropEssence(event, maxHp, "FocusingEssenceDrop", AwesomeItemsBootstrap.focusingEssence);
    }

    /**
     * A null item means the bootstrap has not created that cache yet, and the roll is skipped.
     */
    private void tryDropCache(LivingDropsEvent event, float maxHp, int looting, String key, Item item) {
        if (item == null) {
            return;
        }

        if (!rollSingleWithLooting(key, maxHp, looting)) {
            return;
        }

        ItemStack stack = makeCache(item);
        addNormalDrop(event, stack);
    }

    /**
     * Returns true when the cache for key should drop. The config is loaded first, and then the
     * rule's fields are read by exact name. A renamed field, a non-static rules map or any other
     * exception leads to the config's own roll without looting.
     */
    private boolean rollSingleWithLooting(String key, float maxHp, int looting) {
        try {
            AWCacheDropConfig.load();
            // Read the config rules reflectively so looting can be added to the rate.
            java.lang.reflect.Field f = AWCacheDropConfig.class.getDeclaredField("rules");
            f.setAccessible(true);
            // Passing null as the instance only works while rules is a static field.
            Map rules = (Map) f.get(null);
            Object conf = rules == null ? null : rules.get(key);
            if (conf == null) {
                return false;
            }

            Field validField = conf.getClass().getDeclaredField("valid");
            Field minHpField = conf.getClass().getDeclaredField("minHp");
            Field minRateField = conf.getClass().getDeclaredField("minRate");
            Field incField = conf.getClass().getDeclaredField("increment");
            Field guaranteeField = conf.getClass().getDeclaredField("guaranteeThreshold");

            validField.setAccessible(true);
            minHpField.setAccessible(true);
            minRateField.setAccessible(true);
            incField.setAccessible(true);
            guaranteeField.setAccessible(true);

            boolean valid = validField.getBoolean(conf);
            double minHp = minHpField.getDouble(conf);
            double minRate = minRateField.getDouble(conf);
            double inc = incField.getDouble(conf);
            double guarantee = guaranteeField.getDouble(conf);

            // The minimum-health check comes before the guarantee, so a mob below minHp never
            // drops even if its health is above guaranteeThreshold.
            if (!valid || maxHp < minHp) {
                return false;
            }
            // Strictly above the threshold, the drop is certain and the random roll is skipped.
            if (maxHp > guarantee) {
                return true;
            }

            // Example with minRate 5, minHp 20, increment 0.5, maxHp 40 and looting 2: 5 + 20 ×
            // 0.5 + 2 × 5 = 25, giving a 25% chance. Each looting level adds a flat 5 points.
            double rate = minRate + Math.max(0.0d, (double) maxHp - minHp) * inc + ((double) looting) * 5.0d;
            if (rate < 0.0d) rate = 0.0d;
            if (rate > 100.0d) rate = 100.0d;

            // nextDouble() × 100 lies in [0, 100), so a rate of 100 always succeeds and a rate of
            // 0 never does.
            return (fallbackRandom.nextDouble() * 100.0d) < rate;
        } catch (Throwable t) {
            // Fallback to config class if reflection fails.
            return AWCacheDropConfig.rollSingle(key, maxHp);
        }
    }

    private ItemStack makeCache(Item item) {
        ItemStack stack = new ItemStack(item, 1);
        if (AWCacheChestLootConfig.dropAsEnchanted()) {
            AWCacheEnchantRandom.apply(stack, fallbackRandom);
        }
        return stack;
    }

    /**
     * Essence uses the config's repeat roll, which returns a count rather than a yes/no, and
     * looting is not applied.
     */
    private void tryDropEssence(LivingDropsEvent event, float maxHp, String key, Item item) {
        if (item == null) {
            return;
        }
        // A count of 0 or less adds nothing. Any positive count becomes a single stack of that
        // size.
        int count = AWCacheDropConfig.rollRepeat(key, maxHp);
        if (count <= 0) {
            return;
        }
        addNormalDrop(event, new ItemStack(item, count));
    }

    private void addNormalDrop(LivingDropsEvent event, ItemStack stack) {
        EntityLivingBase dying = event.entityLiving;
        // The drops list holds EntityItem instances at the dying entity's position.
        EntityItem ei = new EntityItem(dying.field_70170_p, dying.field_70165_t, dying.field_70163_u, dying.field_70161_v, stack);
        // The event's list is used when it exists, so other handlers on the event can still see
        // and change these drops.
        if (event.drops != null) {
            event.drops.add(ei);
        } else {
            // No drops list: drop directly from the entity.
            dying.func_70099_a(stack, 0.0f);
        }
    }

    private void givePersonal(EntityPlayer player, ItemStack stack) {
        if (player == null || stack == null) {
            return;
        }

        boolean stored = false;
        if (player.field_71071_by != null) {
            stored = player.field_71071_by.func_70441_a(stack);
        }

        // The stack is spawned at the player if the inventory add reported failure or the stack
        // still has a positive count. When there is no inventory, stored stays false and the whole
        // stack is dropped.
        if (!stored || stack.field_77994_a > 0) {
            // Drop remainder at player position
            player.func_70099_a(stack, 0.0f);
        }
    }
}
