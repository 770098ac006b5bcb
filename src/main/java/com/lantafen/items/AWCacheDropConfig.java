/*
 * Holds the drop rules for weapon caches and essence drops: five-slot rarity weights per cache,
 * HP-based drop rules per section, and the gladiator cache's drop rate from players. load fills in
 * defaults, overlays the values parsed from AwesomeWeaposCaches.cfg, then rewrites the file in
 * canonical form, and it does this once per process. rollPlayer, rollSingle and rollRepeat each
 * call load first, then use the shared Random to turn an HP value into a yes-or-no drop or a drop
 * count.
 */
package com.lantafen.items;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * LantaFenCaches config for the regular cache rarity system.
 *
 * Gun-bag enchant toggles and all Forge chest-loot weight/enable settings also live in
 * AwesomeWeaposCaches.cfg.
 */
public final class AWCacheDropConfig
{
    /**
     * Set before the defaults and the parse, so later calls reuse the first result even if the
     * file changes.
     */
    private static boolean loaded = false;

    private static final Random RAND = new Random();
    private static final String FILE_NAME = "AwesomeWeaposCaches.cfg";
    /**
     * Sets the order in which sections are written; only these five get rarity weight lines.
     */
    private static final String[] CACHE_SECTIONS = new String[]
    {
        "CommonWeaponSatchel", "RareWeaponCache", "EpicWeaponCache", "LegendaryWeaponCache", "GladiatorsCacheOfWar"
    };

    private static final String[] ESSENCE_SECTIONS = new String[]
    {
        "WakeningEssenceDrop", "FocusingEssenceDrop"
    };

    /**
     * Index order matches the weight arrays, slot 0 Common through slot 4 Legendary; these are
     * also the accepted weight keys, ignoring case.
     */
    private static final String[] RARITIES = new String[]
    {
        "Common", "Uncommon", "Rare", "Epic", "Legendary"
    };

    /**
     * Keyed by section name exactly as written in headers, so lookups are case-sensitive;
     * insertion order is kept.
     */
    private static final Map<String, int[]> weights = new LinkedHashMap<String, int[]>();
    private static final Map<String, Rule> rules = new LinkedHashMap<String, Rule>();
    /**
     * A percent chance, clamped to 0-100 when rolled.
     */
    private static double gladiatorPlayerRate = 100.0D;

    private AWCacheDropConfig()
    {
    }

    /**
     * Order matters: defaults come first so that unset keys keep a value, parse overlays the file,
     * and write then replaces the file with every known setting. The write truncates the file, so
     * lines outside these sections, such as the Chest_Loot block that AWCacheChestLootConfig
     * appends, are not kept.
     */
    public static synchronized void load()
    {
        if (loaded)
        {
            return;
        }

        loaded = true;
        defaults();
        File file = new File(LantaFenRarityConfig.configDir(), FILE_NAME);
        if (file.exists())
        {
            parse(file);
        }
        write(file);
    }

    /**
     * nextDouble is below 1, so the product stays under 100: a rate of 100 always returns true,
     * and a rate of 0 or less never does; 25 gives a one-in-four chance.
     */
    public static boolean rollPlayer()
    {
        load();
        return RAND.nextDouble() * 100.0D < clamp(gladiatorPlayerRate, 0.0D, 100.0D);
    }

    /**
     * Returns true for exactly one satchel roll when eligible. It never guarantees two bags.
     */
    public static boolean rollSingle(String section, float hp)
    {
        load();
        Rule r = rules.get(section);
        // Sections without a rule, such as GladiatorsCacheOfWar or an unknown name, never drop;
        // neither do disabled rules or HP below Min_HP_Drop.
        if (r == null || !r.valid || hp < r.minHp)
        {
            return false;
        }

        // The drop is certain only strictly above the threshold; at exactly the threshold the code
        // still rolls. With the satchel defaults, HP 121 always drops, while HP 120 rolls 5 + 100
        // x 0.45 = 50 percent.
        if (hp > r.guaranteeThreshold)
        {
            return true;
        }

        // The chance grows linearly from minRate at minHp; for the satchel, HP 40 gives 5 + 20 x
        // 0.45 = 14 percent.
        double chance = r.minRate + Math.max(0.0D, hp - r.minHp) * r.increment;
        return RAND.nextDouble() * 100.0D < clamp(chance, 0.0D, 100.0D);
    }

    /**
     * Returns the repeat count: one per full guarantee threshold of HP, plus a chance roll
     * for the remaining HP.
     */
    public static int rollRepeat(String section, float hp)
    {
        load();
        Rule r = rules.get(section);
        // A threshold of zero or less returns 0 at once; without this check the subtraction loop
        // below would never end.
        if (r == null || !r.valid || hp < r.minHp || r.guaranteeThreshold <= 0.0D)
        {
            return 0;
        }

        int guaranteed = 0;
        double remaining = hp;
        // Unlike rollSingle, HP equal to a whole threshold counts as a guaranteed drop here. For
        // the satchel at HP 300, two guarantees leave 60, which is at least minHp 20, so a 5 + 40
        // x 0.45 = 23 percent roll may add a third.
        while (remaining >= r.guaranteeThreshold)
        {
            guaranteed++;
            remaining -= r.guaranteeThreshold;
        }

        if (remaining >= r.minHp)
        {
            double chance = r.minRate + Math.max(0.0D, remaining - r.minHp) * r.increment;
            if (RAND.nextDouble() * 100.0D < clamp(chance, 0.0D, 100.0D))
            {
                guaranteed++;
            }
        }

        return guaranteed;
    }

    /**
     * Clears both maps so the defaults form a fresh baseline. GladiatorsCacheOfWar gets all-zero
     * weights and no rule, and the two essence sections get rules but no weights.
     */
    private static void defaults()
    {
        weights.clear();
        rules.clear();

        weights.put("CommonWeaponSatchel", new int[]{60, 30, 6, 3, 1});
        weights.put("RareWeaponCache", new int[]{0, 20, 60, 15, 5});
        weights.put("EpicWeaponCache", new int[]{0, 0, 0, 75, 25});
        weights.put("LegendaryWeaponCache", new int[]{0, 0, 0, 0, 100});
        weights.put("GladiatorsCacheOfWar", new int[]{0, 0, 0, 0, 0});

        // Rule arguments are, in order: valid, Min_HP_Drop, Min_Drop_Rate in percent,
        // Bonus_HP_Increment in percent per HP above the minimum, and Guarantee_Threshold in HP.
        rules.put("CommonWeaponSatchel", new Rule(true, 20.0D, 5.0D, 0.45D, 120.0D));
        rules.put("RareWeaponCache", new Rule(true, 50.0D, 5.0D, 0.25D, 230.0D));
        rules.put("EpicWeaponCache", new Rule(true, 100.0D, 1.0D, 0.125D, 480.0D));
        rules.put("LegendaryWeaponCache", new Rule(true, 100.0D, 0.5D, 0.0356D, 1480.0D));
        rules.put("WakeningEssenceDrop", new Rule(true, 100.0D, 5.0D, 0.2261D, 300.0D));
        rules.put("FocusingEssenceDrop", new Rule(true, 50.0D, 5.0D, 0.4545D, 150.0D));
        gladiatorPlayerRate = 100.0D;
    }

    /**
     * Unlike the chest-loot parser, this reads lines in every section and needs section names to
     * match in case. Percent signs are stripped from values, so Min_Drop_Rate=5% reads as 5. An
     * exception stops reading but keeps the values already applied.
     */
    private static void parse(File file)
    {
        BufferedReader r = null;
        String section = "";

        try
        {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String raw;
            while ((raw = r.readLine()) != null)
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
                String value = line.substring(eq + 1).trim().replace("%", "");

                int ri = rarityIndex(key);
                // Rarity keys are checked before rule keys, in any section. A section without an
                // array gets a new zeroed one, which is written back only if it is one of
                // CACHE_SECTIONS. Values are rounded and floored at zero, so 2.6 becomes 3 and -4
                // becomes 0.
                if (ri >= 0)
                {
                    int[] w = weights.get(section);
                    if (w == null)
                    {
                        w = new int[5];
                        weights.put(section, w);
                    }
                    w[ri] = Math.max(0, (int)Math.round(parseDouble(value, w[ri])));
                    continue;
                }

                // The player rate is read only under the GladiatorsCacheOfWar header; that section
                // has no Rule, so this check has to come before the rule lookup.
                if ("GladiatorsCacheOfWar".equals(section) && key.equalsIgnoreCase("Drop_Rate_From_Player"))
                {
                    gladiatorPlayerRate = parseDouble(value, gladiatorPlayerRate);
                    continue;
                }

                Rule rule = rules.get(section);

                if (rule == null)
                {
                    continue;
                }

                // Any number other than 0 enables the rule; a non-number keeps the current state.
                if (key.equalsIgnoreCase("Valid_Drop"))
                {
                    rule.valid = parseDouble(value, rule.valid ? 1.0D : 0.0D) != 0.0D;
                }
                else if (key.equalsIgnoreCase("Min_HP_Drop"))
                {
                    rule.minHp = parseDouble(value, rule.minHp);
                }
                else if (key.equalsIgnoreCase("Min_Drop_Rate"))
                {
                    rule.minRate = parseDouble(value, rule.minRate);
                }
                else if (key.equalsIgnoreCase("Bonus_HP_Increment"))
                {
                    rule.increment = parseDouble(value, rule.increment);
                }
                else if (key.equalsIgnoreCase("Guarantee_Threshold") || key.equalsIgnoreCase("Garantee_Threshold"))
                {
                    // Also accepts the key spelled Garantee_Threshold.
                    rule.guaranteeThreshold = parseDouble(value, rule.guaranteeThreshold);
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
                if (r != null)
                {
                    r.close();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Opens the file without append, so it is replaced by the header comment, the five cache
     * sections and the two essence sections, each holding the current values.
     */
    private static void write(File file)
    {
        PrintWriter w = null;
        try
        {
            w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            w.println("# Awesome Weapons cache/satchel drop weights. Values are weights, not required to total 100.");

            for (int i = 0; i < CACHE_SECTIONS.length; i++)
            {
                writeCacheSection(w, CACHE_SECTIONS[i]);
            }

            for (int i = 0; i < ESSENCE_SECTIONS.length; i++)
            {
                writeEssenceSection(w, ESSENCE_SECTIONS[i]);
            }
        }
        catch (Throwable ignored)
        {
        }
        finally
        {
            try
            {
                if (w != null)
                {
                    w.close();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    /**
     * Weights are written with ':' and rule values with '='; parse accepts both separators. A
     * missing weight array writes five zeros.
     */
    private static void writeCacheSection(PrintWriter w, String section)
    {
        int[] ww = weights.get(section);
        if (ww == null)
        {
            ww = new int[5];
        }

        w.println();
        w.println("[" + section + "]");
        for (int i = 0; i < 5; i++)
        {
            w.println(RARITIES[i] + ":" + ww[i]);
        }

        // The gladiator section has no Rule, so its player rate is written in place of the rule
        // lines.
        if ("GladiatorsCacheOfWar".equals(section))
        {
            w.println("Drop_Rate_From_Player=" + fmt(gladiatorPlayerRate));
        }
        else
        {
            Rule r = rules.get(section);
            writeRule(w, r);
        }
    }

    private static void writeEssenceSection(PrintWriter w, String section)
    {
        Rule r = rules.get(section);
        w.println();
        w.println("[" + section + "]");
        writeRule(w, r);
    }

    /**
     * A null rule writes nothing, leaving only the section header.
     */
    private static void writeRule(PrintWriter w, Rule r)
    {
        if (r == null)
        {
            return;
        }

        w.println("Valid_Drop=" + (r.valid ? 1 : 0));
        w.println("Min_HP_Drop=" + fmt(r.minHp));
        w.println("Min_Drop_Rate=" + fmt(r.minRate));
        w.println("Bonus_HP_Increment=" + fmt(r.increment));
        w.println("Guarantee_Threshold=" + fmt(r.guaranteeThreshold));
    }

    private static int rarityIndex(String key)
    {
        for (int i = 0; i < RARITIES.length; i++)
        {
            if (RARITIES[i].equalsIgnoreCase(key))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or non-numeric text returns the fallback. Callers pass the current value as the
     * fallback, so a bad line leaves the setting unchanged.
     */
    private static double parseDouble(String value, double fallback)
    {
        try
        {
            return Double.parseDouble(value.trim());
        }
        catch (Throwable ignored)
        {
            return fallback;
        }
    }

    private static double clamp(double value, double min, double max)
    {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Whole values are printed without a decimal part, so 100.0 is written as 100 while 0.0356
     * stays 0.0356.
     */
    private static String fmt(double d)
    {
        if (Math.rint(d) == d)
        {
            return Integer.toString((int)d);
        }
        return Double.toString(d);
    }

    /**
     * Mutable; parse updates the instances held in rules in place.
     */
    private static final class Rule
    {
        boolean valid;
        double minHp;
        double minRate;
        double increment;
        double guaranteeThreshold;

        Rule(boolean valid, double minHp, double minRate, double increment, double guaranteeThreshold)
        {
            this.valid = valid;
            this.minHp = minHp;
            this.minRate = minRate;
            this.increment = increment;
            this.guaranteeThreshold = guaranteeThreshold;
        }
    }
}
