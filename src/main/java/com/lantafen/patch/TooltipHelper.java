/*
 * Turns text into tooltip lines with a colour prefix, wrapped to at most 45 characters, and adds
 * them to a tooltip list. addLore and addAbility collapse all whitespace to single spaces, skip
 * empty input and hand the text to wrap with their own prefix. Ability text starting with "~" gets
 * a "~ " marker that wrap keeps on the first line only.
 */
package com.lantafen.patch;

import java.util.List;

public final class TooltipHelper {
    private TooltipHelper() {}

    public static void addLore(List tooltip, String text) {
        if (text == null || text.length() <= 0) return;
        wrap(tooltip, "\u00A7e\u00A7o", normalize(text), false);
    }

    public static void addSpacer(List tooltip) {
        tooltip.add("");
    }

    public static void addAbility(List tooltip, String text) {
        if (text == null || text.length() <= 0) return;
        String clean = normalize(text);
        if (clean.length() <= 0) return;
        wrap(tooltip, "\u00A7b", clean, clean.startsWith("~"));
    }

    private static String normalize(String text) {
        if (text == null) return "";
        text = text.replace('\n', ' ');
        text = text.replace('\r', ' ');
        // Example: "a\n  b " becomes "a b".
        return text.replaceAll("\\s+", " ").trim();
    }

    // Splits text into lines of at most 45 chars; only the first line keeps the "~ " marker.
    private static void wrap(List tooltip, String color, String text, boolean preserveTilde) {
        text = normalize(text);
        boolean first = true;

        if (preserveTilde) {
            // "~x" becomes "~ x", and a lone "~" stays as it is.
            if (!text.startsWith("~")) text = "~ " + text;
            else if (text.length() > 1 && text.charAt(1) != ' ') text = "~ " + text.substring(1).trim();
        }

        while (text.length() > 45) {
            // Breaks at the last space at or before index 45; if that space sits before index 8,
            // or there is none (-1), it hard-cuts at 45. Example: 60 characters with spaces at 10
            // and 42 give a 42-character line, and the trimmed rest is 17 characters.
            int split = text.lastIndexOf(' ', 45);
            if (split < 8) split = 45;
            String line = text.substring(0, split).trim();
            // A continuation that happens to begin with "~" loses it, so only the first line shows
            // the marker.
            if (preserveTilde && !first && line.startsWith("~")) line = line.substring(1).trim();
            tooltip.add(color + line);
            text = text.substring(split).trim();
            first = false;
        }

        if (preserveTilde && !first && text.startsWith("~")) text = text.substring(1).trim();
        if (text.length() > 0) tooltip.add(color + text);
    }
}
