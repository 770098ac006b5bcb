/*
 * Forge item renderer for large weapons, used only for equipped and first-person views. renderItem
 * first offers the stack to BerserkerAttackRenderHelper and stops if that drew it. Otherwise it
 * takes the item's icon, looks up a per-item transform (pivot x, y, z, scale, Z rotation) by
 * unlocalized name, and draws the icon scaled and rotated around that pivot. Transforms are loaded
 * once into a shared table from a built-in default, the bundled resource and a config file, and
 * that file is written from the loaded table when absent.
 */
package com.lantafen.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

public class BigWeaponItemRenderer implements IItemRenderer {
    /**
     * Shared transform table; null until loadTransforms runs on the first getTransform call.
     */
    private static Properties transforms;

    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        // Returning false for every other view (inventory, dropped entity) leaves those to vanilla
        // rendering.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        return false; // We draw the whole item ourselves.
    }

    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        // The Berserker helper draws its own texture; when it succeeds nothing
        // else is drawn here.
        if (BerserkerAttackRenderHelper.render(type, stack, data)) return;
        if (stack == null) return;
        IIcon icon = stack.func_77954_c();
        if (icon == null) return;

        // A missing or bad entry falls back to the "default" key and then to parse's built-in
        // values.
        float[] t = getTransform(stack);

        float x = t[0], y = t[1], z = t[2], s = t[3];
        float rot = t[4];
        // Preserve Battlegear's own sheath/off-hand item placement.
        if (isBattlegearSheathedRender()) {
            z = 0.0f;
        } else if (isBattlegearOffhandRender()) {
            // Off-hand mirrors the pivot depth and shifts it by 0.10: z = 0.0 becomes -0.10.
            z = -z - 0.10f;
        }
        GL11.glPushMatrix();
        // Same pivot sequence as the Berserker helper: translate to (x, y, z), rotate about Z,
        // scale, then translate back, so the weapon grows around the pivot rather than the origin.
        GL11.glTranslatef(x, y, z);
        if (rot != 0.0f) {
            GL11.glRotatef(rot, 0.0f, 0.0f, 1.0f);
        }
        GL11.glScalef(s, s, s);
        GL11.glTranslatef(-x, -y, -z);

        // The icon's UV coordinates point into the item texture atlas, so that atlas must be bound
        // before drawing.
        Minecraft.func_71410_x().field_71446_o.func_110577_a(TextureMap.field_110576_c);

        // Draws the icon's UV rectangle from the atlas as an extruded flat item, using the icon's
        // own width and height.
        ItemRenderer.func_78439_a(
                Tessellator.field_78398_a,
                icon.func_94212_f(),
                icon.func_94206_g(),
                icon.func_94209_e(),
                icon.func_94210_h(),
                icon.func_94211_a(),
                icon.func_94216_b(),
                0.0625f
        );

        GL11.glPopMatrix();
    }

    private static boolean isBattlegearOffhandRender() {
        try {
            // Detects Battlegear's off-hand render path by its caller frame.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length; ++i) {
                if ("mods.battlegear2.client.utils.BattlegearRenderHelper".equals(stack[i].getClassName())
                        && "renderItemAllPasses".equals(stack[i].getMethodName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * The key is the item's unlocalized name, or "default" when the item, its name or the lookup
     * is missing or throws.
     */
    private static float[] getTransform(ItemStack stack) {
        loadTransforms();
        String key = "default";
        try {
            if (stack.func_77973_b() != null) {
                key = stack.func_77973_b().func_77658_a();
                if (key == null) key = "default";
            }
        } catch (Throwable ignored) {
            key = "default";
        }
        String entry = lookup(key);
        if (entry == null) entry = transforms.getProperty("default");
        return parse(entry);
    }

    /**
     * Tries the full key, then without an "item." prefix, then the part after the last dot. For
     * "item.lantafen.berserker" that is the full key, then "lantafen.berserker", then "berserker".
     * A key ending in a dot skips the last step.
     */
    private static String lookup(String key) {
        String value = transforms.getProperty(key);
        if (value != null) return value;
        if (key.startsWith("item.")) {
            value = transforms.getProperty(key.substring(5));
            if (value != null) return value;
        }
        int dot = key.lastIndexOf('.');
        if (dot >= 0 && dot < key.length() - 1) {
            return transforms.getProperty(key.substring(dot + 1));
        }
        return null;
    }

    private static float[] parse(String value) {
        // Same partial-override parsing as the Berserker helper, but with z 0.0 and scale 2.0 as
        // defaults.
        float[] result = new float[] {0.90f, 0.15f, 0.00f, 2.00f, 0.00f};
        if (value == null) return result;
        try {
            String[] parts = value.split(",");
            for (int i = 0; i < parts.length && i < result.length; ++i) {
                String part = parts[i].trim();
                if (part.length() > 0) result[i] = Float.parseFloat(part);
            }
        } catch (Throwable ignored) {}
        return result;
    }

    private static void loadTransforms() {
        if (transforms != null) return;
        // Later loads override earlier ones key by key: built-in default, then the bundled
        // resource, then the user config.
        transforms = new Properties();
        transforms.setProperty("default", "0.9,0.15,0.0,2.0,0.0");

        // Read the defaults that ship inside the jar first.
        try {
            InputStream in = BigWeaponItemRenderer.class.getClassLoader()
                    .getResourceAsStream("assets/lantafen/weapon_render_offsets.properties");
            if (in != null) {
                try { transforms.load(in); } finally { in.close(); }
            }
        } catch (Throwable ignored) {}

        // Then create/read a user config. If file is missing, the bundled values are copied there,
        // so players can just edit lantafen_weapon_offsets.properties and restart Minecraft.
        try {
            File file = new File("config/lantafen_weapon_offsets.properties");
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try { transforms.load(in); } finally { in.close(); }
            } else {
                // When the config is absent, the merged table (default plus bundled values) is
                // stored there; the loaded values stay in memory either way.
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    transforms.store(out, "bluefalcon weapon renderer offsets: key=x,y,z,scale,rotZDegrees . Edit and restart Minecraft.");
                } finally {
                    out.close();
                }
            }
        } catch (Throwable ignored) {}
    }

    private static boolean isBattlegearSheathedRender() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length; ++i) {
                if ("mods.battlegear2.client.utils.BattlegearRenderHelper".equals(stack[i].getClassName())
                        && "renderSheathedItems".equals(stack[i].getMethodName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
