/*
 * Turns the Purple_Force_Leap_Cooldown setting, given in seconds, into game ticks at 20 per
 * second. getForceLeapCooldownTicks asks readDouble, which parses the raw text that
 * readStringOrAppend finds. readStringOrAppend scans the file line by line and, on a miss, appends
 * the default so the key is present on later reads. Any parse or I/O failure gives back the
 * default, so the caller always gets a number.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;

/**
 * Reads one key from config/LantaFen.cfg. If the file or the key is missing, it appends "key
 * = default".
 */
public final class PurpleLightSaberConfig
{
    private static final File FILE = new File("config/LantaFen.cfg");

    private PurpleLightSaberConfig()
    {
    }

    public static long getForceLeapCooldownTicks()
    {
        // Example: a value of 1.23 gives round(24.6) = 25 ticks, and the default 10 gives 200.
        // Negative values clamp to 0, and NaN skips the clamp but Math.round maps it to 0.
        double seconds = readDouble("Purple_Force_Leap_Cooldown", 10.0D);
        if (seconds < 0.0D)
        {
            seconds = 0.0D;
        }
        return Math.max(0L, Math.round(seconds * 20.0D));
    }

    private static synchronized double readDouble(String key, double defaultValue)
    {
        String raw = readStringOrAppend(key, formatDefault(defaultValue));
        try
        {
            return Double.parseDouble(raw.trim());
        }
        catch (Throwable e)
        {
            return defaultValue;
        }
    }

    private static String formatDefault(double v)
    {
        // Whole numbers drop the fraction, so 10.0 is written as "10", while 2.5 stays "2.5".
        long r = (long) v;
        if (r == v)
        {
            return Long.toString(r);
        }
        return Double.toString(v);
    }

    private static String readStringOrAppend(String key, String defaultValue)
    {
        try
        {
            File parent = FILE.getParentFile();
            if (parent != null && !parent.exists())
            {
                parent.mkdirs();
            }
            if (!FILE.exists())
            {
                FileWriter fw = new FileWriter(FILE, true);
                fw.write(key + " = " + defaultValue + "\n");
                fw.close();
                return defaultValue;
            }
            BufferedReader br = new BufferedReader(new FileReader(FILE));
            String line;
            boolean hasLegacySlash = false;
            while ((line = br.readLine()) != null)
            {
                String t = line.trim();
                // Only "key=" or "key =" at the start of a trimmed line matches. The value is the
                // trimmed text after the first '=', which the matched prefix guarantees exists.
                if (t.startsWith(key + "=") || t.startsWith(key + " ="))
                {
                    br.close();
                    int idx = t.indexOf('=');
                    if (idx >= 0)
                    {
                        return t.substring(idx + 1).trim();
                    }
                    return defaultValue;
                }
                if (t.startsWith("Ryu_Slash_Cooldown"))
                {
                    hasLegacySlash = true;
                }
            }
            br.close();
            boolean needsNewline = false;
            // If the file's last byte is not a line break, one is written first so the new entry
            // starts its own line. An empty file needs none.
            if (FILE.length() > 0)
            {
                RandomAccessFile raf = new RandomAccessFile(FILE, "r");
                raf.seek(FILE.length() - 1);
                int last = raf.read();
                raf.close();
                needsNewline = last != '\n' && last != '\r';
            }
            FileWriter fw = new FileWriter(FILE, true);
            fw.write((needsNewline ? "\n" : "") + key + " = " + defaultValue + "\n");
            fw.close();
            return defaultValue;
        }
        catch (Throwable e)
        {
            // An I/O error at any step returns the default, so no exception reaches the caller.
            return defaultValue;
        }
    }
}
