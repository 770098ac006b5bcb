/*
 * Reads a numeric setting from a plain key = value text file and writes the key with its default
 * when it is missing. The blue force leap cooldown is read this way and converted from seconds to
 * ticks at 20 per second.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;

/**
 * Central blue-specific config helper.
 *
 * The force leap cooldown lives in config/LantaFen.cfg as Blue_Force_Leap_Cooldown (seconds).
 */
public final class BlueLightSaberConfig {
    private static final File FILE = new File("config/LantaFen.cfg");

    private BlueLightSaberConfig() {}

    public static long getForceLeapCooldownTicks() {
        double seconds = readDouble("Blue_Force_Leap_Cooldown", 10.0d);
        if (seconds < 0.0d) seconds = 0.0d;
        // Example: a stored 1.5 gives round(30.0) = 30 ticks and the default 10 gives 200, while
        // negative values were already clamped to 0 above.
        return Math.max(0L, Math.round(seconds * 20.0d));
    }

    /**
     * Synchronized so that two threads cannot both find the key missing and append it twice; a
     * value that does not parse falls back to the default and the file is left as it is.
     */
    private static synchronized double readDouble(String key, double def) {
        String raw = readStringOrAppend(key, formatDefault(def));
        try {
            return Double.parseDouble(raw.trim());
        } catch (Throwable t) {
            return def;
        }
    }

    /**
     * Whole numbers are written without a decimal part, so 10.0 is stored as "10", while 2.5 stays
     * "2.5".
     */
    private static String formatDefault(double def) {
        long rounded = (long) def;
        if (rounded == def) return Long.toString(rounded);
        return Double.toString(def);
    }

    private static String readStringOrAppend(String key, String def) {
        try {
            File parent = FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            if (FILE.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(FILE));
                String line;
                boolean sawWildCardHeader = false;
                while ((line = br.readLine()) != null) {
                    String trimmed = line.trim();
                    // Accepts key=value or key = value after trimming; the first matching line
                    // wins, and the text after its first '=' is returned trimmed.
                    if (trimmed.startsWith(key + "=") || trimmed.startsWith(key + " =")) {
                        br.close();
                        int field = trimmed.indexOf('=');
                        return field >= 0 ? trimmed.substring(field + 1).trim() : def;
                    }
                    if (trimmed.startsWith("Ryu_Slash_Cooldown")) {
                        sawWildCardHeader = true;
                    }
                }
                br.close();

                // Reads the file's final byte so that the appended entry starts on its own line
                // when the file does not already end with a newline.
                String prefix = "";
                if (FILE.length() > 0) {
                    RandomAccessFile raf = new RandomAccessFile(FILE, "r");
                    raf.seek(FILE.length() - 1);
                    int last = raf.read();
                    raf.close();
                    if (last != '\n' && last != '\r') prefix = "\n";
                }

                FileWriter fw = new FileWriter(FILE, true);
                fw.write(prefix + key + " = " + def + "\n");
                fw.close();
                return def;
            }

            // With no file yet, this creates it holding only this key; the parent directory was
            // made above.
            FileWriter fw = new FileWriter(FILE, true);
            fw.write(key + " = " + def + "\n");
            fw.close();
            return def;
        } catch (Throwable t) {
            return def;
        }
    }
}
