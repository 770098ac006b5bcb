/*
 * Loads weapon rarity codes, PVP flags and a display order from a text config once per run, and
 * answers lookups for rarity, color prefix, per-rarity pools and the PVP pool. Three static
 * collections hold the state: rarity maps an id to a rarity constant, order keeps ids in
 * first-seen order, and pvp holds the flagged ids. load either seeds these from DEFAULT_LINES and
 * writes a new file, or parses the existing file, appends missing default weapons and rewrites it
 * when needed. Public lookups that read the collections call load first, directly or through
 * rarityForId.
 */
package com.lantafen.items;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.item.Item;

public final class LantaFenRarityConfig {
    /**
     * Values 0 to 4 match the weight indexes of LantaFenCacheConfig. ARTIFACT and NA have no
     * weight slot there.
     */
    public static final int COMMON = 0;
    public static final int UNCOMMON = 1;
    public static final int RARE = 2;
    public static final int EPIC = 3;
    public static final int LEGENDARY = 4;
    public static final int ARTIFACT = 5;
    /**
     * NA is -1, outside the weight indexes; parseRarity returns it only for the whole word "NA".
     */
    public static final int NA = -1;

    /**
     * Set before parsing, so a failed or partial load is not retried within the run.
     */
    private static boolean loaded = false;
    /**
     * Maps an id to a rarity constant; ids missing here count as COMMON in rarityForId.
     */
    private static final LinkedHashMap<String, Integer> rarity = new LinkedHashMap<String, Integer>();
    /**
     * Ids in first-seen order; an id repeated in the file keeps its first position but takes the
     * rarity of its last line.
     */
    private static final ArrayList<String> order = new ArrayList<String>();
    /**
     * Insertion-ordered, so pvpPool lists ids in the order their flags were first added.
     */
    private static final LinkedHashSet<String> pvp = new LinkedHashSet<String>();

    // Default generated cfg layout: Common first, then Uncommon, Rare,
    // Epic, Legendary, Artifact. PVP-capable weapons are flagged individually.
    private static final String[] DEFAULT_LINES = new String[]{
        "TreeBranch:C", "CrowBar:C", "Sword:C", "Flamberge:C", "Katana:C", "SilverKatana:C", "Cutlass:C", "Glaive:C",
        "SwordOfWinter:C", "SapphireSword:C", "LightforgedTempest:C", "DragonSpear:C", "BattleAxe:C",
        "FieryBattleAxe:C", "RunicGreatAxe:C", "RunicScourgeAxe:C", "GreatSwordOfTheValajar:C",
        "Gaulteram:C", "QuelSerrar:C", "VoidReaper:C", "TwinBladeOfThePhoenix:C",
        "GiantPopsicleStick:C", "PinkPopsicle:C", "BluePopsicle:C", "PopsicleStick:C", "SupergirlygamerScythe:C",
        // Uncommon
        "SpectralSword:U", "NinjaSword:U", "FieryWarAxe:U", "NeutronHowl:U", "Crueleram:U", "Glacier:U", "EdgeOfNight:U, PVP",
        "WhalingHarpoon:U", "Justice:U, PVP", "NoxianAxe:U, PVP", "Berserker:U, PVP",
        "LunesChakram:U", "LunesChakramStainless:U", "CloudSerpentsGlaive:U", "Shadowmorne:U",
        "FieryScytheOfElune:U", "FelfireScytheOfElune:U", "VoidfireScytheOfElune:U", "FrostfireScytheOfElune:U",
        // Rare
        "BushStalker:R, PVP", "DragonCall:R, PVP", "HeartOfHeaven:R", "StaticSpear:R", "GreatStaffOfTheGuardian:R",
        "BlueLightSaber:R", "GreenLightSaber:R", "RedLightSaber:R", "PurpleLightSaber:R", "EnergyBlade:R, PVP",
        "HammerOfTheNaruu:R", "ScytheOfSummerBlaze:R", "RiversSong:R", "NythendraThePlaguedNightmare:R",
        "Taeshalach:R", "ScytheOfTheUnmaker:R",
        // Epic
        "StarryNight:E", "WindlordsDagger:E, PVP", "ShadowDagger:E, PVP", "Maellum:E, PVP", "Sulfuras:E", "Frostmourne:E",
        "BladeOfTheRuinedKing:E, PVP", "PenetratingShadow:E", "DuskAndDawn:E, PVP", "PsiBlade:E, PVP", "ShadowAssassinsReaper:E, PVP",
        // Legendary
        "RyuIchimonji:L, PVP", "WarglaivesOfAzzinoth:L, PVP", "StaffOfWinter:L, PVP", "TheAshbringer:L, PVP", "Remornia:L",
        // Artifact
        "ZeussThunder:A"
    };

    // Weapon ids of DEFAULT_LINES, without the rarity part.
    public static final String[] DEFAULT_WEAPONS = new String[DEFAULT_LINES.length];
    static {
        // Cuts at the first ':', so "EdgeOfNight:U, PVP" yields "EdgeOfNight"; a line with no ':',
        // or one starting with ':', is kept whole.
        for (int i = 0; i < DEFAULT_LINES.length; i++) {
            int split = DEFAULT_LINES[i].indexOf(':');
            DEFAULT_WEAPONS[i] = split > 0 ? DEFAULT_LINES[i].substring(0, split) : DEFAULT_LINES[i];
        }
    }

    private LantaFenRarityConfig() {
    }

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        rarity.clear();
        order.clear();
        pvp.clear();

        File file = new File(configDir(), "LantaFenRarity.cfg");
        if (!file.exists()) {
            // For a new file, fill from DEFAULT_LINES and then write it out so it can be edited.
            loadDefaultLines();
            write(file);
            return;
        }

        parseFile(file);
        // Replaces an older generated layout with the default order.
        // Users can still customize the file afterwards.
        if (isOldGeneratedLayout()) {
            // A full reset is needed because loadDefaultLines only appends ids not already in
            // order; without clearing, the old sequence would survive the rewrite.
            rarity.clear();
            order.clear();
            pvp.clear();
            loadDefaultLines();
            write(file);
        }
    }

    private static void parseFile(File file) {
        // The fallback rarity changes as "Default" lines are read, so each Default line affects
        // only entries below it.
        String defaultClause = "C";
        boolean changed = false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // ':' is tried first and '=' only as a fallback, so "Sword=R" splits at '=' while
                // "Sword:R, PVP" splits at ':'.
                int split = line.indexOf(':');
                if (split < 0) {
                    split = line.indexOf('=');
                }
                if (split < 0) {
                    continue;
                }
                String key = line.substring(0, split).trim();
                String value = line.substring(split + 1).trim();
                // "Default" matches in any case and is never stored as a weapon id.
                if (key.equalsIgnoreCase("Default")) {
                    defaultClause = value;
                    continue;
                }
                // An id reported by isRemoved is skipped and marks the file for rewrite, so it
                // drops out of the saved file.
                if (isRemoved(key)) {
                    changed = true;
                    continue;
                }
                // With "Default: C", the value "R, PVP" gives RARE with the flag, and "X" falls
                // back to COMMON.
                Parsed parsed = parseEntry(value, parseRarity(defaultClause, COMMON));
                if (!rarity.containsKey(key)) {
                    order.add(key);
                }
                rarity.put(key, parsed.rarity);
                // Setting or clearing the flag on every line means the last line for a duplicated
                // id decides its flag.
                if (parsed.pvp) {
                    pvp.add(key);
                } else {
                    pvp.remove(key);
                }
            }
            reader.close();
        } catch (Throwable t) {
            // Default entries are put over whatever was parsed before the error: custom ids read
            // so far keep their place, every default id gets its built-in rarity and flag, and the
            // file is rewritten.
            loadDefaultLines();
            write(file);
            return;
        }

        // The final Default clause is the fallback here, but each default id has its own code in
        // DEFAULT_LINES, so the fallback matters only if that code is not recognised.
        int defaultRarity = parseRarity(defaultClause, COMMON);
        for (int i = 0; i < DEFAULT_WEAPONS.length; i++) {
            String key = DEFAULT_WEAPONS[i];
            if (isRemoved(key)) {
                changed = true;
                continue;
            }
            // A default weapon missing from the file is appended to the end of order with its
            // built-in entry; for example, a file lacking ZeussThunder gains "ZeussThunder:A".
            if (!rarity.containsKey(key)) {
                Parsed parsed = parseEntry(defaultLineValue(key), defaultRarity);
                rarity.put(key, parsed.rarity);
                if (parsed.pvp) pvp.add(key);
                order.add(key);
                changed = true;
            }
        }
        // The file is written only when something was added or dropped, so an up-to-date file is
        // left as is.
        if (changed) {
            write(file);
        }
    }

    private static boolean isOldGeneratedLayout() {
        // Only a file with exactly the default number of ids can match an old layout, and that
        // size check also keeps order.get(8) in range.
        if (order.size() != DEFAULT_WEAPONS.length || order.size() <= 0) {
            return false;
        }
        // Older generated files started with WindlordsDagger, or grouped
        // rarities in a different order with WindlordsDagger as Rare.
        if ("WindlordsDagger".equals(order.get(0))) {
            return true;
        }
        // Second pattern: TreeBranch at index 8, WhalingHarpoon present and WindlordsDagger loaded
        // as Rare, whereas the current defaults put TreeBranch first and WindlordsDagger as Epic.
        if ("TreeBranch".equals(order.get(8)) && order.contains("WhalingHarpoon") && rarityForLoaded("WindlordsDagger") == RARE) {
            return true;
        }
        return false;
    }

    private static int rarityForLoaded(String key) {
        Integer value = rarity.get(key);
        // Unlike rarityForId this does not call load, because it runs during loading.
        return value == null ? COMMON : value.intValue();
    }

    private static void loadDefaultLines() {
        for (int i = 0; i < DEFAULT_LINES.length; i++) {
            String line = DEFAULT_LINES[i];
            int split = line.indexOf(':');
            // A split of 0 or less skips lines with no id before the ':'.
            if (split <= 0) {
                continue;
            }
            String key = line.substring(0, split).trim();
            if (isRemoved(key)) {
                continue;
            }
            Parsed parsed = parseEntry(line.substring(split + 1).trim(), COMMON);
            // Ids already present keep their position, though their rarity and flag are still
            // overwritten.
            if (!rarity.containsKey(key)) {
                order.add(key);
            }
            rarity.put(key, parsed.rarity);
            if (parsed.pvp) pvp.add(key); else pvp.remove(key);
        }
    }

    private static boolean isRemoved(String key) {
        // No weapon ids are currently removed.
        return false;
    }

    /**
     * Linear search of DEFAULT_LINES; an id not found there yields "C".
     */
    private static String defaultLineValue(String key) {
        for (int i = 0; i < DEFAULT_LINES.length; i++) {
            String line = DEFAULT_LINES[i];
            int split = line.indexOf(':');
            if (split <= 0) {
                continue;
            }
            if (line.substring(0, split).trim().equals(key)) {
                return line.substring(split + 1).trim();
            }
        }
        return "C";
    }

    private static int defaultRarity(String key, int fallback) {
        Parsed parsed = parseEntry(defaultLineValue(key), fallback);
        return parsed.rarity;
    }

    /**
     * The first comma-separated part is the rarity and any later part equal to "PVP" in any case
     * sets the flag; "E, pvp, x" gives EPIC with the flag, while "" splits to one empty part and
     * gives the fallback.
     */
    private static Parsed parseEntry(String value, int fallback) {
        if (value == null) return new Parsed(fallback, false);
        int r = fallback;
        boolean flag = false;
        String[] parts = value.split(",");
        if (parts.length > 0) {
            r = parseRarity(parts[0].trim(), fallback);
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.equalsIgnoreCase("PVP")) {
                flag = true;
            }
        }
        return new Parsed(r, flag);
    }

    /**
     * Immutable rarity and flag pair returned by parseEntry.
     */
    private static final class Parsed {
        final int rarity;
        final boolean pvp;
        Parsed(int rarity, boolean pvp) {
            this.rarity = rarity;
            this.pvp = pvp;
        }
    }

    public static File configDir() {
        // A relative path, so it resolves against the process working directory.
        return new File("config");
    }

    private static void write(File file) {
        try {
            File parent = file.getParentFile();
            // Creates the config directory when it is missing, before the file is opened.
            if (parent != null) parent.mkdirs();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.println("# Awesome Weapons rarity, PVP flags, and creative-tab order");
            writer.println("# C=Common, U=Uncommon, R=Rare, E=Epic, L=Legendary, A=Artifact, NA=No rarity/no cache drops");
            writer.println("# Artifact weapons are special/non-survival weapons and are excluded from normal cache rarity pools.");
            writer.println("# Add , PVP after a rarity to include that weapon in Gladiator's Cache of War. Example: ShadowDagger:R, PVP");
            writer.println("# Move lines up/down to change the Awesome Weapons creative tab order.");
            // Every rewrite writes "Default: C", so a different Default clause in the file is
            // replaced whenever it is rewritten.
            writer.println("Default: C");
            for (String key : order) {
                if (isRemoved(key)) continue;
                Integer v = rarity.get(key);
                if (v == null) continue;
                // Lines follow order, so the saved file keeps the tab sequence; an id with RARE
                // and the flag, for example, is written as "BushStalker:R, PVP".
                writer.println(key + ":" + code(v.intValue()) + (pvp.contains(key) ? ", PVP" : ""));
            }
            writer.close();
        } catch (Throwable t) {
            // Config is optional. Runtime still uses defaults.
        }
    }

    public static int parseRarity(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        // "NA" is matched as a whole word before the first-letter switch; "Rare" gives RARE,
        // "legend" gives LEGENDARY, and "X" gives the fallback.
        if (v.equalsIgnoreCase("NA")) {
            return NA;
        }
        if (v.length() == 0) {
            return fallback;
        }
        char c = Character.toUpperCase(v.charAt(0));
        switch (c) {
            case 'U': return UNCOMMON;
            case 'R': return RARE;
            case 'E': return EPIC;
            case 'L': return LEGENDARY;
            case 'C': return COMMON;
            case 'A': return ARTIFACT;
            default: return fallback;
        }
    }

    public static String code(int rarity) {
        switch (rarity) {
            case UNCOMMON: return "U";
            case RARE: return "R";
            case EPIC: return "E";
            case LEGENDARY: return "L";
            case ARTIFACT: return "A";
            case NA: return "NA";
            // COMMON and any unlisted int are written as "C".
            default: return "C";
        }
    }

    public static int rarityForId(String id) {
        load();
        Integer value = rarity.get(id);
        // Ids absent from the config count as COMMON.
        return value == null ? COMMON : value.intValue();
    }

    public static String idForItem(Item item) {
        if (item == null) {
            return "";
        }
        // Drop the "item." prefix of the unlocalized name.
        String key = item.func_77658_a();
        if (key == null) {
            return "";
        }
        // "item.Katana" becomes "Katana", matching the config ids; a name without the 5-character
        // prefix is used as is.
        return key.startsWith("item.") ? key.substring(5) : key;
    }

    public static int rarityForItem(Item item) {
        return rarityForId(idForItem(item));
    }

    public static String colorForRarity(int rarity) {
        switch (rarity) {
            case UNCOMMON: return "\u00a7a";
            case RARE: return "\u00a79";
            case EPIC: return "\u00a7d";
            case LEGENDARY: return "\u00a76";
            case ARTIFACT: return "\u00a7b";
            // COMMON, NA and unknown values get no prefix.
            default: return "";
        }
    }

    public static String colorForItem(Item item) {
        return colorForRarity(rarityForItem(item));
    }

    public static String colorName(Item item, String display) {
        if (display == null) display = "";
        int r = rarityForItem(item);
        // Common and NA names come back unchanged, keeping any codes already in them; other
        // rarities strip existing codes before the rarity color is prepended.
        if (r == COMMON || r == NA) return display;
        return colorForRarity(r) + stripColor(display);
    }

    public static String stripColor(String display) {
        // Removes each section-sign code followed by a digit or by a letter from A to F, K to O or
        // R, in either case.
        return display == null ? "" : display.replaceAll("(?i)\u00a7[0-9A-FK-OR]", "");
    }

    public static List<String> orderedIds() {
        load();
        // Returns a copy so callers can't reorder the shared list.
        return new ArrayList<String>(order);
    }

    public static List<String> pool(int wantedRarity) {
        load();
        ArrayList<String> result = new ArrayList<String>();
        // Walks order, so each pool lists ids in config order; ARTIFACT and NA can be requested
        // the same way.
        for (String key : order) {
            Integer v = rarity.get(key);
            if (v != null && v.intValue() == wantedRarity) {
                result.add(key);
            }
        }
        return result;
    }

    public static boolean isPvpId(String id) {
        load();
        return pvp.contains(id);
    }

    public static List<String> pvpPool() {
        load();
        // A copy of the flagged ids in insertion order.
        return new ArrayList<String>(pvp);
    }
}
