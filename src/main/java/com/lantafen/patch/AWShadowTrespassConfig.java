/*
 * Reads three speed settings from a plain key=value text file, adding any key that is missing with
 * its default value. The public getters pass a key and a default to readInt or readDouble, which
 * call readStringOrAppend and parse what it returns. Any failure to read or parse gives the
 * default, so callers always get a usable number. Edits to the file take effect on the next call,
 * because nothing is cached.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Settings are read from config/LantaFen.cfg, relative to the working directory. Each getter
 * rereads the file on every call and appends a default line when its key is absent.
 */
public final class AWShadowTrespassConfig {
    private static final File FILE = new File(new File("config"), "LantaFen.cfg");

    private AWShadowTrespassConfig() {
    }

    public static double getUpSpeed() {
        return readDouble("Shadow_Tresspass_Up_speed", 0.105D, null);
    }

    public static double getDownSpeed() {
        return readDouble("Shadow_Tresspass_Down_speed", 0.105D, null);
    }

    public static int getBaseSpeedMultiplier() {
        return readInt("Shadow_Tresspass_Base_Speed_Multiplier", 2, "# Shadow_Tresspass_Base_Speed_Multiplier must be an integer.");
    }

    /**
     * Synchronized on the class, as readDouble is, so two callers cannot both find a key missing
     * and append it twice. A stored value such as "2.5" fails parseInt, and this returns def (2),
     * not 2.
     */
    private static synchronized int readInt(String key, int def, String firstLineComment) {
        try {
            return Integer.parseInt(readStringOrAppend(key, String.valueOf(def), firstLineComment).trim());
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * An empty or unparsable value such as "abc" throws here and gives the default; the bad line
     * stays in the file.
     */
    private static synchronized double readDouble(String key, double def, String firstLineComment) {
        try {
            return Double.parseDouble(readStringOrAppend(key, String.valueOf(def), firstLineComment).trim());
        } catch (Throwable ignored) {
            return def;
        }
    }

    // Returns the value for the key, or appends "key=def" to the file and returns def when it is missing.
    private static String readStringOrAppend(String key, String def, String firstLineComment) {
        try {
            File dir = FILE.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            if (FILE.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(FILE));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // Lines starting with # are skipped, which also skips the note that
                        // getBaseSpeedMultiplier asks to be written above its key.
                        if (line.length() == 0 || line.startsWith("#")) {
                            continue;
                        }
                        // '=' wins over ':' when a line has both, so "a:b=c" gives key "a:b" and
                        // value "c".
                        int idx = line.indexOf('=');
                        if (idx < 0) {
                            idx = line.indexOf(':');
                        }
                        if (idx >= 0) {
                            String currentKey = line.substring(0, idx).trim();
                            // Keys match without regard to case, and the first matching line wins;
                            // later duplicates are ignored.
                            if (currentKey.equalsIgnoreCase(key)) {
                                return line.substring(idx + 1).trim();
                            }
                        }
                    }
                } finally {
                    try {
                        reader.close();
                    } catch (Throwable ignored) {
                    }
                }
            }

            // Reached when the file is missing or has no line for the key; append mode keeps the
            // existing lines and creates the file if it is absent.
            FileWriter writer = new FileWriter(FILE, true);
            try {
                // The leading newline ends a last line that lacks one; otherwise it leaves a blank
                // line before the new entry.
                if (FILE.length() > 0L) {
                    writer.write("\n");
                }
                if (firstLineComment != null && firstLineComment.length() > 0) {
                    writer.write(firstLineComment + "\n");
                }
                writer.write(key + "=" + def + "\n");
            } finally {
                try {
                    writer.close();
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        // An I/O failure while reading or writing still returns the default.
        return def;
    }
}
