/*
 * ensure reads every key=value or key:value pair from the existing file, regenerates the whole
 * text from SECTIONS with those values, and writes only when the text differs. User comments and
 * section headings are always replaced by the generated ones.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rewrites config/LantaFen.cfg to hold exactly the keys in SECTIONS, keeping user values and
 * filling in defaults.
 */
public final class AWMainConfigEnsure {
    /**
     * Each row is a section title followed by key/default pairs; row order is the order written to
     * the file.
     */
    private static final String[][] SECTIONS = new String[][] { { "Blue Light Saber", "Blue_Force_Leap_Cooldown", "10" }, { "Green Light Saber", "Green_Force_Leap_Cooldown", "10" }, { "Maellum", "Maellum_Parry_Duration", "0.20", "Maellum_Parry_CD", "0.40" }, { "Noxian Axe", "Noxian_Axe_Enrage_Bleed", "5" }, { "Purple Light Saber", "Purple_Force_Leap_Cooldown", "10" }, { "Red Light Saber", "Red_Force_Leap_Cooldown", "10" }, { "Ryu Ichimonji", "Ryu_Slash_Cooldown", "1.5", "Ryu_Swiftstrike_cooldown", "6" }, { "Scythe of the Unmaker", "scythe_of_unmaker_giant", "1" }, { "Shadow Assassin's Reaper", "Shadow_Trespass_Duration", "10", "Shadow_Trespass_Cooldown", "16", "Shadow_Tresspass_Up_speed", "0.105", "Shadow_Tresspass_Down_speed", "0.105", "Shadow_Tresspass_Base_Speed_Multiplier", "2" }, { "Shadow Dagger", "Shadow_Dagger_TP_Timer", "5", "Shadow_Dagger_Cooldown", "10" }, { "Staff of Winter", "StaffOfWinter_Cone_Range", "7", "Blizzard_Duration_Seconds", "8", "Ice_Block_Duration_Seconds", "5", "Ice_Block_Cooldown_Seconds", "12" }, { "Warglaives of Azzinoth", "Warglaive_Rush", "3", "Warglaive_Retreat", "6" }, { "Fiery War Axe", "FieryWarAxe_Dmg_Chance", "0.15", "FieryWarAxe_Dmg_Multiplier", "2.50" }, { "Psi-Blade", "PsiBlade_Shield_Reset", "3" }, { "Windlord Dagger", "Windlord_Dagger_MaxStack", "8" } };

    private AWMainConfigEnsure() {
    }

    /**
     * Synchronized so concurrent calls cannot interleave reads and writes of the same file; any
     * failure is swallowed and leaves the file as it was.
     */
    public static synchronized void ensure() {
        try {
            File config = new File("config");
            if (!config.exists())
                config.mkdirs();
            File target = new File(config, "LantaFen.cfg");
            LinkedHashMap<String, String> existing = new LinkedHashMap<String, String>();
            if (target.exists())
                readExisting(target, existing);
            writeIfChanged(target, build(existing));
        } catch (Throwable t) {
        }
    }

    private static void readExisting(File file, Map<String, String> out) throws IOException {
        BufferedReader r = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                int eq = line.indexOf('=');
                int colon = line.indexOf(':');
                // Splits at whichever separator comes first: "a:b=c" gives key "a" and value
                // "b=c".
                int sep = eq < 0 ? colon : colon < 0 ? eq : Math.min(eq, colon);
                if (sep < 0)
                    continue;
                String key = line.substring(0, sep).trim();
                String value = line.substring(sep + 1).trim();
                // A duplicate key keeps the value from its last occurrence.
                if (key.length() > 0)
                    out.put(key, value);
            }
        } finally {
            try {
                r.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static String build(Map<String, String> existing) {
        StringBuilder sb = new StringBuilder();
        sb.append("# Awesome Weapons config\n");
        sb.append("# Values are grouped by weapon in alphabetical order.\n");
        sb.append("# Edit and restart Minecraft.\n");
        for (String[] section : SECTIONS) {
            sb.append('\n').append('#').append(section[0]).append('\n');
            // Steps through pairs; a trailing key without a default would be skipped.
            for (int i = 1; i + 1 < section.length; i += 2) {
                String key = section[i];
                // A stored value is kept even when empty, since only presence of the key is
                // checked.
                String value = existing.containsKey(key) ? existing.get(key) : section[i + 1];
                sb.append(key).append('=').append(value).append('\n');
            }
        }
        return sb.toString();
    }

    private static void writeIfChanged(File file, String content) throws IOException {
        // readAll rebuilds the text with \n endings, so a CRLF file with the same content compares
        // equal and is not rewritten.
        if (file.exists() && content.equals(readAll(file)))
            return;
        FileWriter w = new FileWriter(file, false);
        try {
            w.write(content);
        } finally {
            try {
                w.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static String readAll(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = r.readLine()) != null)
                sb.append(line).append('\n');
        } finally {
            try {
                r.close();
            } catch (Throwable ignored) {
            }
        }
        return sb.toString();
    }
}
