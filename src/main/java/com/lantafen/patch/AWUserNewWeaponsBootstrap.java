/*
 * Registers the user-added weapons once. init pairs each WeaponDef constant with a behavior object
 * in an AWWeaponItem, all built on one shared tool material, and reg names each item and enters it
 * in AWBaseDamageConfig. After its own items it starts AWBatchWeaponsBootstrap and puts the Zeus's
 * Thunder flight ticker on the FML event bus through reflection. The static done flag is the only
 * shared state and makes every later init call return at once. ensure is a standalone helper that
 * merges key=value or key:value lines into a text file.
 */
package com.lantafen.patch;

import com.lantafen.main.LantaFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.item.Item;

/**
 * Registers the user-added weapons.
 */
public final class AWUserNewWeaponsBootstrap {

    /**
     * Set by the first init call and never cleared, so registration happens at most once per class
     * loading.
     */
    private static boolean done = false;

        /**
         * Each definition is built once when the class loads. It goes to its AWWeaponItem and, for
         * every weapon from NEUTRON_HOWL on, also to the behavior's constructor. SHADOW_DAGGER
         * through STATIC_SPEAR are public; the rest are visible only inside this package.
         */
        public static final WeaponDef SHADOW_DAGGER = new WeaponDef("ShadowDagger", "ShadowDagger", "Shadow Dagger", "Fear the assassin, with no master.", new String[] { "~ Summons a ring of smoke. While inside the smoke, wielder gains increased agility and strength. Shadow dagger allows the user to dash while inside the smoke." }, 1561, 6.0F, 0, 0);

        public static final WeaponDef DRAGON_CALL = new WeaponDef("DragonCall", "SerpentCall", "Dragon Call", "Strike swiftly, strike deadly.", new String[] { "~Attacks increases attack speed, stacking up to 20. At 20 stacks, player has unlimited attack speed." }, 1561, 6.0F, 0, 0);

        public static final WeaponDef SPECTRAL_SWORD = new WeaponDef("SpectralSword", "SpectralBlade", "Spectral Sword", "", new String[0], 1561, 6.0F, 0, 0);
        public static final WeaponDef STATIC_SPEAR = new WeaponDef("StaticSpear", "StaticSpear", "Static Spear", "", new String[] { "~ Unleash arcing electricity onto the target with each hit that jumps to and damage nearby enemies. The last enemy in the chain will be zapped by lightning." }, 1561, 6.0F, 0, 0);
        static final WeaponDef NEUTRON_HOWL = new WeaponDef("NeutronHowl", "NeutronHowl", "Neutron Howl", "", new String[] { "~ Blade of a futuristic warrior. When held, grants water breathing, speed, jump boost, night vision, and leaves an unstable trail." }, 2500, 8.0F, 0, 0);

        static final WeaponDef NINJA_SWORD = new WeaponDef("NinjaSword", "NinjaSword", "Ninja Sword", "", new String[] { "~ Precision: Critical attacks do more damage." }, 2500, 8.0F, 0, 0);

        static final WeaponDef SWORD_OF_WINTER = new WeaponDef("SwordOfWinter", "SwordOfWinter", "Sword of Winter", "", new String[] { "~ Freezes the air with winter magic. Blocking fires a snowball." }, 2500, 8.0F, 0, 0);
        static final WeaponDef GLACIER = new WeaponDef("Glacier", "Glacier", "Glacier", "", new String[] { "~ Immobilizes enemies with your attacks, your blood freezes to become stronger." }, 2500, 8.0F, 0, 0);
        static final WeaponDef TREE_BRANCH = new WeaponDef("TreeBranch", "TreeBranch", "Tree Branch", "", new String[0], 1650, 8.0F, 0, 0);
        static final WeaponDef CRUELERAM = new WeaponDef("Crueleram", "Crueleram", "Crueleram", "", new String[] { "~ Gain prowess within the waves." }, 2500, 8.0F, 0, 0);
        static final WeaponDef BATTLEAXE = new WeaponDef("BattleAxe", "BattleAxe", "Battle Axe", "", new String[0], 1650, 8.0F, 0, 0);
        static final WeaponDef FIERY_BATTLE_AXE = new WeaponDef("FieryBattleAxe", "FieryBattleAxe", "Fiery Battle Axe", "", new String[0], 2500, 8.0F, 0, 0);
        static final WeaponDef MAELLUM = new WeaponDef("Maellum", "Maellum", "Maellum", "Parry it!", new String[] { "~ Blocking will parry all enemy attacks, but only for a short moment. If an attack is successfully parried, retaliate for massive damage." }, 2500, 8.0F, 0, 0);
        static final WeaponDef DUSK_AND_DAWN = new WeaponDef("DuskAndDawn", "Dawn", "Dusk and Dawn", "From light comes darkness, from darkness light.", new String[] { "~ Attacks alternate the weapon between Dusk and Dawn form. Dawn grants fire resistance, strength on hit, and AOE fire damage. Dusk grants night vision, resistance on hit, and magic damage." }, 2500, 8.0F, 0, 0);
        static final WeaponDef TWIN_BLADE_OF_THE_PHOENIX = new WeaponDef("TwinBladeOfThePhoenix", "TwinBladeOfThePhoenix", "Twin Blade of the Phoenix", "From the ashes, Al'ar rises.", new String[0], 1650, 8.0F, 0, 0);
        static final WeaponDef GREAT_SWORD_OF_THE_VALAJAR = new WeaponDef("GreatSwordOfTheValajar", "GreatSwordOfTheValajar", "Great Sword of the Valajar", "", new String[0], 1650, 8.0F, 0, 0);
        static final WeaponDef ZEUSS_THUNDER = new WeaponDef("ZeussThunder", "ZeussThunder", "Zeus's Thunder", "A crash of thunder, infinite power.", new String[] { "~ Gain the powers of a god. May strike a target from the heavens, instantly killing them." }, 0, 8.0F, 0, 0);
        static WeaponDef DUSK_TEST;

    public static void init() {
        if (done) {
            return;
        }
        // The flag is set before any registration, so a call that arrives while this one is still
        // running, or after this one threw part way, returns without registering anything again.
        done = true;
        ensureConfigs();

        // MAT_UNOBTAINIUM may still be null here; the items then fall back to MAT_GENERIC_SWORD,
        // and all items of this call share whichever material was chosen.
        Item.ToolMaterial mat = LantaFen.MAT_UNOBTAINIUM;
        if (mat == null) mat = LantaFen.MAT_GENERIC_SWORD;

        // The name given to reg becomes the unlocalized name, the texture name and the
        // AWBaseDamageConfig key. For example, "ShadowDagger" gives the texture
        // "lantafen:ShadowDagger". Renaming it renames all three.
        reg(new AWWeaponItem(mat, SHADOW_DAGGER, new ShadowDaggerBehavior()), "ShadowDagger");
        reg(new AWWeaponItem(mat, DRAGON_CALL, new DragonCallBehavior()), "DragonCall");
        reg(new AWWeaponItem(mat, SPECTRAL_SWORD, new com.lantafen.patch.SpectralSwordBehavior()), "SpectralSword");
        reg(new AWWeaponItem(mat, STATIC_SPEAR, new com.lantafen.patch.StaticSpearBehavior()), "StaticSpear");

        // From here each behavior also receives its WeaponDef. TreeBranch, BattleAxe,
        // TwinBladeOfThePhoenix and GreatSwordOfTheValajar use the plain BaseWeaponBehavior rather
        // than a class of their own.
        reg(new AWWeaponItem(mat, NEUTRON_HOWL,        new NeutronHowlBehavior(NEUTRON_HOWL)),        "NeutronHowl");
        reg(new AWWeaponItem(mat, NINJA_SWORD,         new NinjaSwordBehavior(NINJA_SWORD)),           "NinjaSword");
        reg(new AWWeaponItem(mat, SWORD_OF_WINTER,     new SwordOfWinterBehavior(SWORD_OF_WINTER)),    "SwordOfWinter");
        reg(new AWWeaponItem(mat, GLACIER,             new GlacierBehavior(GLACIER)),                  "Glacier");
        reg(new AWWeaponItem(mat, TREE_BRANCH,         new BaseWeaponBehavior(TREE_BRANCH)),           "TreeBranch");
        reg(new AWWeaponItem(mat, CRUELERAM,           new CrueleramBehavior(CRUELERAM)),               "Crueleram");
        reg(new AWWeaponItem(mat, BATTLEAXE,           new BaseWeaponBehavior(BATTLEAXE)),             "BattleAxe");
        reg(new AWWeaponItem(mat, FIERY_BATTLE_AXE,    new FieryBattleAxeBehavior(FIERY_BATTLE_AXE)),  "FieryBattleAxe");
        reg(new AWWeaponItem(mat, MAELLUM,             new MaellumBehavior(MAELLUM)),                   "Maellum");
        reg(new AWWeaponItem(mat, DUSK_AND_DAWN,       new DuskAndDawnBehavior(DUSK_AND_DAWN)),        "DuskAndDawn");
		reg(new AWWeaponItem(mat, TWIN_BLADE_OF_THE_PHOENIX, new BaseWeaponBehavior(TWIN_BLADE_OF_THE_PHOENIX)), "TwinBladeOfThePhoenix");
		reg(new AWWeaponItem(mat, GREAT_SWORD_OF_THE_VALAJAR, new BaseWeaponBehavior(GREAT_SWORD_OF_THE_VALAJAR)), "GreatSwordOfTheValajar");
        reg(new AWWeaponItem(mat, ZEUSS_THUNDER,
                new ZeusThunderBehavior(ZEUSS_THUNDER)), "ZeussThunder");

        // Runs only after all of this file's items are named and entered in AWBaseDamageConfig,
        // and only on the first init call because of the done guard.
        com.lantafen.patch.AWBatchWeaponsBootstrap.init();

        // Per-tick flight handling for Zeus's Thunder.
        registerZeusFlightTicker();
    }

    /**
     * One regName drives the unlocalized name, the texture in the lantafen namespace and the
     * AWBaseDamageConfig key. The calls come in that order, so the item is already named when the
     * config registers it.
     */
    private static void reg(Item item, String regName) {
        item.func_77655_b(regName); // unlocalizedName
        item.func_111206_d("lantafen:" + regName); // textureName
        AWBaseDamageConfig.registerItem(item, regName);
    }

    /** Register ZeusThunderBehavior.FlightTicker on the FML bus. Reflective + null-safe. */
    private static void registerZeusFlightTicker() {
        try {
            // FMLCommonHandler is looked up by name. On a classpath without it, Class.forName
            // throws and the catch below leaves the ticker unregistered without any message.
            Class<?> fml = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object h = fml.getMethod("instance").invoke(null);
            Object bus = fml.getMethod("bus").invoke(h);
            // register is looked up on the bus's runtime class with an Object parameter. A new
            // FlightTicker is created per call, which the done guard limits to one.
            bus.getClass().getMethod("register", Object.class).invoke(bus, new ZeusThunderBehavior.FlightTicker());
        } catch (Throwable ignored) {}
    }

    private static void ensureConfigs() {
        return;
    }

    /** Appends entries whose keys the file doesn't define yet. */
    private static void ensure(String path, String[] entries) {
        try {
            File f = new File(path);
            // Creates missing parent directories; a bare file name has no parent and skips this
            // step.
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            StringBuilder sb = new StringBuilder();
            // A missing file is treated as empty, so every entry gets written.
            if (f.exists()) {
                BufferedReader r = new BufferedReader(new FileReader(f));
                String ln;
                while ((ln = r.readLine()) != null) {
                    // Drop GreatBladeOfTheValajar entries.
                    String s = ln.trim();
                    // Lines whose trimmed text starts with GreatBladeOfTheValajar followed by = or
                    // : stay out of the buffer and vanish when the file is rewritten. Every other
                    // line is kept as read, untrimmed.
                    if (s.startsWith("GreatBladeOfTheValajar=") || s.startsWith("GreatBladeOfTheValajar:")) continue;
                    sb.append(ln).append('\n');
                }
                r.close();
            }
            for (String e : entries) {
                String key = e;
                // The key runs up to the first '=', or up to the first ':' if there is no '='. An
                // entry with neither uses the whole string as its key. For "Maellum=12" the key is
                // "Maellum".
                int eq = key.indexOf('=');
                if (eq < 0) eq = key.indexOf(':');
                if (eq >= 0) key = key.substring(0, eq);
                // Don't add if the file already defines this key.
                if (sb.indexOf(key + "=") < 0 && sb.indexOf(key + ":") < 0) {
                    // Reached only when neither "key=" nor "key:" occurs anywhere in the buffer.
                    // Because the search covers plain text, "BattleAxe=" is also found inside
                    // "FieryBattleAxe=". Entries appended earlier in this loop count too, so a
                    // repeated key in entries is written once.
                    sb.append(e).append('\n');
                }
            }
            // The whole file is rewritten from the buffer, which is also what applies the
            // GreatBladeOfTheValajar removal. Any error from reading or writing is swallowed by
            // the catch below.
            FileWriter w = new FileWriter(f);
            w.write(sb.toString());
            w.close();
        } catch (Throwable ignored) {}
    }
}
