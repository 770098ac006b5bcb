/*
 * Creates and registers nine weapon items that share one tool material, each pairing a WeaponDef
 * with a behavior object, and seeds the config files those weapons read. init does its work once:
 * ensureFiles first adds missing lines to the damage, rarity, main, offset and lore files. Next,
 * reg names each item, sets its tab, registers it and applies its base damage. Finally, one
 * BatchEventHandler is registered on the event buses. The remaining package-level helpers check
 * the held item, read values from config/LantaFen.cfg, detect right-click calls on the stack,
 * spawn particles, add potion effects and push players.
 */
package com.lantafen.patch;

import com.lantafen.main.LantaFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

// ------------------------------------------------------------------
// Batch of 9 basic weapons
// ------------------------------------------------------------------

public final class AWBatchWeaponsBootstrap {
    /**
     * Guards init and is never reset, so items and the handler are set up at most once per class
     * load.
     */
    private static boolean done;

    /**
     * Each field stays null until init runs; holding compares items by reference, so these exact
     * instances are the ones it recognises.
     */
    public static AWWeaponItem WINDLORD_DAGGER;
    public static AWWeaponItem CROW_BAR;
    public static AWWeaponItem SWORD;
    public static AWWeaponItem DRAGON_SPEAR;
    public static AWWeaponItem GLAIVE;
    public static AWWeaponItem VOID_REAPER;
    public static AWWeaponItem PSI_BLADE;
    public static AWWeaponItem WHALING_HARPOON;
    public static AWWeaponItem FIERY_WAR_AXE;

    static final WeaponDef DEF_WIND = new WeaponDef("WindlordsDagger", "WindlordsDagger", "Windlord's Dagger",
            "After every storm... comes the calm...", new String[]{
            "~ Commands the four winds, allowing them to cushion your fall and granting you increased mobility. Call the winds to your side with each attack, allowing you to move faster and faster briefly. Stacks up to 8. Upon reaching half of maximum stacks, storm clouds will strike your target with each attack."
    }, 2500, 6f, 0x00000, 0x00000);

    static final WeaponDef DEF_CROW = new WeaponDef("CrowBar", "CrowBar", "Crow Bar",
            "Thwack", new String[]{
            "~ Gives those hit a concussion, slowing them briefly."
    }, 1500, 6f, 0x00000, 0x00000);

    static final WeaponDef DEF_SWORD = new WeaponDef("Sword", "Sword", "Sword",
            "", new String[]{
    }, 1750, 8f, 0x00000, 0x00000);

    static final WeaponDef DEF_DRAGON_SPEAR = new WeaponDef("DragonSpear", "DragonSpear", "Dragon Spear",
            "", new String[]{
    }, 1750, 8f, 0x00000, 0x00000);

    static final WeaponDef DEF_GLAIVE = new WeaponDef("Glaive", "Glaive", "Glaive",
            "", new String[]{
    }, 1750, 8f, 0x00000, 0x00000);

    static final WeaponDef DEF_VOID = new WeaponDef("VoidReaper", "VoidReaper", "Void Reaper",
            "", new String[]{
    }, 2500, 8f, 0x00000, 0x00000);

    /**
     * The braces name the PsiBlade_Shield_Reset key that ensureFiles seeds in LantaFen.cfg.
     */
    static final WeaponDef DEF_PSI = new WeaponDef("PsiBlade", "Psi-Blades", "Psi-Blade",
            "Strength in unity.", new String[]{
            "~ Every {PsiBlade_Shield_Reset} attacks grants user a temporary force shield. While the force shield persists, gain alien like mobility, increased defenses, and knockback resistance."
    }, 2500, 6f, 0x00000, 0x00000);

    static final WeaponDef DEF_HARPOON = new WeaponDef("WhalingHarpoon", "WhalingHarpoon", "Whaling Harpoon",
            "Reel them in then spear them through the eye!", new String[]{
            "~ Deals double damage if the target is in water. Right click targets to pull them towards you."
    }, 2000, 8f, 0x00000, 0x00000);

    static final WeaponDef DEF_AXE = new WeaponDef("FieryWarAxe", "FieryWarAxe", "Fiery War Axe",
            "A simple weapon, infused with a fiery rage!", new String[]{
            "~ Has a chance to deal bonus fire damage on hit."
    }, 1750, 8f, 0x00000, 0x00000);


    public static void init() {
        if (done) return;
        done = true;
        // Files are seeded before any item is built, so if AWBaseDamageConfig has not loaded yet,
        // its first load during reg finds these weapons' lines.
        ensureFiles();
        // Falls back to MAT_GENERIC_SWORD when MAT_UNOBTAINIUM is null; all nine items get the
        // same material.
        Item.ToolMaterial mat = LantaFen.MAT_UNOBTAINIUM != null ? LantaFen.MAT_UNOBTAINIUM : LantaFen.MAT_GENERIC_SWORD;

        // Each behavior receives the same WeaponDef as its item, and the name passed to reg
        // matches both the WeaponDef's first string and the DEFAULTS key in AWBaseDamageConfig.
        WINDLORD_DAGGER = reg(new AWWeaponItem(mat, DEF_WIND, new WindlordDaggerBehavior(DEF_WIND)), "WindlordsDagger");
        CROW_BAR = reg(new AWWeaponItem(mat, DEF_CROW, new CrowBarBehavior(DEF_CROW)), "CrowBar");
        SWORD = reg(new AWWeaponItem(mat, DEF_SWORD, new BaseWeaponBehavior(DEF_SWORD)), "Sword");
        DRAGON_SPEAR = reg(new AWWeaponItem(mat, DEF_DRAGON_SPEAR, new BaseWeaponBehavior(DEF_DRAGON_SPEAR)), "DragonSpear");
        GLAIVE = reg(new AWWeaponItem(mat, DEF_GLAIVE, new BaseWeaponBehavior(DEF_GLAIVE)), "Glaive");
        VOID_REAPER = reg(new AWWeaponItem(mat, DEF_VOID, new VoidReaperBehavior(DEF_VOID)), "VoidReaper");
        PSI_BLADE = reg(new AWWeaponItem(mat, DEF_PSI, new PsiBladeBehavior(DEF_PSI)), "PsiBlade");
        WHALING_HARPOON = reg(new AWWeaponItem(mat, DEF_HARPOON, new WhalingHarpoonBehavior(DEF_HARPOON)), "WhalingHarpoon");
        FIERY_WAR_AXE = reg(new AWWeaponItem(mat, DEF_AXE, new FieryWarAxeBehavior(DEF_AXE)), "FieryWarAxe");

        registerHandler(new BatchEventHandler());
    }

    /**
     * Each stage sits in its own try, so a missing class or method in one stage does not stop the
     * next; the creative tab is set only when LantaFen.tabWeapons is non-null.
     */
    private static AWWeaponItem reg(AWWeaponItem item, String name) {
        try {
            item.func_77655_b(name);
            item.func_111206_d("lantafen:" + name);
            CreativeTabs tab = LantaFen.tabWeapons;
            if (tab != null) {
                Class ct = Class.forName("net.minecraft.creativetab.CreativeTabs");
                Item.class.getMethod("func_77637_a", ct).invoke(item, tab);
            }
        } catch (Throwable ignored) {}
        try {
            Class<?> gr = Class.forName("cpw.mods.fml.common.registry.GameRegistry");
            // AWBaseDamageConfig.registerItem below also calls GameRegistry.registerItem, and
            // errors from either call are ignored.
            gr.getMethod("registerItem", Item.class, String.class).invoke(null, item, name);
        } catch (Throwable ignored) {}
        // Applies the configured base damage before the item is handed back to init.
        AWBaseDamageConfig.registerItem(item, name);
        return item;
    }

    /**
     * Registers handler on both the FML bus and the Forge EVENT_BUS by reflection, each in its own
     * try, so failing to reach one bus still leaves the handler on the other.
     */
    private static void registerHandler(Object handler) {
        try {
            Class<?> fc = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object common = fc.getMethod("instance").invoke(null);
            Object bus = fc.getMethod("bus").invoke(common);
            bus.getClass().getMethod("register", Object.class).invoke(bus, handler);
        } catch (Throwable ignored) {}
        try {
            Class<?> mfc = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object eventBus = mfc.getField("EVENT_BUS").get(null);
            eventBus.getClass().getMethod("register", Object.class).invoke(eventBus, handler);
        } catch (Throwable ignored) {}
    }

    // ---- config/resource file generation ----

    private static void ensureFiles() {
        // One entry per line; entries whose key is already present are left untouched.
        ensure("config/Awesome_Weapon_Base_Dmg.cfg", new String[] {
                "WindlordsDagger=6", "CrowBar=6", "Sword=8", "DragonSpear=8", "Glaive=8",
                "VoidReaper=8", "PsiBlade=6", "WhalingHarpoon=8", "FieryWarAxe=8"
        });
        // The rarity file gets its full layout first; left with only these seeds, it would count
        // as an old generated layout and lose a player's edits on the next load.
        com.lantafen.items.LantaFenRarityConfig.load();
        ensure("config/LantaFenRarity.cfg", new String[] {
                "WindlordsDagger:R", "CrowBar:C", "Sword:C", "DragonSpear:C", "Glaive:C",
                "VoidReaper:C", "PsiBlade:E, PVP", "WhalingHarpoon:U", "FieryWarAxe:U"
        });
        // PsiBlade_Shield_Reset is a key that cfgInt and readCfg can read back from this file.
        ensure("config/LantaFen.cfg", new String[] {
                "Windlord_Dagger_MaxStack=8", "FieryWarAxe_Dmg_Chance=0.15", "FieryWarAxe_Dmg_Multiplier=2.5", "PsiBlade_Shield_Reset=3"
        });
        // When this file does not exist yet, ensure starts from the bundled resource copy before
        // appending these lines.
        ensure("config/lantafen_weapon_offsets.properties", new String[] {
                "WindlordsDagger=0.90,0.15,0.00,2.00,0.00", "CrowBar=0.90,0.15,0.00,2.00,0.00",
                "Sword=0.90,0.15,0.00,2.00,0.00", "DragonSpear=0.90,0.15,0.00,2.00,0.00",
                "Glaive=0.90,0.15,0.00,2.00,0.00", "VoidReaper=0.90,0.15,0.00,2.00,0.00",
                "PsiBlade=0.90,0.15,0.00,2.00,0.00", "WhalingHarpoon=0.90,0.15,0.00,2.00,0.00",
                "FieryWarAxe=0.90,0.15,0.00,2.00,0.00"
        });
        ensure("config/lore.properties", new String[] {
                "WindlordsDagger.flavor=After every storm... comes the calm...",
                "WindlordsDagger.ability=~ Commands the four winds, allowing them to cushion your fall and granting you increased mobility. Call the winds to your side with each attack, allowing you to move faster and faster briefly. Stacks up to 8. Upon reaching half of maximum stacks, storm clouds will strike your target with each attack.",
                "CrowBar.flavor=Thwack", "CrowBar.ability=~ Gives those hit a concussion, slowing them briefly.",
                "Sword.flavor=", "Sword.ability=", "DragonSpear.flavor=", "DragonSpear.ability=",
                "Glaive.flavor=", "Glaive.ability=", "VoidReaper.flavor=", "VoidReaper.ability=",
                "PsiBlade.flavor=Strength in unity.", "PsiBlade.ability=~ Every {PsiBlade_Shield_Reset} attacks grants user a temporary force shield. While the force shield persists, gain alien like mobility, increased defenses, and knockback resistance.",
                "WhalingHarpoon.flavor=Reel them in then spear them through the eye!", "WhalingHarpoon.ability=~ Deals double damage if the target is in water. Right click targets to pull them towards you.",
                "FieryWarAxe.flavor=A simple weapon, infused with a fiery rage!", "FieryWarAxe.ability=~ Has a chance to deal bonus fire damage on hit."
        });
    }

    /**
     * Starts from the current file text, or from nothing, and appends every seed line whose key is
     * not found. It then writes the whole text back, even when nothing was added.
     */
    private static void ensure(String path, String[] lines) {
        try {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            StringBuilder existing = new StringBuilder();
            if (f.exists()) readFileInto(f, existing);
            else if (path.indexOf("lantafen_weapon_offsets.properties") >= 0) {
                readResourceInto("/assets/lantafen/lantafen_weapon_offsets.properties", existing);
            }
            for (String line : lines) {
                String key = line;
                int eq = key.indexOf('=');
                int colon = key.indexOf(':');
                // The key ends at whichever of '=' or ':' comes first: "PsiBlade:E, PVP" gives
                // PsiBlade, "FieryWarAxe_Dmg_Chance=0.15" gives FieryWarAxe_Dmg_Chance, and a line
                // with neither keeps the whole line.
                int split = eq < 0 ? colon : (colon < 0 ? eq : Math.min(eq, colon));
                if (split >= 0) key = key.substring(0, split);
                // This is a plain substring test over the whole text, so a key that ends another
                // key counts as present; for example, an existing SapphireSword=8 line makes
                // Sword= match.
                if (existing.indexOf(key + "=") < 0 && existing.indexOf(key + ":") < 0) {
                    existing.append(line).append('\n');
                }
            }
            FileWriter fw = new FileWriter(f);
            try { fw.write(existing.toString()); }
            finally { fw.close(); }
        } catch (Throwable ignored) {}
    }

    /**
     * Rejoins lines with '\n', which also adds one after a last line that lacked it.
     */
    private static void readFileInto(File f, StringBuilder out) throws java.io.IOException {
        BufferedReader br = new BufferedReader(new FileReader(f));
        try {
            String s;
            while ((s = br.readLine()) != null) out.append(s).append('\n');
        } finally { br.close(); }
    }

    private static void readResourceInto(String resource, StringBuilder out) throws java.io.IOException {
        java.io.InputStream in = AWBatchWeaponsBootstrap.class.getResourceAsStream(resource);
        // When the resource is missing, out is left unchanged, so the file starts from the seed
        // lines alone.
        if (in == null) return;
        BufferedReader br = new BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
        try {
            String s;
            while ((s = br.readLine()) != null) out.append(s).append('\n');
        } finally { br.close(); }
    }

    /**
     * Checks func_71045_bC first and falls back to the inventory's func_70448_g only when that
     * returns null; any exception counts as not holding.
     */
    static boolean holding(net.minecraft.entity.player.EntityPlayer p, Item item) {
        try {
            net.minecraft.item.ItemStack stack = p.func_71045_bC();
            if (stack == null && p.field_71071_by != null) stack = p.field_71071_by.func_70448_g();
            return stack != null && stack.func_77973_b() == item;
        } catch (Throwable t) { return false; }
    }

    /**
     * Returns def when the key is absent or its text is not an integer; for example "3" gives 3
     * and "3.5" gives def.
     */
    static int cfgInt(String key, int def) {
        try { return Integer.parseInt(readCfg(key, Integer.toString(def)).trim()); }
        catch (Throwable t) { return def; }
    }

    static double cfgDouble(String key, double def) {
        try { return Double.parseDouble(readCfg(key, Double.toString(def)).trim()); }
        catch (Throwable t) { return def; }
    }

    /**
     * Reads the file afresh on every call, with no caching, and returns the trimmed text after the
     * first trimmed line that starts with key plus '='. A line such as "PsiBlade_Shield_Reset = 3"
     * does not match because of the space, so def is returned.
     */
    static String readCfg(String key, String def) {
        try {
            File f = new File("config/LantaFen.cfg");
            if (!f.exists()) return def;
            BufferedReader br = new BufferedReader(new FileReader(f));
            try {
                String s;
                while ((s = br.readLine()) != null) {
                    s = s.trim();
                    if (s.startsWith(key + "=")) return s.substring(key.length() + 1).trim();
                }
            } finally { br.close(); }
        } catch (Throwable ignored) {}
        return def;
    }

    /**
     * Returns true when any frame on the current thread's stack is a method named func_111207_a;
     * matching is by method name only, whatever the class.
     */
    static boolean fromRightClickEntityHook() {
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            for (int i = 0; i < st.length; i++) {
                if ("func_111207_a".equals(st[i].getMethodName())) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    static void spawnDust(net.minecraft.world.World world, double x, double y, double z, double dx, double dy, double dz, int count) {
        try {
            for (int i = 0; i < count; i++) {
                // Each particle is offset by up to 0.4 on each axis around the given point; a
                // count of zero or less spawns nothing.
                ParticleCompat.spawn(world, "reddust", x + (Math.random() - 0.5D) * 0.8D, y + (Math.random() - 0.5D) * 0.8D,
                        z + (Math.random() - 0.5D) * 0.8D, dx, dy, dz);
            }
        } catch (Throwable ignored) {}
    }

    static void potion(net.minecraft.entity.EntityLivingBase e, int id, int sec, int amp) {
        try { e.func_70690_d(new net.minecraft.potion.PotionEffect(id, sec, amp)); } catch (Throwable ignored) {}
    }

    /**
     * Sets horizontal velocity from the angle in degrees: yaw 0 gives x 0 and z speed, while yaw
     * 90 gives x -speed and z 0.
     */
    static void dash(net.minecraft.entity.player.EntityPlayer p, double speed) {
        double yaw = Math.toRadians(p.field_70177_z);
        p.field_70159_w = -Math.sin(yaw) * speed;
        p.field_70179_y = Math.cos(yaw) * speed;
        // When field_70122_E is false and vertical velocity is below 0.15, it is raised to 0.15; a
        // faster upward motion is kept as it is.
        if (!p.field_70122_E && p.field_70181_x < 0.15D) p.field_70181_x = 0.15D;
        p.field_70143_R = 0F;
        p.field_70160_al = true;
    }
}
