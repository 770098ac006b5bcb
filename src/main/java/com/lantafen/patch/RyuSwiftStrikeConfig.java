/*
 * Reads Ryu cooldowns in seconds from config/LantaFen.cfg and converts them to ticks. Each public
 * getter goes through readInt or readDouble. Those call readStringOrAppend and return the default
 * on any parse or IO failure. When a key is absent, readStringOrAppend appends "key = default" to
 * the file, creating the file if needed, so later reads find the key. Every getter call reads the
 * file again, so an edited value applies on the next call.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;

/** Reads Ryu ability cooldowns from the shared config file, appending defaults when missing. */
public final class RyuSwiftStrikeConfig {
    private static final File FILE = new File("config/LantaFen.cfg");

    private RyuSwiftStrikeConfig() {}

    /**
     * Negative seconds are clamped to 0; otherwise seconds are multiplied by 20. The default 6
     * gives 120, and a line "Ryu_Swiftstrike_cooldown = 10" gives 200.
     */
    public static long getSwiftStrikeCooldownTicks() {
        int seconds = readInt("Ryu_Swiftstrike_cooldown", 6, null);
        if (seconds < 0) seconds = 0;
        return (long)seconds * 20L;
    }

    public static int getSlashCooldownTicks() {
        double seconds = readDouble("Ryu_Slash_Cooldown", 1.5D, null);
        // The multiplier is 40 when the client class can be loaded and 20 otherwise, so the
        // default 1.5 gives 60 or 30. A value such as 0.02 rounds to 0 and is raised to the
        // minimum of 1.
        int rawTicks = (int)Math.round(seconds * (isIntegratedClientEnvironment() ? 40.0D : 20.0D));
        if (rawTicks < 1) rawTicks = 1;
        return rawTicks;
    }

    /**
     * Returns true whenever net.minecraft.client.Minecraft loads by name; any failure gives false.
     */
    private static boolean isIntegratedClientEnvironment() {
        try {
            Class.forName("net.minecraft.client.Minecraft");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Static synchronized methods share the class lock with readDouble, so scans and appends by
     * the two readers never overlap. A non-numeric value such as "6s" yields the default.
     */
    private static synchronized int readInt(String key, int defaultValue, String comment) {
        try {
            String raw = readStringOrAppend(key, Integer.toString(defaultValue), comment);
            return Integer.parseInt(raw.trim());
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    private static synchronized double readDouble(String key, double defaultValue, String comment) {
        try {
            String raw = readStringOrAppend(key, Double.toString(defaultValue), comment);
            return Double.parseDouble(raw.trim());
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * Matches the first line whose trimmed form starts with "key=" or "key =", so a longer key
     * sharing the prefix is not taken. Returns the text after the first '=', trimmed.
     */
    private static String readStringOrAppend(String requestedKey, String defaultValue, String comment) {
        File file = FILE;
        try {
            File parent = file.getParentFile();
            // Creating the parent directory first lets the FileWriter below create the file.
            if (parent != null && !parent.exists()) parent.mkdirs();

            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String wanted = requestedKey + "=";
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith(wanted) || trimmed.startsWith(requestedKey + " =")) {
                        reader.close();
                        int idx = trimmed.indexOf('=');
                        return idx >= 0 ? trimmed.substring(idx + 1).trim() : defaultValue;
                    }
                    if (trimmed.startsWith("Ryu_Swiftstrike_cooldown")) {
                    }
                }
                reader.close();
                // The last byte is checked so the appended entry starts on its own line when the
                // file does not end in a line break.
                String prefix = "";
                if (file.length() > 0) {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    raf.seek(file.length() - 1);
                    int last = raf.read();
                    raf.close();
                    if (last != '\n' && last != '\r') prefix = "\n";
                }
                FileWriter writer = new FileWriter(file, true);
                writer.write(prefix + requestedKey + " = " + defaultValue + "\n");
                writer.close();
                return defaultValue;
            }

            // With no file yet, opening in append mode creates it holding just this entry.
            FileWriter writer = new FileWriter(file, true);
            writer.write(requestedKey + " = " + defaultValue + "\n");
            writer.close();
            return defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
