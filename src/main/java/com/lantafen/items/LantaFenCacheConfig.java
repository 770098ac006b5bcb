/*
 * Keeps a table of drop weights per cache name, each an int array of five slots indexed Common to
 * Legendary, and loads it once per run on first use. load first fills the built-in defaults, then
 * either writes them to a new file or overlays values parsed from an existing one, section by
 * section. weights triggers that load and hands out a copy of one row. The map and the loaded flag
 * are static state shared by all callers.
 */
package com.lantafen.items;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public final class LantaFenCacheConfig {
    /**
     * Set before any file work, so a failed read is not retried and the defaults stay in effect.
     */
    private static boolean loaded;
    /**
     * Maps a section name to weights at the indexes given by rarityIndex.
     */
    private static final Map<String, int[]> weights = new HashMap<String, int[]>();

    private LantaFenCacheConfig() {
    }

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        defaults();
        // Shares its directory with the rarity config via LantaFenRarityConfig.configDir.
        File file = new File(LantaFenRarityConfig.configDir(), "AwesomeWeaposCaches.cfg");
        if (!file.exists()) {
            // A missing file is created from the defaults, and nothing is parsed in that case.
            write(file);
            return;
        }
        // Any exception stops parsing; values read before it stay over the defaults, and later
        // lines are ignored.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // Keys that appear before any [section] header are stored under the empty section
            // name.
            String current = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                // '=' is tried first, then ':'; "Rare:20" has no '=' and so splits at ':' into key
                // "Rare" and value "20".
                int split = line.indexOf('=');
                if (split < 0) {
                    split = line.indexOf(':');
                }
                if (split < 0) {
                    continue;
                }
                String key = line.substring(0, split).trim();
                String value = line.substring(split + 1).trim();
                // Unknown keys are skipped; matching is by case-insensitive prefix, so "Commons"
                // also maps to index 0.
                int rarity = rarityIndex(key);
                if (rarity < 0) {
                    continue;
                }
                int percent = 0;
                try {
                    // '%' signs are stripped, so "15%" reads as 15; text that fails to parse
                    // counts as 0.
                    percent = Integer.parseInt(value.replace("%", "").trim());
                } catch (Throwable e) {
                    percent = 0;
                }
                int[] sec = weights.get(current);
                // A section not among the defaults starts as all zeros, so any rarity it leaves
                // out weighs 0.
                if (sec == null) {
                    sec = new int[5];
                    weights.put(current, sec);
                }
                // Negative values are clamped to 0.
                sec[rarity] = Math.max(0, percent);
            }
            reader.close();
        } catch (Throwable e) {
        }
    }

    private static void defaults() {
        weights.put("CommonWeaponSatchel", new int[]{60, 30, 6, 3, 1});
        weights.put("RareWeaponCache", new int[]{0, 20, 60, 15, 5});
        weights.put("EpicWeaponCache", new int[]{0, 0, 0, 75, 25});
        weights.put("LegendaryWeaponCache", new int[]{0, 0, 0, 0, 100});
        weights.put("GladiatorsCacheOfWar", new int[]{0, 0, 0, 0, 0});
    }

    private static void write(File file) {
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.println("# Awesome Weapons cache/satchel drop weights. Values are weights, not required to total 100.");
            writeSec(writer, "CommonWeaponSatchel");
            writeSec(writer, "RareWeaponCache");
            writeSec(writer, "EpicWeaponCache");
            writeSec(writer, "LegendaryWeaponCache");
            writeSec(writer, "GladiatorsCacheOfWar");
            writer.close();
        } catch (Throwable e) {
        }
    }

    private static void writeSec(PrintWriter writer, String name) {
        // Called only for the five names defaults() puts in the map, and write runs after
        // defaults(), so the lookup finds a row.
        int[] s = weights.get(name);
        writer.println();
        writer.println("[" + name + "]");
        writer.println("Common:" + s[0]);
        writer.println("Uncommon:" + s[1]);
        writer.println("Rare:" + s[2]);
        writer.println("Epic:" + s[3]);
        writer.println("Legendary:" + s[4]);
    }

    private static int rarityIndex(String value) {
        if (value == null) {
            return -1;
        }
        // Case-insensitive prefix tests; "uncommon" does not start with "common", so the order of
        // the two checks cannot misclassify it.
        String s = value.trim().toLowerCase();
        if (s.startsWith("common")) {
            return 0;
        }
        if (s.startsWith("uncommon")) {
            return 1;
        }
        if (s.startsWith("rare")) {
            return 2;
        }
        if (s.startsWith("epic")) {
            return 3;
        }
        if (s.startsWith("legendary")) {
            return 4;
        }
        return -1;
    }

    public static int[] weights(String name) {
        load();
        int[] w = weights.get(name);
        // An unknown cache name gets five zero weights rather than null.
        if (w == null) {
            w = new int[5];
        }
        // Returns a fresh array, so callers can't change the shared table.
        return new int[]{w[0], w[1], w[2], w[3], w[4]};
    }
}
