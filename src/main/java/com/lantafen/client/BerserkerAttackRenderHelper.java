/*
 * Replaces the held-item drawing of any item recognised as a Berserker with one of two textures:
 * an attack image while the holder swings or uses an item, and a normal image otherwise. render
 * checks the stack and picks the holder from the renderer's data, or else the client player. It
 * then reads a five-number transform (pivot x, y, z, scale, Z rotation) from lazily loaded
 * properties, pushes GL state, draws and pops. All game and LWJGL calls go through reflection,
 * usually trying the first name given and then the second, and any exception reaching render makes
 * it return false so the caller draws the item as usual.
 */
package com.lantafen.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

public final class BerserkerAttackRenderHelper {
    /**
     * Merged transform table shared by every render; null until loadProps fills it on first use,
     * then never reloaded.
     */
    private static Properties props;

    private BerserkerAttackRenderHelper() {}

    /**
     * Returns true if it handled/cancelled vanilla rendering for this item.
     */
    public static boolean render(Object type, Object stack, Object[] data) {
        // These flags record which GL stacks were pushed, so the catch block pops only those and
        // keeps the matrix and attribute stacks balanced when drawing throws halfway.
        boolean pushedMatrix = false;
        boolean pushedAttrib = false;
        try {
            // A null or non-Berserker stack returns false before any GL state is touched, so the
            // caller renders it normally.
            if (stack == null || !isBerserker(stack)) return false;
            Object entity = findEntity(data);
            boolean attack = isActive(entity);
            // t holds x, y, z, scale and Z rotation in degrees, in that order; see parse for
            // defaults and partial values.
            float[] t = getTransform(attack);

            // Preserve Battlegear's sheathed/offhand item layout.
            if (isBattlegearSheathedRender()) {
                // For sheathed rendering the pivot depth is flattened to 0.
                t[2] = 0.0f;
            } else if (isBattlegearOffhandRender()) {
                // For off-hand rendering the depth is mirrored and shifted by 0.10, so z = -0.04
                // becomes 0.04 - 0.10 = -0.06.
                t[2] = -t[2] - 0.10f;
            }

            gl("glPushMatrix"); pushedMatrix = true;
            // Saving attributes here lets the depth, alpha and blend changes below all be undone
            // by the single glPopAttrib afterwards.
            glInt("glPushAttrib", 0xFFFFF); pushedAttrib = true;
            gl4("glColor4f", 1f, 1f, 1f, 1f);
            glInt("glEnable", 2929); // GL_DEPTH_TEST: restore normal 3D item depth
            glBool("glDepthMask", true);
            glInt("glEnable", 3008); // GL_ALPHA_TEST
            glIntFloat("glAlphaFunc", 516, 0.1f); // GL_GREATER
            glInt("glDisable", 3042);// GL_BLEND
            // Translate to the pivot, rotate about Z, scale, then translate back, so scaling and
            // rotation happen around (x, y, z) instead of the origin: with scale 2.5, a vertex 0.1
            // from the pivot ends up 0.25 from it.
            gl3("glTranslatef", t[0], t[1], t[2]);
            if (t[4] != 0.0f) gl4("glRotatef", t[4], 0f, 0f, 1f);
            gl3("glScalef", t[3], t[3], t[3]);
            gl3("glTranslatef", -t[0], -t[1], -t[2]);

            // The attack texture is chosen whenever isActive found the holder swinging or using an
            // item; with no holder found, the normal texture is used.
            String texture = attack ? "textures/items/BerserkerAttack.png" : "textures/items/Berserker.png";
            bindTexture("lantafen", texture);
            drawQuad();

            gl4("glColor4f", 1f, 1f, 1f, 1f);
            // Pop before the matrix so GL state is restored in the proper order.
            if (pushedAttrib) { gl("glPopAttrib"); pushedAttrib = false; }
            gl("glPopMatrix"); pushedMatrix = false;
            // True tells the caller the item is fully drawn, so BigWeaponItemRenderer skips its
            // own icon path.
            return true;
        } catch (Throwable t) {
            // Do not cancel vanilla rendering on failure, but restore any GL
            // state that was already pushed.
            if (pushedAttrib) { try { gl("glPopAttrib"); } catch (Throwable ignored) {} }
            if (pushedMatrix) { try { gl("glPopMatrix"); } catch (Throwable ignored) {} }
            return false;
        }
    }

    /**
     * Matches "berserker" case-insensitively on, in order, the item's unlocalized name, the
     * stack's display name and the item's class name. Only the display-name lookup swallows its
     * exceptions, so a failure reading the item or its unlocalized name propagates to render,
     * which returns false.
     */
    private static boolean isBerserker(Object stack) throws Exception {
        Object item = call(stack, "func_77973_b", "getItem");
        if (item == null) return false;
        String un;
        un = String.valueOf(call(item, "func_77658_a", "getUnlocalizedName")).toLowerCase(Locale.ROOT);
        if (un.contains("berserker")) return true;
        try {
            String disp = String.valueOf(call(stack, "func_82833_r", "getDisplayName")).toLowerCase(Locale.ROOT);
            if (disp.contains("berserker")) return true;
        } catch (Throwable ignored) {}
        return item.getClass().getName().toLowerCase(Locale.ROOT).contains("berserker");
    }

    /**
     * Returns the first non-null data element that has any swing or held-item member. Failing
     * that, it returns the client player read from the Minecraft singleton, or null if that lookup
     * fails.
     */
    private static Object findEntity(Object[] data) {
        if (data != null) {
            for (Object o : data) {
                if (o != null && looksLikeLiving(o)) return o;
            }
        }
        try {
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object m = mc.getMethod("func_71410_x").invoke(null);
            Field f = findField(m, "field_71439_g", "thePlayer");
            if (f == null) return null;
            return f.get(m);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Any one of the four fields or no-argument methods is enough for the object to count as a
     * living holder.
     */
    private static boolean looksLikeLiving(Object o) {
        return findField(o, "field_110158_av", "swingProgressInt") != null
                || findField(o, "field_82175_bq", "isSwingInProgress") != null
                || hasNoArgMethod(o, "func_71039_bw", "isUsingItem")
                || hasNoArgMethod(o, "func_70694_bm", "getHeldItem");
    }

    /**
     * Any one of four signals counts as active: a swing counter from 1 to 8, isUsingItem true, an
     * item-in-use count above zero, or the swing flag set. Each probe fails independently, so a
     * missing member just moves on to the next test, and a null entity is never active.
     */
    private static boolean isActive(Object e) {
        if (e == null) return false;
        try {
            Field f = findField(e, "field_110158_av", "swingProgressInt");
            if (f != null) {
                int swing = f.getInt(e);
                if (swing > 0 && swing <= 8) return true;
            }
        } catch (Throwable ignored) {}
        try {
            Object using = call(e, "func_71039_bw", "isUsingItem");
            if (Boolean.TRUE.equals(using)) return true;
        } catch (Throwable ignored) {}
        try {
            Object count = call(e, "func_71052_bv", "getItemInUseCount");
            if (count instanceof Integer && ((Integer) count).intValue() > 0) return true;
        } catch (Throwable ignored) {}
        try {
            Field f = findField(e, "field_82175_bq", "isSwingInProgress");
            if (f != null && f.getBoolean(e)) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * The mode-specific key wins, with plain "Berserker" as fallback. "Berserker(Normal)" has no
     * built-in default, so normal mode uses "Berserker" unless a file defines it.
     */
    private static float[] getTransform(boolean attack) {
        loadProps();
        String s;
        if (attack) {
            s = props.getProperty("Berserker(Attack)");
            if (s == null) s = props.getProperty("Berserker");
        } else {
            s = props.getProperty("Berserker(Normal)");
            if (s == null) s = props.getProperty("Berserker");
        }
        return parse(s);
    }

    /**
     * Later sources override earlier ones key by key: built-in defaults, then the bundled
     * resource, then each config file in the order called, so the second file wins any conflict.
     */
    private static void loadProps() {
        if (props != null) return;
        props = new Properties();
        // Built-in defaults; the bundled resource and config files may override them.
        props.setProperty("Berserker", "0.90,0.15,-0.04,2.50,0.00");
        props.setProperty("Berserker(Attack)", "0.90,0.15,-0.04,2.50,0.00");
        try {
            InputStream in = BerserkerAttackRenderHelper.class.getClassLoader()
                    .getResourceAsStream("assets/lantafen/weapon_render_offsets.properties");
            if (in != null) {
                try { props.load(in); } finally { in.close(); }
            }
        } catch (Throwable ignored) {}
        loadExternal("config/lantafen_weapon_offsets.properties");
        loadExternal("config/LantaFenOffsets.properties");
    }

    /**
     * The path is relative to the process working directory; a missing or unreadable file is
     * silently skipped.
     */
    private static void loadExternal(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) return;
            FileInputStream in = new FileInputStream(file);
            try { props.load(in); } finally { in.close(); }
        } catch (Throwable ignored) {}
    }

    /**
     * Each comma-separated part overwrites the matching default and blank parts keep it, so
     * "1.0,,0.5" gives [1.0, 0.15, 0.5, 2.5, 0]. A bad number stops parsing there, keeping the
     * values already read and the defaults after it.
     */
    private static float[] parse(String s) {
        float[] a = new float[]{0.90f, 0.15f, -0.04f, 2.50f, 0f};
        if (s == null) return a;
        try {
            String[] parts = s.split(",");
            for (int i = 0; i < parts.length && i < a.length; i++) {
                if (parts[i].trim().length() > 0) a[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (Throwable ignored) {}
        return a;
    }

    /**
     * Binds namespace:path through the client's texture manager. A missing field or method throws,
     * and render turns that into a false return.
     */
    private static void bindTexture(String namespace, String path) throws Exception {
        Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
        Object m = mc.getMethod("func_71410_x").invoke(null);
        Field f = getField(m, "field_71446_o", "renderEngine");
        Object engine = f.get(m);
        Class<?> rl = Class.forName("net.minecraft.util.ResourceLocation");
        Constructor<?> c = rl.getConstructor(String.class, String.class);
        Object loc = c.newInstance(namespace, path);
        Method bind = engine.getClass().getMethod("func_110577_a", rl);
        bind.invoke(engine, loc);
    }

    /**
     * Draws the bound texture as an extruded flat item through ItemRenderer's static drawing
     * method. If no public method matches, it falls back to the declared one and makes it
     * accessible.
     */
    private static void drawQuad() throws Exception {
        Class<?> tess = Class.forName("net.minecraft.client.renderer.Tessellator");
        Object t = tess.getField("field_78398_a").get(null);
        Class<?> ir = Class.forName("net.minecraft.client.renderer.ItemRenderer");
        Method m;
        try { m = ir.getMethod("func_78439_a", tess, float.class, float.class, float.class, float.class, int.class, int.class, float.class); }
        catch (Throwable unused) { m = ir.getDeclaredMethod("func_78439_a", tess, float.class, float.class, float.class, float.class, int.class, int.class, float.class); m.setAccessible(true); }
        m.invoke(null, t, 0.0f, 1.0f, 1.0f, 0.0f, 256, 256, 0.0625f);
    }

    /**
     * Invokes a public no-argument method by its first name and falls back to the second on any
     * failure, including when the first exists but throws; an exception from the second attempt
     * reaches the caller.
     */
    private static Object call(Object obj, String srg, String mcp) throws Exception {
        try { return obj.getClass().getMethod(srg).invoke(obj); }
        catch (Throwable unused) { return obj.getClass().getMethod(mcp).invoke(obj); }
    }

    /**
     * Only checks that a public no-argument method exists under either name; nothing is invoked.
     */
    private static boolean hasNoArgMethod(Object obj, String srg, String mcp) {
        try { obj.getClass().getMethod(srg); return true; } catch (Throwable unused) { /* try next */ }
        try { obj.getClass().getMethod(mcp); return true; } catch (Throwable unused) { return false; }
    }

    private static Field getField(Object obj, String srg, String mcp) throws Exception {
        Field f = findField(obj, srg, mcp);
        if (f == null) throw new NoSuchFieldException(srg);
        return f;
    }

    /**
     * Walks from the runtime class up through its superclasses; at each level it tries both names,
     * first as a declared field and then as a public one. It returns the first match made
     * accessible, or null for a null object or no match.
     */
    private static Field findField(Object obj, String srg, String mcp) {
        if (obj == null) return null;
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : new String[]{srg, mcp}) {
                try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; } catch (Throwable unused) { }
                try { Field f = c.getField(name); f.setAccessible(true); return f; } catch (Throwable unused) { }
            }
        }
        return null;
    }

    /**
     * Scans the current thread's stack for Battlegear's renderItemAllPasses frame; no match or any
     * failure gives false. The stack trace is captured on every render call.
     */
    private static boolean isBattlegearOffhandRender() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if ("mods.battlegear2.client.utils.BattlegearRenderHelper".equals(stack[i].getClassName())
                        && "renderItemAllPasses".equals(stack[i].getMethodName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Same stack scan as the off-hand check, looking for the renderSheathedItems frame instead.
     */
    private static boolean isBattlegearSheathedRender() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if ("mods.battlegear2.client.utils.BattlegearRenderHelper".equals(stack[i].getClassName())
                        && "renderSheathedItems".equals(stack[i].getMethodName())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Each GL helper looks up GL11 and the named method by reflection on every call and invokes it
     * statically; lookup and invocation failures propagate to render.
     */
    private static void gl(String name) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name).invoke(null); }
    private static void gl3(String name, float a, float b, float c) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, float.class, float.class, float.class).invoke(null, a, b, c); }
    private static void gl4(String name, float a, float b, float c, float d) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, float.class, float.class, float.class, float.class).invoke(null, a, b, c, d); }
    private static void glInt(String name, int a) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, int.class).invoke(null, a); }
    private static void glInt2(String name, int a, int b) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, int.class, int.class).invoke(null, a, b); }
    private static void glIntFloat(String name, int a, float b) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, int.class, float.class).invoke(null, a, b); }
    private static void glBool(String name, boolean a) throws Exception { Class.forName("org.lwjgl.opengl.GL11").getMethod(name, boolean.class).invoke(null, a); }
}
