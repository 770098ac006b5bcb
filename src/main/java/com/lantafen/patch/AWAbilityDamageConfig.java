/*
 * Loads ability damage multipliers and one execute threshold from a key=value file, keeps them in
 * VALUES on top of a built-in DEFAULTS table, and hands them to the rest of the patch as doubles
 * or floats. The first get runs ensure. If the file is absent, ensure writes it from the defaults,
 * then parses it, and rewrites it once if any default key was missing. Lookups fall through
 * VALUES, then DEFAULTS, then the caller's fallback. The mult and mul helpers each read one key,
 * and the mul ones also scale a given damage.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads ability damage multipliers from config/LantaFenAbilityDamage.cfg, relative to the
 * working directory, and falls back to the built-in defaults below. The file is only read or
 * written from inside the synchronized ensure.
 */
public final class AWAbilityDamageConfig {

    /**
     * Relative path, so it resolves against the process working directory; writeDefaults creates
     * the parent directory when it does not exist.
     */
    private static final File FILE = new File(new File("config"), "LantaFenAbilityDamage.cfg");
    private static final LinkedHashMap DEFAULTS = new LinkedHashMap();
    /**
     * Values parsed from the file. This map can also hold keys with no default: get still returns
     * them, but a rewrite drops them because writeDefaults writes only the keys it lists.
     */
    private static final LinkedHashMap VALUES = new LinkedHashMap();
    /**
     * Set once and never cleared, so the file is read at most once per process and later edits to
     * it are not picked up by this process.
     */
    private static boolean loaded = false;

    private AWAbilityDamageConfig() {
    }

    /**
     * Only called from the static block; putting a key a second time would overwrite its earlier
     * default.
     */
    private static void put(String key, double value) {
        DEFAULTS.put(key, Double.valueOf(value));
    }

    /**
     * One-time initialisation run by every get. It shares the class lock with get, so a get never
     * sees VALUES while it is being filled.
     */
    public static synchronized void ensure() {
        if (loaded) {
            return;
        }
        // Flagged before any I/O, so if loading throws the attempt is not repeated, and get then
        // serves whatever VALUES holds, falling back to DEFAULTS.
        loaded = true;
        try {
            // On first run VALUES is empty, so value falls back to DEFAULTS and the new file gets
            // the built-in numbers.
            if (!FILE.exists()) {
                writeDefaults();
            }
            load();
            // This pass only decides whether a rewrite is needed, stopping at the first default
            // key absent from the file.
            boolean missing = false;
            Iterator it = DEFAULTS.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!VALUES.containsKey(key)) {
                    missing = true;
                    break;
                }
            }
            // Example: a file holding only Sulfuras_Meteor=2 gets every other default merged in,
            // is rewritten with Sulfuras_Meteor=2 kept and the rest filled, and is then reloaded.
            if (missing) {
                Iterator entries = DEFAULTS.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    if (!VALUES.containsKey(entry.getKey())) {
                        VALUES.put(entry.getKey(), entry.getValue());
                    }
                }
                // The rewrite formats through fmt, so user values are rounded on disk, e.g. 0.333
                // becomes 0.33, and the following load brings that rounded value back into VALUES.
                writeDefaults();
                load();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolution order is file value, then built-in default, then fallback; the fallback is
     * reached only for keys absent from both maps.
     */
    public static synchronized double get(String key, double fallback) {
        ensure();
        Object value = VALUES.get(key);
        if (value == null) {
            value = DEFAULTS.get(key);
        }
        if (value == null) {
            return fallback;
        }
        return ((Double) value).doubleValue();
    }

    private static void load() {
        // Cleared first so a reload replaces rather than merges; the merge in ensure therefore
        // writes the file before reloading it.
        VALUES.clear();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed, so indented entries and indented '#' comments are still
                // recognised.
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int equals = line.indexOf('=');
                // Skips lines without '=' and lines starting with it, which would have an empty
                // key, e.g. "=0.5".
                if (equals <= 0) {
                    continue;
                }
                try {
                    // Key and value are trimmed separately, so "Taeshalach_Fire = 0.75" parses. A
                    // duplicate key keeps its last occurrence, and an unparsable number drops just
                    // that line.
                    VALUES.put(line.substring(0, equals).trim(),
                            Double.valueOf(Double.parseDouble(line.substring(equals + 1).trim())));
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static void writeDefaults() {
        PrintWriter writer = null;
        try {
            // Creates missing parent directories; if the file still cannot be opened, the
            // exception is swallowed and nothing is written.
            File parent = FILE.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            writer = new PrintWriter(new FileWriter(FILE));
            // Header lines start with '#' so load skips them. The group calls below set the file's
            // layout and must list every DEFAULTS key, or ensure finds that key missing and
            // rewrites the file on each start.
            writer.println("# Awesome Weapons ability damage scaling");
            writer.println("# Values are direct weapon-damage multipliers.");
            writer.println("# 0.25 = 25%, 0.50 = 50%, 1.00 = 100%, 3.00 = 300%.");
            writer.println();
            group(writer, "Nythendra", new String[] { "Nythendra_Projectile" });
            group(writer, "River Song", new String[] { "RiverSong_Water" });
            group(writer, "Scythe of Summer Blaze", new String[] { "ScytheOfSummerBlaze_Fire" });
            group(writer, "Staff of Winter", new String[] { "StaffOfWinter_Blizzard", "StaffOfWinter_Cone_Of_Frost",
                    "StaffOfWinter_Projectile" });
            group(writer, "The Ashbringer",
                    new String[] { "TheAshbringer_Aura", "TheAshbringer_Combat_Empowered_Aura",
                            "TheAshbringer_Consecration_Aura", "TheAshbringer_Initial_Consecration" });
            group(writer, "Hammer of the Naruu", new String[] { "HammerOfTheNaruu_On_Hit",
                    "HammerOfTheNaruu_Charged_Min", "HammerOfTheNaruu_Charged_Max" });
            group(writer, "Warglaives of Azzinoth",
                    new String[] { "WarglaivesOfAzzinoth_Fel_Rush", "WarglaivesOfAzzinoth_Vengeful_Retreat" });
            group(writer, "Scythe of the Unmaker", new String[] { "ScytheOfTheUnmaker_Rip_Reality" });
            group(writer, "Static Spear", new String[] { "StaticSpear_Chain_Lightning" });
            group(writer, "Sulfuras", new String[] { "Sulfuras_On_Hit_AOE", "Sulfuras_Meteor" });
            group(writer, "Taeshalach", new String[] { "Taeshalach_Fire" });
            writer.println("# Justice");
            writer.println("# Justice_Execution_HP is a percent-of-max-health execute threshold, not a weapon damage multiplier.");
            // Written outside group so it can carry its own explanatory line; fmt prints the
            // default 35.0 as "35".
            writer.println("Justice_Execution_HP=" + fmt(value("Justice_Execution_HP")));
            writer.println();
            group(writer, "Frostmourne", new String[] { "Frostmourne_Blizzard" });
            group(writer, "Starry Night", new String[] { "StarryNight_On_Hit_Explosion", "StarryNight_Projectile_Main",
                    "StarryNight_Projectile_Explosion" });
            group(writer, "Maellum", new String[] { "Maellum_Parry_dmg" });
            group(writer, "Fiery War Axe", new String[] { "FieryWarAxe_Fire_Damage" });
            group(writer, "Psi-Blade", new String[] { "PsiBlade_Shield_Damage" });
            group(writer, "Windlord Dagger", new String[] { "WindlordDagger_Lightning" });
        } catch (Throwable ignored) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Same lookup as get but without ensure or a caller fallback, because it runs only inside
     * writeDefaults while ensure holds the lock; an unknown key prints as 0.
     */
    private static double value(String key) {
        Object value = VALUES.get(key);
        if (value == null) {
            value = DEFAULTS.get(key);
        }
        if (value == null) {
            return 0.0D;
        }
        return ((Double) value).doubleValue();
    }

    /**
     * Emits a "# title" heading, one key=value line per key, then a blank line to separate groups.
     */
    private static void group(PrintWriter writer, String title, String... keys) {
        writer.println("# " + title);
        for (int i = 0; i < keys.length; ++i) {
            writer.println(keys[i] + "=" + fmt(value(keys[i])));
        }
        writer.println();
    }

    /**
     * Whole numbers within 1e-6 print without a decimal point (3.0 gives "3"); anything else
     * prints with two decimals in US format so the separator is '.' (0.35 gives "0.35").
     */
    private static String fmt(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.000001D) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(Locale.US, "%.2f", new Object[] { Double.valueOf(value) });
    }

    static {
        // Insertion order here is the order ensure uses for its missing-key scan and merge; a new
        // key also needs a matching line in writeDefaults.
        put("Nythendra_Projectile", 0.25D);
        put("RiverSong_Water", 0.5D);
        put("ScytheOfSummerBlaze_Fire", 0.35D);
        put("StaffOfWinter_Blizzard", 0.25D);
        put("StaffOfWinter_Cone_Of_Frost", 0.5D);
        put("StaffOfWinter_Projectile", 1.0D);
        put("TheAshbringer_Aura", 0.25D);
        put("TheAshbringer_Combat_Empowered_Aura", 0.5D);
        put("TheAshbringer_Consecration_Aura", 0.25D);
        put("TheAshbringer_Initial_Consecration", 1.0D);
        put("HammerOfTheNaruu_On_Hit", 0.5D);
        put("HammerOfTheNaruu_Charged_Min", 0.5D);
        put("HammerOfTheNaruu_Charged_Max", 3.0D);
        put("WarglaivesOfAzzinoth_Fel_Rush", 0.35D);
        put("WarglaivesOfAzzinoth_Vengeful_Retreat", 0.65D);
        put("ScytheOfTheUnmaker_Rip_Reality", 0.30D);
        put("StaticSpear_Chain_Lightning", 0.30D);
        put("Sulfuras_On_Hit_AOE", 0.50D);
        put("Sulfuras_Meteor", 3.0D);
        put("Taeshalach_Fire", 0.50D);
        put("Justice_Execution_HP", 35.0D);
        put("Frostmourne_Blizzard", 0.20D);
        put("StarryNight_On_Hit_Explosion", 0.50D);
        put("StarryNight_Projectile_Main", 0.50D);
        put("StarryNight_Projectile_Explosion", 0.30D);
        put("Maellum_Parry_dmg", 2.5D); // 250%
        put("FieryWarAxe_Fire_Damage", 2.5D); // 250%
        put("PsiBlade_Shield_Damage", 0.0D);
        put("WindlordDagger_Lightning", 0.0D);
    }

/**
 * Each mult accessor narrows the configured double to float; its literal fallback repeats the
 * DEFAULTS entry and is used only if that entry is absent.
 */
public static float multNythendraProjectile(){ return (float) get("Nythendra_Projectile", 0.25D); }

public static float multRiverSongWater(){ return (float) get("RiverSong_Water", 0.5D); }

public static float multScytheOfSummerBlazeFire(){ return (float) get("ScytheOfSummerBlaze_Fire", 0.35D); }

public static float multStaffOfWinterBlizzard(){ return (float) get("StaffOfWinter_Blizzard", 0.25D); }

public static float multStaffOfWinterConeOfFrost(){ return (float) get("StaffOfWinter_Cone_Of_Frost", 0.5D); }

public static float multStaffOfWinterProjectile(){ return (float) get("StaffOfWinter_Projectile", 1.0D); }

public static float multTheAshbringerAura(){ return (float) get("TheAshbringer_Aura", 0.25D); }

public static float multTheAshbringerCombatEmpoweredAura(){ return (float) get("TheAshbringer_Combat_Empowered_Aura", 0.5D); }

public static float multTheAshbringerConsecrationAura(){ return (float) get("TheAshbringer_Consecration_Aura", 0.25D); }

public static float multTheAshbringerInitialConsecration(){ return (float) get("TheAshbringer_Initial_Consecration", 1.0D); }

public static float multScytheOfTheUnmakerRipReality(){ return (float) get("ScytheOfTheUnmaker_Rip_Reality", 0.3D); }

public static float multStaticSpearChainLightning(){ return (float) get("StaticSpear_Chain_Lightning", 0.3D); }

public static float multSulfurasOnHitAOE(){ return (float) get("Sulfuras_On_Hit_AOE", 0.5D); }

public static float multSulfurasMeteor(){ return (float) get("Sulfuras_Meteor", 3.0D); }

public static float multTaeshalachFire(){ return (float) get("Taeshalach_Fire", 0.5D); }

/**
 * Returned as a percent, not a fraction: the default 35 means 35 percent of max health.
 */
public static double justiceExecutionPercent(){ return get("Justice_Execution_HP", 35.0D); }

/**
 * Divides the percent by 100, so the default 35 becomes 0.35f.
 */
public static float justiceExecutionFraction(){ return (float) (justiceExecutionPercent() / 100.0D); }

/**
 * Formatted with fmt, so the default prints as "35" and 12.5 as "12.50".
 */
public static String justiceExecutionPercentText(){ return fmt(justiceExecutionPercent()); }

public static float multFrostmourneBlizzard(){ return (float) get("Frostmourne_Blizzard", 0.2D); }

public static float multStarryNightOnHitExplosion(){ return (float) get("StarryNight_On_Hit_Explosion", 0.5D); }

public static float multStarryNightProjectileMain(){ return (float) get("StarryNight_Projectile_Main", 0.5D); }

public static float multStarryNightProjectileExplosion(){ return (float) get("StarryNight_Projectile_Explosion", 0.3D); }

    /**
     * The mul helpers scale a raw damage by the current multiplier, e.g. 10 damage with the
     * default 0.25 gives 2.5.
     */
    public static float mulNythendraProjectile(float damage){ return damage * multNythendraProjectile(); }

    public static float mulRiverSongWater(float damage){ return damage * multRiverSongWater(); }

    public static float mulScytheOfSummerBlazeFire(float damage){ return damage * multScytheOfSummerBlazeFire(); }

    public static float mulStaffOfWinterBlizzard(float damage){ return damage * multStaffOfWinterBlizzard(); }

    public static float mulStaffOfWinterConeOfFrost(float damage){ return damage * multStaffOfWinterConeOfFrost(); }

    public static float mulStaffOfWinterProjectile(float damage){ return damage * multStaffOfWinterProjectile(); }

    public static float mulTheAshbringerAura(float damage){ return damage * multTheAshbringerAura(); }

    public static float mulTheAshbringerCombatEmpoweredAura(float damage){ return damage * multTheAshbringerCombatEmpoweredAura(); }

    public static float mulTheAshbringerConsecrationAura(float damage){ return damage * multTheAshbringerConsecrationAura(); }

    public static float mulTheAshbringerInitialConsecration(float damage){ return damage * multTheAshbringerInitialConsecration(); }

}
