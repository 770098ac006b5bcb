/*
 * A consumable cache item that, when used, gives the player a random weapon with rarity-coloured
 * feedback. Non-gladiator caches roll a rarity from weights (config first, constructor fallback)
 * and draw a weapon from that rarity's pool; gladiator caches draw from a separate
 * player-versus-player pool whose rarity comes from config. Pool ids are looked up as registered
 * items, and when none resolve, a renamed vanilla placeholder is given instead. The resulting
 * rarity then drives the particle burst colour, the sound and the placeholder's name colour.
 */
package com.lantafen.items;

import cpw.mods.fml.common.registry.GameRegistry;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class WeaponCacheItem extends Item
{
    /**
     * Rarity values 0 to 4 double as indices into the weight arrays; GLADIATOR marks a cache type
     * and has no weight slot.
     */
    public static final int COMMON = 0;
    public static final int UNCOMMON = 1;
    public static final int RARE = 2;
    public static final int EPIC = 3;
    public static final int LEGENDARY = 4;
    public static final int GLADIATOR = 5;

    /**
     * Passed to func_77655_b, prefixed with "lantafen:" for func_111206_d, and used as the key for
     * config weights.
     */
    private final String id;
    private final String name;
    private final int type;
    private final int[] fallbackWeights;

    public WeaponCacheItem(String id, String name, int type, int[] fallbackWeights)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.fallbackWeights = fallbackWeights;

        this.func_77655_b(id);
        this.func_111206_d("lantafen:" + id);
        this.func_77625_d(64);
    }

    @Override
    public String func_77653_i(ItemStack stack)
    {
        return nameColor() + name;
    }

    private String nameColor()
    {
        // COMMON and UNCOMMON caches get no colour prefix here, unlike rarityColor, which gives
        // them §f and §a.
        switch (type)
        {
            case RARE: return "§9";
            case EPIC: return "§d";
            case LEGENDARY: return "§6";
            case GLADIATOR: return "§b";
            default: return "";
        }
    }

    @Override @SuppressWarnings("unchecked")
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean adv)
    {
        list.add("§eWhat could be inside?");

        // Gladiator caches have no weight table, so their tooltip stops after one descriptive
        // line.
        if (type == GLADIATOR)
        {
            list.add("§7Receive a random player versus player weapon.");
            return;
        }

        int[] w = getWeights();

        // Weights are printed as given with a % sign, while rollRarity divides by their total, so
        // they read as true chances only when the five sum to 100.
        list.add(line(COMMON, w[COMMON], "common"));
        list.add(line(UNCOMMON, w[UNCOMMON], "uncommon"));
        list.add(line(RARE, w[RARE], "rare"));
        list.add(line(EPIC, w[EPIC], "epic"));
        list.add(line(LEGENDARY, w[LEGENDARY], "legendary"));
    }

    private int[] getWeights()
    {
        int[] cfg = LantaFenCacheConfig.weights(id);
        // Config weights win only when present with at least five entries; shorter or missing
        // arrays fall back to the constructor's table.
        return cfg != null && cfg.length >= 5 ? cfg : fallbackWeights;
    }

    private static String line(int rarity, int percent, String label)
    {
        return "§7Chance to contain a "
                + rarityColor(rarity)
                + label
                + "§7: "
                + percent
                + "%";
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player)
    {
        // When field_72995_K is set the stack comes back untouched, so rolling, effects and
        // rewards happen only when it is false.
        if (world.field_72995_K) return stack;

        // A fresh Random stands in when the world has none.
        Random random = world.field_73012_v != null ? world.field_73012_v : new Random();
        int rolledRarity;
        ItemStack prize;

        if (type == GLADIATOR)
        {
            Pick pick = pickPvpPrize(random);
            rolledRarity = pick.rarity;
            prize = pick.stack;
        }
        else
        {
            int[] weights = getWeights();
            rolledRarity = rollRarity(random, weights);
            prize = pickPrize(random, rolledRarity);
        }

        // Called with the cache stack and the prize before the prize is added, dropped or
        // returned.
        AWCacheEnchantCopy.copyEnchantments(stack, prize);

        burst(world, player, rolledRarity, random);
        playOpenSound(world, player, rolledRarity);

        // With several caches held, one is consumed and the prize goes to the inventory, or is
        // dropped at the player when there is no inventory or func_70441_a returns false; 3 caches
        // leave 2. With one cache, the prize itself is returned in place of the held stack.
        if (stack.field_77994_a > 1)
        {
            stack.field_77994_a--;

            if (player.field_71071_by == null || !player.field_71071_by.func_70441_a(prize))
            {
                player.func_71019_a(prize, false);
            }

            return stack;
        }

        return prize;
    }

    /**
     * Lets pickPvpPrize return the weapon together with its configured rarity, which the caller
     * needs for effects.
     */
    private static class Pick
    {
        ItemStack stack;
        int rarity;

        Pick(ItemStack stack, int rarity)
        {
            this.stack = stack;
            this.rarity = rarity;
        }
    }

    private static Pick pickPvpPrize(Random random)
    {
        List pool = LantaFenRarityConfig.pvpPool();

        if (pool != null && pool.size() > 0)
        {
            // A random start with wrap-around tries each entry once: size 4 with start 2 tries
            // indices 2, 3, 0, 1. Ids not registered under "lantafen" are skipped.
            int start = random.nextInt(pool.size());

            for (int i = 0; i < pool.size(); i++)
            {
                String prizeId = (String) pool.get((start + i) % pool.size());
                Item item = findAwesomeWeapon(prizeId);

                if (item != null)
                {
                    return new Pick(
                            new ItemStack(item, 1),
                            LantaFenRarityConfig.rarityForId(prizeId)
                    );
                }
            }
        }

        // No pool entry resolved, so a random rarity from 0 to 4 picks the placeholder; GLADIATOR
        // is never rolled here.
        int rarity = random.nextInt(5);
        return new Pick(placeholder(rarity), rarity);
    }

    private static ItemStack pickPrize(Random random, int rarity)
    {
        // Same wrap-around scan as pickPvpPrize over the rolled rarity's pool; the placeholder
        // keeps the rolled rarity.
        List pool = LantaFenRarityConfig.pool(rarity);

        if (pool != null && pool.size() > 0)
        {
            int start = random.nextInt(pool.size());

            for (int i = 0; i < pool.size(); i++)
            {
                String prizeId = (String) pool.get((start + i) % pool.size());
                Item item = findAwesomeWeapon(prizeId);

                if (item != null)
                {
                    return new ItemStack(item, 1);
                }
            }
        }

        return placeholder(rarity);
    }

    private static int rollRarity(Random random, int[] weights)
    {
        int total = 0;

        // Only the first five weights count, and zero or negative ones are left out of both the
        // total and the scan, so they can never be rolled.
        for (int i = 0; i < 5; i++)
        {
            if (weights != null && i < weights.length && weights[i] > 0)
            {
                total += weights[i];
            }
        }

        // All weights missing or non-positive gives COMMON without drawing a random number.
        if (total <= 0) return COMMON;

        // Example: {50, 30, 15, 4, 1} totals 100; a roll of 82 passes the running sums 50 and 80
        // and stops at 95, giving RARE.
        int roll = random.nextInt(total);
        int sum = 0;

        for (int rarity = 0; rarity < 5; rarity++)
        {
            int weight = weights != null && rarity < weights.length ? weights[rarity] : 0;

            if (weight <= 0) continue;

            sum += weight;

            if (roll < sum) return rarity;
        }

        return COMMON;
    }

    private static ItemStack placeholder(int rarity)
    {
        Item item;
        String label;

        // GLADIATOR and any out-of-range rarity fall to the stick branch.
        switch (rarity)
        {
            case UNCOMMON:
                item = findVanilla("emerald");
                label = "Uncommon Placeholder";
                break;
            case RARE:
                item = findVanilla("diamond");
                label = "Rare Placeholder";
                break;
            case EPIC:
                item = findVanilla("obsidian");
                label = "Epic Placeholder";
                break;
            case LEGENDARY:
                item = findVanilla("blaze_rod");
                label = "Legendary Placeholder";
                break;
            default:
                item = findVanilla("stick");
                label = "Common Placeholder";
                break;
        }

        // Falls back to a stick when the rarity's vanilla item is not registered.
        if (item == null) item = findVanilla("stick");

        ItemStack stack = new ItemStack(item, 1);
        // The label with the rarity's colour prefix is passed to func_151001_c.
        stack.func_151001_c(rarityColor(rarity) + label);
        return stack;
    }

    private static Item findVanilla(String itemId)
    {
        return GameRegistry.findItem("minecraft", itemId);
    }

    private static Item findAwesomeWeapon(String itemId)
    {
        return GameRegistry.findItem("lantafen", itemId);
    }

    /**
     * §f covers COMMON, GLADIATOR and any other value, so callers may pass unchecked rarities.
     */
    public static String rarityColor(int rarity)
    {
        switch (rarity)
        {
            case UNCOMMON: return "§a";
            case RARE: return "§9";
            case EPIC: return "§d";
            case LEGENDARY: return "§6";
            default: return "§f";
        }
    }

    private static void playOpenSound(World world, EntityPlayer player, int rarity)
    {
        // Each rarity maps to its own sound name and two float values; unknown rarities use the
        // COMMON sound.
        switch (rarity)
        {
            case UNCOMMON:
                world.func_72956_a(player, "random.levelup", 0.80F, 1.25F);
                break;
            case RARE:
                world.func_72956_a(player, "fireworks.launch", 0.70F, 1.35F);
                break;
            case EPIC:
                world.func_72956_a(player, "random.explode", 0.90F, 1.00F);
                break;
            case LEGENDARY:
                world.func_72956_a(player, "ambient.weather.thunder", 1.00F, 1.00F);
                break;
            default:
                world.func_72956_a(player, "random.orb", 0.80F, 1.25F);
                break;
        }
    }

    private static void burst(World world, EntityPlayer player, int rarity, Random random)
    {
        double[] color = color(rarity);

        // Each particle sits on a ring offset from field_70165_t, field_70163_u and field_70161_v:
        // angle 0 to 2π, horizontal radius 0.35 to 1.2 and height 0.25 to 1.65 above, all drawn
        // uniformly.
        for (int i = 0; i < 55; i++)
        {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 0.35D + random.nextDouble() * 0.85D;
            double x = player.field_70165_t + Math.cos(angle) * radius;
            double y = player.field_70163_u + 0.25D + random.nextDouble() * 1.40D;
            double z = player.field_70161_v + Math.sin(angle) * radius;

            spawnDust(
                    world,
                    x,
                    y,
                    z,
                    color[0],
                    color[1],
                    color[2]
            );
        }
    }

    private static double[] color(int rarity)
    {
        // Components run from 0 to 1 and are handed to spawnDust as red, green and blue.
        switch (rarity)
        {
            case UNCOMMON: return new double[] { 0.20D, 1.00D, 0.20D };
            case RARE: return new double[] { 0.25D, 0.55D, 1.00D };
            case EPIC: return new double[] { 0.85D, 0.20D, 1.00D };
            case LEGENDARY: return new double[] { 1.00D, 0.75D, 0.05D };
            default: return new double[] { 0.85D, 0.85D, 0.85D };
        }
    }

    // The particle method only exists on the server world subclass, so it is looked up on the runtime class.
    private static void spawnDust(
            World world,
            double x,
            double y,
            double z,
            double red,
            double green,
            double blue
    )
    {
        // Any failure, including a world class lacking the method, is swallowed, so opening still
        // finishes without particles. Arguments passed are "reddust", the position, int 0, the
        // three colour values and 1.0.
        try
        {
            world.getClass()
                    .getMethod(
                            "func_147487_a",
                            new Class[] {
                                    String.class,
                                    Double.TYPE,
                                    Double.TYPE,
                                    Double.TYPE,
                                    Integer.TYPE,
                                    Double.TYPE,
                                    Double.TYPE,
                                    Double.TYPE,
                                    Double.TYPE
                            }
                    )
                    .invoke(
                            world,
                            new Object[] {
                                    "reddust",
                                    x,
                                    y,
                                    z,
                                    Integer.valueOf(0),
                                    red,
                                    green,
                                    blue,
                                    Double.valueOf(1.0D)
                            }
                    );
        }
        catch (Throwable ignored)
        {
        }
    }
}
