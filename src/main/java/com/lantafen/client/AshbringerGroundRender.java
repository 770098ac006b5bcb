/*
 * Keeps a short list of blades placed on the client and draws each one rising out of the ground,
 * standing, then sinking back. spawn appends a Blade holding its position, the start time and a
 * yaw aimed once at the local player, and drops the oldest beyond sixteen. init registers one
 * instance on the Forge event bus; until it succeeds, spawned blades are stored but never drawn.
 * On each RenderWorldLastEvent the handler prunes expired blades, copies the list under its lock
 * and draws the copy. Game classes, fields and methods are reached by reflection under two
 * candidate names, with zero or null defaults when none resolve.
 */
package com.lantafen.client;

import com.lantafen.patch.AWAshDebug;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AshbringerGroundRender {

    // The bus needs an object to deliver to the instance method onRenderWorldLast; init registers
    // this one instance.
    private static final Object INSTANCE = new AshbringerGroundRender();
    // Shared between spawn and the render handler; both change it only while holding its monitor.
    // Index 0 is always the oldest blade because spawn only appends.
    private static final ArrayList<Blade> BLADES = new ArrayList<>();
    // Set only after registration succeeds, so a failed init can be retried by calling init again.
    private static boolean registered = false;

    // Tunables.
    public static long CONSECRATION_RENDER_MS = 10_000L;

    public static long RISE_MS = 200L;    // how long the blade takes to come out of the ground
    public static long RECEDE_MS = 200L; // how long it sinks back at the end

    // Also sets the vertical travel: the rise offset runs from -0.8667 to +0.1333 of this height
    // as progress goes from 0 to 1.
    public static double SWORD_HEIGHT_BLOCKS = 4.50D; // blade height in blocks, used for the rise offset
    public static double SWORD_WIDTH_BLOCKS = 2.00D;  // uniform render scale of the blade
    public static double SWORD_THICKNESS_BLOCKS = 0.0625D; // One pixel of depth.

    // Applied after the yaw and before the roll.
    public static float SWORD_PITCH_DEGREES = 0.0F;
    public static float SWORD_ROLL_CORRECTION_DEGREES = 137.0F;

    // Null if ResourceLocation cannot be built, because makeResource swallows the error.
    private static final Object TEX =
            makeResource("lantafen", "textures/items/TheAshbringer.png");

    /**
     * Adds a blade at the given position. This only affects client-side rendering.
     */
    public static void spawn(double x, double y, double z) {
        // Uses the same wall clock as onRenderWorldLast, so a blade's age is the difference of the
        // two readings.
        long now = System.currentTimeMillis();

        // Lock yaw once at spawn so the blade does not turn towards the player afterwards
        float lockedYaw = yawFromSwordToLocalPlayer(x, z);

        // With sixteen blades stored, the seventeenth spawn evicts the first one added.
        synchronized (BLADES) {
            BLADES.add(new Blade(x, y, z, now, lockedYaw));

            // keep at most 16 blades
            while (BLADES.size() > 16) {
                BLADES.remove(0);
            }
        }

        // Reads the list size outside the lock, so the logged count is only informational.
        try {
            AWAshDebug.log(null, "CLIENT spawn OK lockedYaw=" + lockedYaw
                    + " at " + fmt(x, y, z) + " blades=" + BLADES.size());
        } catch (Throwable ignored) {}
    }

    /** Registers on the Forge event bus. */
    public static void init() {
        // Later calls do nothing once registration has succeeded.
        if (registered) return;
        try {
            Object bus = getForgeBus();
            // register is looked up with an Object parameter, so it accepts this class without a
            // compile-time bus type.
            Method m = bus.getClass().getMethod("register", Object.class);
            m.invoke(bus, INSTANCE);
            registered = true;
            AWAshDebug.log("AshbringerGroundRender registered: fixed locked yaw, pitch="
                    + SWORD_PITCH_DEGREES + ", roll=" + SWORD_ROLL_CORRECTION_DEGREES);
        } catch (Throwable t) {
            try { AWAshDebug.log("AshbringerGroundRender register FAILED:" + t.getClass().getName() + ":" + t.getMessage()); } catch (Throwable ignored) {}
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        // Read once per frame so every blade in the frame is aged against the same instant.
        long now = System.currentTimeMillis();

        float partial = 0f;
        try { partial = event.partialTicks; } catch (Throwable ignored) {}

        ArrayList<Blade> snapshot;
        // Pruning and copying under the lock lets the draw loop below run without holding it.
        synchronized (BLADES) {
            // Prune expired blades
            Iterator<Blade> it = BLADES.iterator();
            while (it.hasNext()) {
                Blade b = it.next();
                long age = now - b.start;
                // A blade aged exactly CONSECRATION_RENDER_MS is kept one more frame;
                // visibilityProgress gives 0 for it, so it is drawn fully sunk.
                if (age > CONSECRATION_RENDER_MS) it.remove();
            }

            snapshot = new ArrayList<>(BLADES);
        }

        if (!snapshot.isEmpty()) {
            try { AWAshDebug.logThrottle("render_count", 2000L, null, "RenderWorldLast blades=" + snapshot.size() + " lockedYaw"); } catch (Throwable ignored) {}
        }

        for (Blade b : snapshot) {
            long age = now - b.start;
            renderBlade(b, age, partial);
        }
    }

    private static void renderBlade(Blade b, long age, float partial) {
        try {
            // Camera position from RenderManager's static render offsets
            double camX = getStaticDouble("net.minecraft.client.renderer.entity.RenderManager", "renderPosX", "field_78725_b");
            double camY = getStaticDouble("net.minecraft.client.renderer.entity.RenderManager", "renderPosY", "field_78726_c");
            double camZ = getStaticDouble("net.minecraft.client.renderer.entity.RenderManager", "renderPosZ", "field_78723_d");

            // Linear rise/recede progress.
            double k = visibilityProgress(age);

            // Start mostly submerged, then rise to full height.
            double yOff = (SWORD_HEIGHT_BLOCKS * -0.8666666666666667D) + (SWORD_HEIGHT_BLOCKS * k);

            // With height 4.5, progress 0 gives an offset of -3.9, progress 0.5 gives -1.65 and
            // progress 1 gives +0.6 above the spawn y.
            double y = b.y + yOff;

            // Debug throttle
            try {
                AWAshDebug.logThrottle("render_blade", 2000L, null,
                        "renderBlade lockedYaw=" + b.yaw
                                + " roll=" + SWORD_ROLL_CORRECTION_DEGREES
                                + " age=" + age
                                + " world=" + fmt(b.x, b.y, b.z)
                                + " cam=" + fmt(camX, camY, camZ));
            } catch (Throwable ignored) {}

            // Pushing all attribute bits means the enable and disable calls below are undone by
            // glPopAttrib in the finally block.
            GL11.glPushMatrix();
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            try {
                // Places the blade at its world position minus the camera position read above.
                GL11.glTranslated(b.x - camX, y - camY, b.z - camZ);

                // Yaw is locked at spawn; roll trims the final vertical axis
                GL11.glRotatef(b.yaw, 0f, 1f, 0f);
                // Fixed-function GL applies the last rotation to vertices first, so the roll turns
                // the blade about its own Z axis, then the pitch tilts it, then the locked yaw
                // turns it about world Y.
                GL11.glRotatef(SWORD_PITCH_DEGREES, 1f, 0f, 0f);
                GL11.glRotatef(SWORD_ROLL_CORRECTION_DEGREES, 0f, 0f, 1f);

                // Scale uniformly on X/Y/Z so the plane keeps its aspect ratio.
                float width = (float) SWORD_WIDTH_BLOCKS;
                // Combined with the 1.5 scale in drawExtrudedItemLikeHeldSword, a width of 2.0
                // makes the textured square 3 blocks across.
                GL11.glScalef(width, width, width);

                // A failure here throws to the outer catch, but the finally block still pops the
                // attributes and matrix pushed above.
                bindTexture(TEX);

                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glDisable(GL11.GL_LIGHTING);

                // Draw both faces.
                GL11.glDisable(GL11.GL_CULL_FACE);

                GL11.glEnable(GL11.GL_DEPTH_TEST);

                GL11.glEnable(GL11.GL_ALPHA_TEST);

                // With blending off, the alpha test is what keeps transparent texels of the sprite
                // from being drawn.
                GL11.glDisable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glColor4f(1f, 1f, 1f, 1f);

                drawExtrudedItemLikeHeldSword();

                GL11.glColor4f(1f, 1f, 1f, 1f);
                GL11.glDepthMask(true);

            } finally {
                // Restore state even if drawing failed.
                try { GL11.glColor4f(1f, 1f, 1f, 1f); } catch (Throwable ignored) {}
                // Each restore is wrapped separately so one failing call cannot skip the pops that
                // follow; attributes are popped before the matrix, the reverse of the push order.
                try { GL11.glDepthMask(true); } catch (Throwable ignored) {}

                try { GL11.glPopAttrib(); } catch (Throwable ignored) {}
                try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            }

        } catch (Throwable t) {
            // Uses its own throttle key, so failure logs are limited separately from the normal
            // per-blade log.
            try { AWAshDebug.logThrottle("render_blade_fail", 1000L, null, "renderBlade FAILED:" + t.getClass().getName() + ":" + t.getMessage()); } catch (Throwable ignored) {}
        }
    }

    /**
     * Linear progress for rise and recession.
     * 0.0 -> blade is below the terrain.
     * 1.0 -> blade is at full height.
     */
    private static double visibilityProgress(long age) {
        // A negative age, such as after the clock moves backwards, keeps the blade fully sunk.
        if (age < 0L) return 0.0D;

        // Rising: with RISE_MS 200, age 100 gives 0.5; Math.max keeps the divisor at least 1.
        if (age < RISE_MS) {
            return clamp((double) age / (double) Math.max(1L, RISE_MS));
        }

        // Receding: with a 10000 ms lifetime and RECEDE_MS 200, age 9900 gives (10000 - 9900) /
        // 200 = 0.5 and age 10000 gives 0.
        if (age >= CONSECRATION_RENDER_MS - RECEDE_MS) {
            double remaining = (double) (CONSECRATION_RENDER_MS - age)
                    / (double) Math.max(1L, RECEDE_MS);
            return clamp(remaining);
        }

        // Between the rise and the recede window the blade stays at full height.
        return 1.0D;
    }

    private static double clamp(double value) {
        return value < 0.0D ? 0.0D : (value > 1.0D ? 1.0D : value);
    }

    // Returns a yaw in degrees from atan2(-dx, dz): a player directly at +z gives 0 and one
    // directly at +x gives -90.
    private static float yawFromSwordToLocalPlayer(double sx, double sz) {
        try {
            Object mc = invokeFirst(Class.forName("net.minecraft.client.Minecraft"), null,
                    new String[]{"func_71410_x", "getMinecraft"},
                    new Class[0], new Object[0]);
            Object player = getFieldAny(mc,
                    "field_71439_g", // Minecraft.thePlayer
                    "thePlayer");

            // With no local player the yaw defaults to 0.
            if (player == null) return 0.0f;

            double px = getDoubleField(player, "field_70165_t", "posX");
            double pz = getDoubleField(player, "field_70161_v", "posZ");

            double dx = px - sx;
            double dz = pz - sz;

            // When the player stands on the spawn point the direction is undefined, so the
            // player's own yaw is used instead.
            if (Math.abs(dx) < 1e-6 && Math.abs(dz) < 1e-6) {
                return getFloatField(player, "field_70177_z", "rotationYaw");
            }

            return (float) (Math.atan2(-dx, dz) * 180.0 / Math.PI);
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    private static void drawExtrudedItemLikeHeldSword() {
        // Render with the same 2D item extrusion Minecraft uses for held item sprites.
        try {
            Class<?> tessClass = Class.forName("net.minecraft.client.renderer.Tessellator");
            // Reads the static Tessellator instance under its SRG name only.
            Object tess = tessClass.getField("field_78398_a").get(null);

            Class<?> renderItemClass = Class.forName("net.minecraft.client.renderer.ItemRenderer");
            // Looked up only by its SRG name; if it is absent, the exception lands in the catch
            // and the flat quad is drawn instead.
            Method renderItemIn2D = renderItemClass.getMethod(
                    "func_78439_a",
                    tessClass,
                    float.class,
                    float.class,
                    float.class,
                    float.class,
                    int.class,
                    int.class,
                    float.class
            );

            GL11.glPushMatrix();
            try {
                // Center the square item plane at the origin and scale it up; keep the extrusion thin.
                GL11.glTranslatef(-0.75f, -0.75f, -0.03125f);
                GL11.glScalef(1.50f, 1.50f, 1.50f);
                renderItemIn2D.invoke(null, tess, 0f, 1f, 1f, 0f, 128, 128, 0.0625F);
            } finally {
                // Popping in finally keeps the matrix stack balanced when invoke throws, before
                // the fallback draws with the outer transform.
                GL11.glPopMatrix();
            }
        } catch (Throwable ignored) {
            // Fallback: a flat textured quad.
            drawSquareQuad(0.75f, 0.75f, 0.0f);
        }
    }

    // Spans ±x by ±y at depth z; texture v is 1 at the bottom vertices, so the image is drawn
    // upright. The fallback's ±0.75 matches the span of the centered extrusion.
    private static void drawSquareQuad(float x, float y, float z) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0f, 1f); GL11.glVertex3f(-x, -y, z);
        GL11.glTexCoord2f(1f, 1f); GL11.glVertex3f( x, -y, z);
        GL11.glTexCoord2f(1f, 0f); GL11.glVertex3f( x,  y, z);
        GL11.glTexCoord2f(0f, 0f); GL11.glVertex3f(-x,  y, z);
        GL11.glEnd();
    }

    // -------------------- GL helpers --------------------

    private static void bindTexture(Object resourceLocation) throws Exception {
        // A null texture manager makes texMgr.getClass throw; renderBlade catches that and skips
        // the blade.
        Object mc = invokeFirst(Class.forName("net.minecraft.client.Minecraft"), null,
                new String[]{"func_71410_x", "getMinecraft"}, new Class[0], new Object[0]);
        Object texMgr = getFieldAny(mc, "field_71446_o", "renderEngine"); // Minecraft.renderEngine
        invokeFirst(texMgr.getClass(), texMgr,
                new String[]{"func_110577_a", "bindTexture"},
                new Class[]{Class.forName("net.minecraft.util.ResourceLocation")},
                new Object[]{resourceLocation});
    }

    private static Object makeResource(String domain, String path) {
        try {
            Class<?> rl = Class.forName("net.minecraft.util.ResourceLocation");
            return rl.getConstructor(String.class, String.class).newInstance(domain, path);
        } catch (Throwable t) {
            return null;
        }
    }

    // -------------------- Forge bus + reflection --------------------

    private static Object getForgeBus() throws Exception {
        // Tries EVENT_BUS, then the SRG field name, then a scan; the first one that yields a value
        // wins.
        Class<?> mf = Class.forName("net.minecraftforge.common.MinecraftForge");

        // deobf name
        try {
            Field f = mf.getField("EVENT_BUS");
            return f.get(null);
        } catch (Throwable ignored) {}

        // SRG name
        try {
            Field f = mf.getField("field_77689_a");
            return f.get(null);
        } catch (Throwable ignored) {}

        // Last resort: scan public fields and return the first field whose class name contains "EventBus"
        for (Field f : mf.getFields()) {
            Object val = f.get(null);
            if (val != null && val.getClass().getName().contains("EventBus")) return val;
        }
        // Reached only when no candidate matched, so init logs the failure and stays unregistered.
        throw new NoSuchFieldException("EVENT_BUS");
    }

    // Tries both public static field names and returns 0.0 if the class or both fields cannot be
    // read.
    private static double getStaticDouble(String clazz, String f1, String f2) {
        try {
            Class<?> c = Class.forName(clazz);
            try {
                Field f = c.getField(f1);
                return f.getDouble(null);
            } catch (Throwable ignored) {}
            try {
                Field f = c.getField(f2);
                return f.getDouble(null);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
        return 0.0;
    }

    // Walks from the runtime class up through its superclasses, trying both names at each level
    // before going up; returns null if none match, and throws if obj is null.
    private static Object getFieldAny(Object obj, String f1, String f2) throws Exception {
        Class<?> c = obj.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(f1);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Throwable ignored) {}
            try {
                Field f = c.getDeclaredField(f2);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }

    // Same lookup as getFieldAny, but reads a double and returns 0.0 when nothing matches.
    private static double getDoubleField(Object obj, String f1, String f2) throws Exception {
        Class<?> c = obj.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(f1);
                f.setAccessible(true);
                return f.getDouble(obj);
            } catch (Throwable ignored) {}
            try {
                Field f = c.getDeclaredField(f2);
                f.setAccessible(true);
                return f.getDouble(obj);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        return 0.0;
    }

    // Same lookup again for a float, returning 0.0f when nothing matches.
    private static float getFloatField(Object obj, String f1, String f2) throws Exception {
        Class<?> c = obj.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(f1);
                f.setAccessible(true);
                return f.getFloat(obj);
            } catch (Throwable ignored) {}
            try {
                Field f = c.getDeclaredField(f2);
                f.setAccessible(true);
                return f.getFloat(obj);
            } catch (Throwable ignored) {}
            c = c.getSuperclass();
        }
        return 0.0f;
    }

    /** Try a list of method names; includes non-public declared methods. */
    private static Object invokeFirst(Class<?> clazz, Object target, String[] names, Class[] params, Object[] args) throws Exception {
        // For each name, a declared method is tried first, then a public one, which can be
        // inherited. An exception thrown by the invoked method is swallowed too, so the same
        // method may be called a second time.
        for (String n : names) {
            // declared
            try {
                Method m = clazz.getDeclaredMethod(n, params);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (Throwable ignored) {}

            // public
            try {
                Method m = clazz.getMethod(n, params);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (Throwable ignored) {}
        }
        // Thrown only after every name failed both lookups, listing the names tried.
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    // Locale.ROOT keeps a dot as the decimal separator in log lines regardless of the system
    // locale.
    private static String fmt(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z);
    }

    // Immutable record of one blade; age and progress are computed from start on every frame,
    // never stored.
    public static final class Blade {
        public final double x, y, z;
        public final long start;
        public final float yaw; // locked at spawn

        public Blade(double x, double y, double z, long start, float yaw) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.start = start;
            this.yaw = yaw;
        }
    }
}
