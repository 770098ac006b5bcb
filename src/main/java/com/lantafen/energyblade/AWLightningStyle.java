/*
 * Picks lightning parameters for an item from the display name returned by func_82833_r. norm
 * lower-cases the name and strips spaces and punctuation. The result is then tested for substrings
 * in a fixed order, and the first match chooses a colour plus a preset or custom values. A null
 * stack, no match or any exception gives null.
 */
package com.lantafen.energyblade;

import net.minecraft.item.ItemStack;
import net.minecraft.util.Vec3;

public final class AWLightningStyle
{
    public final Vec3 color;
    public final int count;
    public final float scale;
    public final float alpha;
    public final int intensity;

    private AWLightningStyle(Vec3 color, int count, float scale, float alpha, int intensity)
    {
        this.color = color;
        this.count = count;
        this.scale = scale;
        this.alpha = alpha;
        this.intensity = intensity;
    }

    /**
     * normal gives 2 bolts, scale 0.95, alpha 0.52 and intensity 2. god raises scale to 1.875,
     * alpha to 0.56 and intensity to 3.
     */
    public static AWLightningStyle normal(Vec3 color)
    {
        return new AWLightningStyle(color, 2, 0.95F, 0.52F, 2);
    }

    public static AWLightningStyle god(Vec3 color)
    {
        return new AWLightningStyle(color, 2, 1.875F, 0.56F, 3);
    }

    private static AWLightningStyle custom(Vec3 color, int count, float scale, float alpha, int intensity)
    {
        return new AWLightningStyle(color, count, scale, alpha, intensity);
    }

    public static AWLightningStyle get(ItemStack stack)
    {
        if (stack == null)
        {
            return null;
        }

        try
        {
            return get(stack.func_82833_r());
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static AWLightningStyle get(String name)
    {
        // The first passing test wins. For example, "Energy Blade" normalises to "energyblade" and
        // gets normal with colour (0, 0.85, 1).
        String n = norm(name);

        if (n.indexOf("deletedw10xxxxxxx") >= 0)
        {
            return god(Vec3.func_72443_a(1.0D, 1.0D, 1.0D));
        }

        if (n.indexOf("energyblade") >= 0 || n.indexOf("deletedw13x") >= 0)
        {
            return normal(Vec3.func_72443_a(0.0D, 0.85D, 1.0D));
        }

        if (n.indexOf("deletedw08x") >= 0)
        {
            return custom(Vec3.func_72443_a(1.0D, 1.0D, 0.0D), 2, 1.425F, 0.54F, 2);
        }

        // The bare "unmaker" test already covers "scytheoftheunmaker".
        if (n.indexOf("scytheoftheunmaker") >= 0 || n.indexOf("unmaker") >= 0)
        {
            return custom(Vec3.func_72443_a(0.0D, 0.45D, 1.0D), 2, 1.425F, 0.62F, 2);
        }

        if (n.indexOf("quelserrar") >= 0)
        {
            return normal(Vec3.func_72443_a(0.0D, 1.0D, 0.0D));
        }

        if (n.indexOf("cataclysmicworldsplitter") >= 0 || n.indexOf("deletedw12xxxxxxxxxxxx") >= 0 || n.indexOf("skysplitter") >= 0)
        {
            return normal(Vec3.func_72443_a(1.0D, 0.0D, 0.0D));
        }

        if (n.indexOf("penetratingshadow") >= 0)
        {
            return custom(Vec3.func_72443_a(0.62D, 0.0D, 1.0D), 2, 0.95F, 0.72F, 2);
        }

        if (n.indexOf("edgeofnight") >= 0)
        {
            return custom(Vec3.func_72443_a(0.38D, 0.38D, 0.38D), 2, 0.95F, 0.95F, 2);
        }

        return null;
    }

    private static String norm(String value)
    {
        if (value == null)
        {
            return "";
        }

        // Removes space, underscore, period, apostrophe, comma, hyphen and colon, so "Quel'Serrar"
        // becomes "quelserrar".
        return value.toLowerCase()
                .replace(" ", "")
                .replace("_", "")
                .replace(".", "")
                .replace("'", "")
                .replace(",", "")
                .replace("-", "")
                .replace(":", "");
    }
}
