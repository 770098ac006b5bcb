/*
 * Holds per-weapon base melee damage, read from config/Awesome_Weapon_Base_Dmg.cfg and written
 * onto a sword's damage field by reflection. registerItem and apply look a name up in the built-in
 * defaults table. They then call get, which loads the properties file once through ensureLoaded.
 * ensureLoaded fills in any missing defaults and rewrites the file via save. The loaded Properties
 * object is static state built on first use, so file edits made after the first lookup are not
 * seen during the same run. Failures are swallowed, leaving the weapon's damage unchanged or
 * falling back to the default.
 */
package com.lantafen.patch;

import cpw.mods.fml.common.registry.GameRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;

/**
 * External base-damage config, kept separate from config/LantaFen.cfg.
 * Damage values live in config/Awesome_Weapon_Base_Dmg.cfg in Java properties format,
 * e.g. BattleAxe=7, Katana=6, and are applied to the sword damage field reflectively.
 */
public final class AWBaseDamageConfig {
    private static final String FILE_NAME = "Awesome_Weapon_Base_Dmg.cfg";
    /**
     * Insertion-ordered, so save writes keys in the order the static block lists them; membership
     * here also decides which item names apply will touch.
     */
    private static final LinkedHashMap<String, Float> DEFAULTS = new LinkedHashMap<String, Float>();
    /**
     * Null until the first ensureLoaded call; afterwards it holds the file's values merged with
     * the defaults.
     */
    private static Properties props;

    private AWBaseDamageConfig() {}

    private static void put(String name, float def) { DEFAULTS.put(name, Float.valueOf(def)); }
    static {
        put("BattleAxe", 7F);
        put("Berserker", 9F);
        put("BladeOfTheRuinedKing", 8F);
        put("BlueLightSaber", 8F);
        put("BluePopsicle", 8F);
        put("BushStalker", 5F);
        put("CloudSerpentsGlaive", 8F);
        put("CrowBar", 6F);
        put("Crueleram", 8F);
        put("Cutlass", 6F);
        put("DragonCall", 6F);
        put("DragonSpear", 8F);
        put("DuskAndDawn", 8F);
        put("EdgeOfNight", 8F);
        put("EnergyBlade", 4F);
        put("FelfireScytheOfElune", 8F);
        put("FieryBattleAxe", 8F);
        put("FieryScytheOfElune", 8F);
        put("FieryWarAxe", 8F);
        put("Flamberge", 6F);
        put("FrostfireScytheOfElune", 8F);
        put("Frostmourne", 8F);
        put("Gaulteram", 7F);
        put("GiantPopsicleStick", 8F);
        put("Glacier", 8F);
        put("Glaive", 7F);
        put("GreatStaffOfTheGuardian", 8F);
        put("GreatSwordOfTheValajar", 8F);
        put("GreenLightSaber", 8F);
        put("HammerOfTheNaruu", 8F);
        put("HeartOfHeaven", 8F);
        put("Justice", 8F);
        put("Katana", 6F);
        put("LightforgedTempest", 8F);
        put("LunesChakram", 4F);
        put("LunesChakramStainless", 4F);
        put("Maellum", 8F);
        put("NeutronHowl", 8F);
        put("NinjaSword", 8F);
        put("NoxianAxe", 6F);
        put("NythendraThePlaguedNightmare", 8F);
        put("PenetratingShadow", 0F);
        put("PinkPopsicle", 8F);
        put("PsiBlade", 6F);
        put("PurpleLightSaber", 8F);
        put("QuelSerrar", 8F);
        put("RedLightSaber", 8F);
        put("Remornia", 8F);
        put("RiversSong", 8F);
        put("RunicGreatAxe", 8F);
        put("RunicScourgeAxe", 8F);
        put("RyuIchimonji", 8F);
        put("SapphireSword", 8F);
        put("ScytheOfSummerBlaze", 8F);
        put("ScytheOfTheUnmaker", 8F);
        put("ShadowAssassinsReaper", 8F);
        put("ShadowDagger", 6F);
        put("Shadowmorne", 8F);
        put("SilverKatana", 6F);
        put("SpectralSword", 6F);
        put("StaffOfWinter", 8F);
        put("StarryNight", 8F);
        put("StaticSpear", 6F);
        put("Sulfuras", 8F);
        put("SupergirlygamerScythe", 8F);
        put("Sword", 6F);
        put("SwordOfWinter", 7F);
        put("Taeshalach", 8F);
        put("TheAshbringer", 8F);
        put("TreeBranch", 5F);
        put("TwinBladeOfThePhoenix", 8F);
        put("VoidfireScytheOfElune", 8F);
        put("VoidReaper", 8F);
        put("WarglaivesOfAzzinoth", 8F);
        put("WhalingHarpoon", 8F);
        put("WindlordsDagger", 6F);
        put("ZeussThunder", 8F);
    }

    /**
     * Damage is applied before registration, and a failure in the registry call is ignored, so the
     * item keeps its applied damage either way.
     */
    public static void registerItem(Item item, String name) {
        apply(item, name);
        try { GameRegistry.registerItem(item, name); } catch (Throwable t) {}
    }

    public static void apply(Item item, String name) {
        try {
            if (item == null || name == null) return;
            // Names absent from DEFAULTS are left alone, even if the file has a line for them.
            if (!DEFAULTS.containsKey(name)) return;
            setSwordDamage(item, get(name, DEFAULTS.get(name).floatValue()));
        } catch (Throwable t) {}
    }

    /**
     * Returns the file's value for name, or fallback when the key is missing, blank or unparsable;
     * for example " 7.5 " gives 7.5 and "abc" gives fallback.
     */
    public static float get(String name, float fallback) {
        ensureLoaded();
        try {
            String v = props.getProperty(name);
            if (v == null) return fallback;
            v = v.trim(); if (v.length() == 0) return fallback;
            return Float.parseFloat(v);
        } catch (Throwable t) { return fallback; }
    }

    /**
     * Writes dmg into the item's ItemSword damage field, trying field_150934_a first and
     * attackDamage when that lookup throws; an item that is not an ItemSword makes setFloat throw,
     * which is swallowed.
     */
    private static void setSwordDamage(Item item, float dmg) {
        try {
            Field f;
            try { f = ItemSword.class.getDeclaredField("field_150934_a"); }
            catch (Throwable t) { f = ItemSword.class.getDeclaredField("attackDamage"); }
            f.setAccessible(true);
            f.setFloat(item, dmg);
        } catch (Throwable t) {}
    }

    /**
     * Synchronized so that concurrent first lookups build props only once; every later call
     * returns at once.
     */
    private static synchronized void ensureLoaded() {
        if (props != null) return;
        props = new Properties();
        File dir = new File("config");
        File file = new File(dir, FILE_NAME);
        boolean changed = false;
        try { if (!dir.exists()) dir.mkdirs(); } catch (Throwable t) {}
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try { props.load(in); }
                finally { in.close(); }
            }
        } catch (Throwable t) {}

        Iterator<Map.Entry<String, Float>> it = DEFAULTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Float> e = it.next();
            // Only keys missing from the file receive defaults, so a value the player edited
            // survives the merge.
            if (!props.containsKey(e.getKey())) {
                props.setProperty(e.getKey(), trim(e.getValue().floatValue()));
                changed = true;
            }
        }
        // Saving only when something was added leaves an up-to-date file untouched, while a first
        // run with no file always writes one.
        if (!file.exists() || changed) save(file);
    }

    /**
     * Rewrites the whole file as three header lines and then one line per DEFAULTS key, using the
     * loaded value; keys in the file that are not in DEFAULTS, and any comments the player added,
     * are not written back.
     */
    private static void save(File file) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            pw.println("# Awesome Weapon Base Damage");
            pw.println("# Base melee damage before enchantments/ability multipliers.");
            pw.println("# Editing these values changes the weapon's base attack damage.");
            Iterator<Map.Entry<String, Float>> it = DEFAULTS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Float> e = it.next();
                pw.println(e.getKey() + "=" + props.getProperty(e.getKey(), trim(e.getValue().floatValue())));
            }
        } catch (Throwable t) {}
        finally { try { if (pw != null) pw.close(); } catch (Throwable t) {} }
    }

    /**
     * Writes whole values without a decimal point and other values with Float.toString: 7F gives
     * "7" and 0.5F gives "0.5".
     */
    private static String trim(float v) { return v == (long)v ? Long.toString((long)v) : Float.toString(v); }
}
