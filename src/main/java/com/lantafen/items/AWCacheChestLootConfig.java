/*
 * Reads the Chest_Loot section of AwesomeWeaposCaches.cfg into two enchant toggles and five
 * per-cache enable and weight entries, then registers each enabled cache item into nine Forge
 * chest-gen tables. preload parses the file at most once and is called lazily by the toggle
 * getters and by registerChestLoot, so every value keeps its field default when the file or a key
 * is absent. registerChestLoot runs once: it appends the values in effect back to the file, then
 * adds one weighted loot entry per enabled cache to every table.
 */
package com.lantafen.items;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import net.minecraft.item.Item;
import net.minecraftforge.common.ChestGenHooks;

/** Worldgen chest loot registration and generated cache enchant toggles for the weapon caches. */
public final class AWCacheChestLootConfig
{
    /**
     * AWCacheDropConfig reads and rewrites a file with this same name in the same config
     * directory; this class only reads it and appends to it.
     */
    private static final String FILE_NAME = "AwesomeWeaposCaches.cfg";
    private static final String SECTION = "Chest_Loot";
    /**
     * Set to true before the file is read, so later calls never read it again, even if it changes
     * on disk.
     */
    private static boolean parsed = false;
    /**
     * Set before registration work starts, so a second call returns at once even if the first one
     * threw partway.
     */
    private static boolean registered = false;

    /**
     * Stored as ints read from the file; any non-zero value counts as enabled, so 2 behaves like
     * 1.
     */
    private static int dropAsEnchanted = 1;
    private static int lootchestAsEnchanted = 1;

    /**
     * Forge ChestGenHooks category names; every enabled cache gets its own content entry in each
     * of these nine tables.
     */
    private static final String[] TABLES = new String[]
    {
        "dungeonChest", "mineshaftCorridor", "pyramidDesertyChest", "pyramidJungleChest",
        "pyramidJungleDispenser", "strongholdCorridor", "strongholdLibrary", "strongholdCrossing",
        "villageBlacksmith"
    };

    /**
     * These defaults apply when the file or a key is missing: every cache enabled, with weights 8,
     * 4, 2, 1 and 2. Weights are relative to the other entries in a table, so per pick the common
     * satchel is eight times as likely as the legendary cache.
     */
    private static Entry common = new Entry("Common_Satchel", 1, 8);
    private static Entry rare = new Entry("Rare_Cache", 1, 4);
    private static Entry epic = new Entry("Epic_Cache", 1, 2);
    private static Entry legendary = new Entry("Legendary_Cache", 1, 1);
    private static Entry gladiator = new Entry("Gladiator_Cache", 1, 2);

    private AWCacheChestLootConfig()
    {
    }

    /**
     * Synchronized with registerChestLoot so the parse happens once even across threads; a missing
     * file leaves every field at its default.
     */
    public static synchronized void preload()
    {
        if (parsed)
        {
            return;
        }

        parsed = true;

        File file = new File(LantaFenRarityConfig.configDir(), FILE_NAME);
        if (file.exists())
        {
            parse(file);
        }
    }

    /**
     * Loads on first use; any stored value other than 0 returns true.
     */
    public static boolean dropAsEnchanted()
    {
        preload();
        return dropAsEnchanted != 0;
    }

    public static boolean lootchestAsEnchanted()
    {
        preload();
        return lootchestAsEnchanted != 0;
    }

    /**
     * preload runs before appendSection so that the appended lines carry the values read from the
     * file rather than the defaults.
     */
    public static synchronized void registerChestLoot()
    {
        if (registered)
        {
            return;
        }

        registered = true;
        preload();
        // Appends a new [Chest_Loot] block on each run; because the parser lets the last
        // occurrence of a key win, the newest block decides the values on the next read.
        appendSection();

        add(common, AwesomeItemsBootstrap.commonWeaponSatchel);
        add(rare, AwesomeItemsBootstrap.rareWeaponCache);
        add(epic, AwesomeItemsBootstrap.epicWeaponCache);
        add(legendary, AwesomeItemsBootstrap.legendaryWeaponCache);
        add(gladiator, AwesomeItemsBootstrap.gladiatorCacheOfWar);
    }

    /**
     * Skips a cache whose entry is disabled, whose weight is zero or less, or whose item is null;
     * otherwise a fresh AWRandomEnchantChestContent with the entry's weight goes into each table,
     * nine additions per cache.
     */
    private static void add(Entry entry, Item item)
    {
        if (entry == null || entry.enable == 0 || entry.weight <= 0 || item == null)
        {
            return;
        }

        for (int i = 0; i < TABLES.length; i++)
        {
            ChestGenHooks.addItem(TABLES[i], new AWRandomEnchantChestContent(item, entry.weight));
        }
    }

    /**
     * Maps a config key to its cache entry by lower-cased prefix, so Rare_Cache_Chest_Loot_Weight
     * resolves to rare and parse then reads the suffix. Gladiator keys accept both gladiator_cache
     * and gladiators_cache; null or unmatched keys give null.
     */
    private static Entry entry(String key)
    {
        if (key == null)
        {
            return null;
        }

        String k = key.toLowerCase(Locale.ENGLISH);
        if (k.startsWith("common_satchel"))
        {
            return common;
        }

        if (k.startsWith("rare_cache"))
        {
            return rare;
        }

        if (k.startsWith("epic_cache"))
        {
            return epic;
        }

        if (k.startsWith("legendary_cache"))
        {
            return legendary;
        }

        if (k.startsWith("gladiator_cache") || k.startsWith("gladiators_cache"))
        {
            return gladiator;
        }

        return null;
    }

    /**
     * Reads line by line and tracks the current [section] header; only lines under a header equal
     * to Chest_Loot, ignoring case, are used. A key is split at the first '=', or at the first ':'
     * when the line has no '='. When a key appears more than once, the last one read wins, and an
     * exception stops reading but keeps the values already applied.
     */
    private static void parse(File file)
    {
        BufferedReader reader = null;
        String section = "";
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String raw;
            while ((raw = reader.readLine()) != null)
            {
                String line = raw.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }

                if (line.startsWith("[") && line.endsWith("]"))
                {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }

                if (!SECTION.equalsIgnoreCase(section))
                {
                    continue;
                }

                int eq = line.indexOf('=');
                if (eq < 0)
                {
                    eq = line.indexOf(':');
                }

                if (eq < 0)
                {
                    continue;
                }

                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                String lower = key.toLowerCase(Locale.ENGLISH);
                // The two toggles are matched exactly before the entry lookup, since they carry no
                // cache prefix.
                if (lower.equals("drop_as_enchanted"))
                {
                    dropAsEnchanted = parseInt(value, dropAsEnchanted);
                    continue;
                }

                if (lower.equals("lootchest_as_enchanted") || lower.equals("loot_chest_as_enchanted"))
                {
                    lootchestAsEnchanted = parseInt(value, lootchestAsEnchanted);
                    continue;
                }

                Entry e = entry(key);
                if (e == null)
                {
                    continue;
                }

                // The suffix picks the field: Common_Satchel_Chest_Loot_Enable=0 turns that cache
                // off, and Common_Satchel_Chest_Loot_Weight=12 changes its weight. A key with a
                // cache prefix but neither suffix is ignored.
                if (lower.endsWith("enable") || lower.endsWith("enabled") || lower.endsWith("spawn"))
                {
                    e.enable = parseInt(value, e.enable);
                }
                else if (lower.endsWith("weight"))
                {
                    e.weight = parseInt(value, e.weight);
                }
            }
        }
        catch (Throwable ignored)
        {
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Opens the file in append mode, creating it if it is absent, and writes the current toggles
     * and entries under a fresh [Chest_Loot] header. Errors are swallowed, so registration goes
     * ahead even if nothing was written.
     */
    private static void appendSection()
    {
        File file = new File(LantaFenRarityConfig.configDir(), FILE_NAME);
        PrintWriter out = null;
        try
        {
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            out.println();
            out.println("# Awesome Weapons worldgen chest loot. Uses Forge chest weights, not percentages.");
            out.println("# Added to LootBags-style tables: dungeonChest, mineshaftCorridor, pyramidDesertyChest, pyramidJungleChest, pyramidJungleDispenser, strongholdCorridor, strongholdLibrary, strongholdCrossing, villageBlacksmith.");
            out.println("[Chest_Loot]");
            out.println("# Generated cache enchant toggles. 1 = enabled, 0 = disabled.");
            out.println("# Drop_As_Enchanted affects mob/player cache drops. Lootchest_As_Enchanted affects worldgen chest cache loot.");
            out.println("Drop_As_Enchanted=" + dropAsEnchanted);
            out.println("Lootchest_As_Enchanted=" + lootchestAsEnchanted);
            write(out, common);
            write(out, rare);
            write(out, epic);
            write(out, legendary);
            write(out, gladiator);
        }
        catch (Throwable ignored)
        {
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Writes keys that parse maps back: the name prefix resolves through entry, and the _Enable
     * and _Weight suffixes select the field.
     */
    private static void write(PrintWriter out, Entry entry)
    {
        out.println(entry.name + "_Chest_Loot_Enable=" + entry.enable);
        out.println(entry.name + "_Chest_Loot_Weight=" + entry.weight);
    }

    /**
     * A null, blank, decimal or non-numeric value returns the fallback. Callers pass the current
     * value as the fallback, so a bad line changes nothing; for example, 2.5 keeps the old weight.
     */
    private static int parseInt(String value, int fallback)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (Throwable ignored)
        {
            return fallback;
        }
    }

    /**
     * Mutable per-cache settings: name is the key prefix written to the file, enable is 0 for off,
     * and weight is the Forge chest weight.
     */
    private static final class Entry
    {
        final String name;
        int enable;
        int weight;

        Entry(String name, int enable, int weight)
        {
            this.name = name;
            this.enable = enable;
            this.weight = weight;
        }
    }
}
