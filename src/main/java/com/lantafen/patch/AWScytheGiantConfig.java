package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the scythe_of_unmaker_giant key from config/LantaFen.cfg directly and defaults to enabled.
 */
public final class AWScytheGiantConfig {
    private AWScytheGiantConfig() {}

    /**
     * Reads config/LantaFen.cfg relative to the working directory. Returns true when the
     * file is missing, unreadable, or lacks the key, and the first matching line decides. The
     * separator is the earliest '=' or ':'. For example, "scythe_of_unmaker_giant: off" gives the
     * value "off".
     */
    public static boolean enabled() {
        try {
            File cfg = new File(new File("config"), "LantaFen.cfg");
            if (!cfg.exists()) return true;
            BufferedReader in = new BufferedReader(new FileReader(cfg));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) continue;
                    int eq = line.indexOf('=');
                    int colon = line.indexOf(':');
                    int sep = eq < 0 ? colon : (colon < 0 ? eq : Math.min(eq, colon));
                    if (sep < 0) continue;
                    String key = line.substring(0, sep).trim();
                    if (!"scythe_of_unmaker_giant".equalsIgnoreCase(key)) continue;
                    String value = line.substring(sep + 1).trim();
                    // Only "0", "false" or "off" disable it, the last two in any case. Any other
                    // value, including an empty one, enables it.
                    return !"0".equals(value) && !"false".equalsIgnoreCase(value) && !"off".equalsIgnoreCase(value);
                }
            } finally {
                try { in.close(); } catch (Throwable ignored) { }
            }
        } catch (Throwable ignored) { }
        return true;
    }
}
