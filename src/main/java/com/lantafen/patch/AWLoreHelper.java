/*
 * Produces tooltip lore lines from a properties table with keys "<id>.flavor" and "<id>.ability".
 * The table loads lazily on first use, from the bundled resource and then config/lore.properties.
 * An id comes from the last dotted segment of the item's unlocalized name. Lookup tries an exact
 * key, then the longest key base that ends the id; the text is cleaned, placeholders are filled
 * in, and it is wrapped into colored lines.
 */
package com.lantafen.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public final class AWLoreHelper
{
    private static final Properties LORE = new Properties();
    /**
     * Set before reading, so a failed or partial load is never retried and later lookups use
     * whatever entries were read.
     */
    private static boolean loaded = false;

    private AWLoreHelper() {}

    private static void load()
    {
        if (loaded)
        {
            return;
        }

        loaded = true;
        InputStream in = null;

        try
        {
            in = AWLoreHelper.class.getClassLoader().getResourceAsStream("assets/lantafen/lore.properties");

            if (in != null)
            {
                LORE.load(in);
                // Closed here because in is reassigned next; the finally block only sees the
                // config stream. A missing config file throws into the catch and leaves the
                // bundled entries in place.
                in.close();
            }

            // The lore file in config/ is read after the bundled one, so its entries win.
            in = new FileInputStream(new File("config", "lore.properties"));
            LORE.load(in);
        }
        catch (Throwable t)
        {
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    public static void addLore(Object item, List out)
    {
        if (item == null || out == null)
        {
            return;
        }

        String id = getId(item);

        if (id != null)
        {
            addLoreById(id, out);
        }
    }

    public static void addLoreById(String id, List out)
    {
        if (id == null || out == null)
        {
            return;
        }

        load();

        String flavor = lookup(id, "flavor");
        String ability = lookup(id, "ability");

        boolean printed = addWrapped(out, flavor, "\u00a7e\u00a7o");

        if (ability != null && ability.length() > 0)
        {
            if (printed)
            {
                // A blank separator line appears only when both sections print.
                out.add("");
            }

            addWrapped(out, ability, "\u00a7b");
        }
    }

    private static String lookup(String id, String suffix)
    {
        try
        {
            String exact = LORE.getProperty(id + "." + suffix);
            if (exact != null)
            {
                return substitute(clean(exact));
            }

            String bestBase = null;
            String tail = "." + suffix;

            // Suffix fallback: for id "BlueLightSaber", the keys "LightSaber.flavor" and
            // "Saber.flavor" both match and the longer base "LightSaber" wins. A key of just
            // ".flavor" has an empty base and matches any id.
            for (Iterator it = LORE.keySet().iterator(); it.hasNext();)
            {
                String key = String.valueOf(it.next());

                if (key.endsWith(tail))
                {
                    String base = key.substring(0, key.length() - tail.length());

                    if (id.endsWith(base) && (bestBase == null || base.length() > bestBase.length()))
                    {
                        bestBase = base;
                    }
                }
            }

            if (bestBase != null)
            {
                // Because clean maps an empty value or "None" to null, such an entry suppresses
                // the section.
                return substitute(clean(LORE.getProperty(bestBase + "." + suffix)));
            }
        }
        catch (Throwable t)
        {
        }

        try
        {
            // Used only when no table entry resolved for Justice's ability text.
            if ("Justice".equals(id) && "ability".equals(suffix))
            {
                return "~ Can execute enemies below " + AWAbilityDamageConfig.justiceExecutionPercentText() + "% of their max health";
            }
        }
        catch (Throwable t)
        {
        }

        return null;
    }

    private static String substitute(String value)
    {
        if (value == null)
        {
            return null;
        }

        try
        {
            value = value.replace("{JUSTICE_EXECUTE_PERCENT}", AWAbilityDamageConfig.justiceExecutionPercentText());
        }
        catch (Throwable t)
        {
        }

        try
        {
            // Uses 3 when the config has no value.
            value = value.replace("{PsiBlade_Shield_Reset}", String.valueOf(AWBatchWeaponsBootstrap.cfgInt("PsiBlade_Shield_Reset", 3)));
        }
        catch (Throwable t)
        {
        }

        return value;
    }

    private static String clean(String value)
    {
        if (value == null)
        {
            return null;
        }

        // Turns a literal backslash-n left after properties parsing (written as \\n in the file)
        // into a line break.
        String result = value.replace("\\n", "\n");

        if (result.length() == 0 || "None".equalsIgnoreCase(result))
        {
            return null;
        }

        return result;
    }

    private static String getId(Object item)
    {
        try
        {
            // getMethod finds only public methods, inherited ones included; "item.x.Justice"
            // yields "Justice", and a name without dots is used whole.
            Object id = item.getClass().getMethod("func_77658_a").invoke(item);

            if (id == null)
            {
                return null;
            }

            String value = String.valueOf(id);
            int dot = value.lastIndexOf('.');

            return dot < 0 ? value : value.substring(dot + 1);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * Splits on line breaks and wraps each line at 52 characters, returning whether any line was
     * added. For a 60-character line whose last space at or before index 52 is at 45, the first 45
     * characters print and the trimmed rest follows. When that space is before index 20 or absent,
     * the cut falls at exactly 52.
     */
    private static boolean addWrapped(List out, String text, String color)
    {
        if (text == null || text.length() == 0)
        {
            return false;
        }

        String[] lines = text.split("\n");
        boolean printed = false;

        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];

            while (line.length() > 52)
            {
                int cut = line.lastIndexOf(' ', 52);

                if (cut < 20)
                {
                    cut = 52;
                }

                out.add(color + line.substring(0, cut));
                line = line.substring(cut).trim();
                printed = true;
            }

            if (line.length() > 0)
            {
                out.add(color + line);
                printed = true;
            }
        }

        return printed;
    }
}
