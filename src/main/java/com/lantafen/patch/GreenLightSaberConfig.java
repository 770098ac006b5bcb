/*
 * Reads the Force Leap cooldown from config/LantaFen.cfg, a plain key = value file resolved
 * against the working directory. The key is added with its default when missing.
 * getForceLeapCooldownTicks asks readDouble, which scans or appends through readStringOrAppend and
 * falls back to the default on any failure.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class GreenLightSaberConfig {

    private static final File FILE = new File("config/LantaFen.cfg");

    private GreenLightSaberConfig() {
    }

    public static long getForceLeapCooldownTicks() {
        double sec = readDouble("Green_Force_Leap_Cooldown", 10.0);
        if (sec < 0.0) {
            sec = 0.0;
        }
        // Seconds become ticks at 20 per second, rounded. The default 10 gives 200, 2.5 gives 50,
        // 0.03 gives 1, and a NaN value rounds to 0.
        return Math.max(0L, Math.round(sec * 20.0));
    }

    /**
     * Synchronized, so two callers in this class cannot both find the key missing and append it
     * twice. An unparsable value returns the default without rewriting the file.
     */
    private static synchronized double readDouble(String key, double def) {
        String s = readStringOrAppend(key, formatDefault(def));
        try {
            return Double.parseDouble(s.trim());
        } catch (Throwable ignored) {
            return def;
        }
    }

    /**
     * Whole numbers are written without a fraction, so 10.0 becomes "10". Other values keep
     * Double.toString, so 2.5 becomes "2.5".
     */
    private static String formatDefault(double d) {
        long l = (long) d;
        if (l == d) {
            return Long.toString(l);
        }
        return Double.toString(d);
    }

    /**
     * An empty file counts as ending with a newline, so nothing is put in front of the first
     * entry.
     */
    private static boolean endsWithNewline() throws IOException {
        RandomAccessFile raf = new RandomAccessFile(FILE, "r");
        try {
            long len = raf.length();
            if (len == 0) {
                return true;
            }
            raf.seek(len - 1);
            int c = raf.read();
            return c == '\n' || c == '\r';
        } finally {
            raf.close();
        }
    }

    private static String readStringOrAppend(String key, String def) {
        try {
            File parent = FILE.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (FILE.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(FILE));
                String ln;
                while ((ln = br.readLine()) != null) {
                    String t = ln.trim();
                    // The first trimmed line that starts with the key followed by "=" or " ="
                    // wins. Its value is everything after the first "=", trimmed.
                    if (t.startsWith(key + "=") || t.startsWith(key + " =")) {
                        br.close();
                        int eq = t.indexOf('=');
                        return eq >= 0 ? t.substring(eq + 1).trim() : def;
                    }
                    if (t.startsWith("Ryu_Slash_Cooldown")) {
                    }
                }
                br.close();
                // A newline is added first when the last byte is not one, so the new entry does
                // not join the previous line.
                boolean nl = endsWithNewline();
                FileWriter fw = new FileWriter(FILE, true);
                fw.write((nl ? "" : "\n") + key + " = " + def + "\n");
                fw.close();
                return def;
            }
            FileWriter fw = new FileWriter(FILE, true);
            fw.write(key + " = " + def + "\n");
            fw.close();
            return def;
        } catch (Throwable ignored) {
            return def;
        }
    }
}
