/*
 * Draws the Remornia item as a thin extruded sprite on each loaded player whose slot-3 equipment
 * is a Remornia stack, once per world render pass. init() registers one instance on the Forge
 * event bus. Each onRenderWorldLast call first lets RemorniaTrailHooks spawn particles, then walks
 * the client world's player list and calls renderForPlayer for each match. renderForPlayer places
 * the sprite relative to the camera, hands the pose to RemorniaAnimationHooks, binds a lazily
 * built texture and draws. All game access goes through reflection, and a failure quietly skips
 * the step or player it affects.
 */
package com.lantafen.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;

/**
 * Renders the Remornia item around players that wear it in the chest slot, extruded thin like a held sword.
 */
public class RemorniaOrbitRenderer {
    /**
     * Set only after the bus registration call returns, so a failed attempt leaves it false and a
     * later init() tries again; once it is true, further calls do nothing, so the handler is not
     * registered twice.
     */
    private static boolean registered = false;
    /**
     * ResourceLocation for the sprite, built on the first bindRemorniaTexture call and reused for
     * every later bind.
     */
    private static Object remorniaTex = null;

    public static void init() {
        if (registered) return;
        try {
            Class<?> minecraftForgeClass = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object bus = minecraftForgeClass.getField("EVENT_BUS").get(null);
            Method register = bus.getClass().getMethod("register", Object.class);
            register.invoke(bus, new RemorniaOrbitRenderer());
            registered = true;
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        // A null event means no interpolation, so positions use the previous-tick values.
        float partialTicks = event == null ? 0.0F : event.partialTicks;
        // Trails run in their own try so that a failure there cannot stop the sprite rendering
        // below.
        try {
            RemorniaTrailHooks.spawnTrails(partialTicks);
        } catch (Throwable ignored) {
        }
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
            if (minecraft == null) return;

            Object world = getField(minecraft, "field_71441_e");
            if (world == null) return;

            Object players = getField(world, "field_73010_i");
            if (!(players instanceof List)) return;

            // Every player in the client world is checked, the local one included, so the sprite
            // is drawn for yourself as well as for others in view.
            for (Object player : (List<?>) players) {
                if (player == null) continue;
                if (hasRemorniaChestEquipped(player)) {
                    renderForPlayer(player, partialTicks);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads equipment slot index 3 through func_71124_b; any reflection error counts as not
     * equipped.
     */
    private static boolean hasRemorniaChestEquipped(Object player) {
        try {
            Method getEquipmentInSlot = player.getClass().getMethod("func_71124_b", int.class);
            return isRemornia(getEquipmentInSlot.invoke(player, 3));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matches by name: the item's func_77658_a string, or its toString when that call fails or
     * returns null, must contain "remornia" in any case, matched in the default locale.
     */
    private static boolean isRemornia(Object stack) {
        if (stack == null) return false;
        try {
            Object item = stack.getClass().getMethod("func_77973_b").invoke(stack);
            if (item == null) return false;
            String unlocalized = null;
            try {
                unlocalized = (String) item.getClass().getMethod("func_77658_a").invoke(item);
            } catch (Throwable ignored) {
            }
            if (unlocalized == null) unlocalized = String.valueOf(item);
            return unlocalized != null && unlocalized.toLowerCase().contains("remornia");
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void renderForPlayer(Object player, float partialTicks) {
        GL11.glPushMatrix();
        // Attributes are saved along with the matrix so that the pops in finally undo the state
        // changes below and the rest of the frame is untouched.
        GL11.glPushAttrib(0x000FFFFF);
        try {
            // Each axis blends the previous and current position by partialTicks; previous 10.0,
            // current 12.0 and partialTicks 0.25 give 10.5, which keeps the sprite smooth between
            // ticks.
            double playerX = interp(getDoubleField(player, "field_70142_S"), getDoubleField(player, "field_70165_t"), partialTicks);
            double playerY = interp(getDoubleField(player, "field_70137_T"), getDoubleField(player, "field_70163_u"), partialTicks);
            double playerZ = interp(getDoubleField(player, "field_70136_U"), getDoubleField(player, "field_70161_v"), partialTicks);

            Class<?> renderManagerClass = Class.forName("net.minecraft.client.renderer.entity.RenderManager");

            // Subtracting the static RenderManager values turns the world position into an offset
            // from the render origin, so the sprite lands on the player in camera-relative space.
            GL11.glTranslated(
                    playerX - getStaticDouble(renderManagerClass, "field_78725_b"),
                    playerY - getStaticDouble(renderManagerClass, "field_78726_c"),
                    playerZ - getStaticDouble(renderManagerClass, "field_78723_d")
            );

            // Face the body yaw, then apply the current animation transform.
            float bodyYaw = getBodyYaw(player, partialTicks);
            // Order matters: the yaw turn comes first so RemorniaAnimationHooks works in the
            // player's facing frame, and the 1.15 scale after it enlarges only the sprite, not the
            // animation offsets.
            GL11.glRotatef(-bodyYaw, 0.0F, 1.0F, 0.0F);
            RemorniaAnimationHooks.applyRenderTransform(player, partialTicks, bodyYaw);

            GL11.glScalef(1.15F, 1.15F, 1.15F);

            bindRemorniaTexture();

            // Lighting and face culling are off so both faces of the flat sprite show at full
            // brightness. Depth and alpha tests are on so transparent texels cut out while the
            // sprite still hides behind terrain.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            drawExtrudedItemLikeHeldSword();
        } catch (Throwable ignored) {
        } finally {
            // These run even after a failure midway, so the matrix and attribute stacks stay
            // balanced. Each is wrapped on its own so that one failing call does not skip the
            // next.
            try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
            try { GL11.glPopAttrib(); } catch (Throwable ignored) {}
            try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Prefers the field_70760_ar/field_70761_aq pair and falls back to field_70126_B/field_70177_z
     * if either read fails; a failure in the fallback pair propagates and makes renderForPlayer
     * skip this player.
     */
    private static float getBodyYaw(Object player, float partialTicks) throws Exception {
        try {
            float prev = getFloatField(player, "field_70760_ar");
            float curr = getFloatField(player, "field_70761_aq");
            return interpFloat(prev, curr, partialTicks);
        } catch (Throwable ignored) {
        }
        float prev = getFloatField(player, "field_70126_B");
        float curr = getFloatField(player, "field_70177_z");
        return interpFloat(prev, curr, partialTicks);
    }

    private static void bindRemorniaTexture() throws Exception {
        Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
        Object minecraft = minecraftClass.getMethod("func_71410_x").invoke(null);
        Object textureManager = getField(minecraft, "field_71446_o");
        // Only the ResourceLocation is kept; the texture manager is looked up again on every call.
        if (remorniaTex == null) {
            Class<?> resourceLocationClass = Class.forName("net.minecraft.util.ResourceLocation");
            remorniaTex = resourceLocationClass
                    .getConstructor(String.class, String.class)
                    .newInstance("lantafen", "textures/items/Remornia.png");
        }
        Class<?> resourceLocationClass = Class.forName("net.minecraft.util.ResourceLocation");
        Method bindTexture = textureManager.getClass().getMethod("func_110577_a", resourceLocationClass);
        bindTexture.invoke(textureManager, remorniaTex);
    }

    /**
     * Draws the item with ItemRenderer's 2D extrusion, thin along Z.
     * If reflection fails, falls back to a flat square quad.
     */
    private static void drawExtrudedItemLikeHeldSword() {
        try {
            Class<?> tessellatorClass = Class.forName("net.minecraft.client.renderer.Tessellator");
            Object tessellator = tessellatorClass.getField("field_78398_a").get(null);
            Class<?> itemRendererClass = Class.forName("net.minecraft.client.renderer.ItemRenderer");
            Method renderItemIn2D = itemRendererClass.getMethod(
                    "func_78439_a",
                    tessellatorClass,
                    float.class, float.class, float.class, float.class,
                    int.class, int.class, float.class
            );

            GL11.glPushMatrix();
            try {
                // Center the 1.5-scaled item quad, then give it a short Z thickness.
                GL11.glTranslatef(-0.75F, -0.75F, -0.03125F);
                // Translate then scale maps a local coordinate v to 1.5v - 0.75, so a unit-wide
                // quad spans -0.75 to 0.75, the same extent as the fallback quad; depth is scaled
                // by 1.5 too.
                GL11.glScalef(1.50F, 1.50F, 1.50F);
                renderItemIn2D.invoke(null, tessellator, 0.0F, 1.0F, 1.0F, 0.0F, 128, 128, 0.0625F);
            } finally {
                // Popped in finally so the local translate and scale never leak into the caller's
                // matrix, even when the call throws.
                GL11.glPopMatrix();
            }
        } catch (Throwable ignored) {
            // On any reflection failure a flat quad 1.5 wide at z 0 is drawn instead, so the
            // texture still shows, only without thickness.
            drawSquareQuad(0.75F, 0.75F, 0.0F);
        }
    }

    /**
     * Vertices run counter-clockwise from bottom left, and V goes from 1 at the bottom to 0 at the
     * top so the image is drawn upright.
     */
    private static void drawSquareQuad(float halfX, float halfY, float z) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0.0F, 1.0F); GL11.glVertex3f(-halfX, -halfY, z);
        GL11.glTexCoord2f(1.0F, 1.0F); GL11.glVertex3f(halfX, -halfY, z);
        GL11.glTexCoord2f(1.0F, 0.0F); GL11.glVertex3f(halfX, halfY, z);
        GL11.glTexCoord2f(0.0F, 0.0F); GL11.glVertex3f(-halfX, halfY, z);
        GL11.glEnd();
    }

    /**
     * Walks up the class chain with getDeclaredField so private and inherited fields are found.
     * The first class that declares the name wins, and NoSuchFieldException is thrown when none
     * does.
     */
    private static Object getField(Object obj, String obf) throws Exception {
        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(obf);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(obf);
    }

    /**
     * Accepts any boxed Number; a null or non-numeric value throws, which callers treat as
     * failure.
     */
    private static double getDoubleField(Object obj, String obf) throws Exception {
        Object v = getField(obj, obf);
        return v instanceof Double ? (Double) v : ((Number) v).doubleValue();
    }

    private static double getStaticDouble(Class<?> cls, String obf) throws Exception {
        Object v = cls.getField(obf).get(null);
        return v instanceof Double ? (Double) v : ((Number) v).doubleValue();
    }

    private static float getFloatField(Object obj, String obf) throws Exception {
        Object v = getField(obj, obf);
        return v instanceof Float ? (Float) v : ((Number) v).floatValue();
    }

    /**
     * Linear blend: partialTicks 0 returns prev and 1 returns cur.
     */
    private static double interp(double prev, double cur, float partialTicks) {
        return prev + (cur - prev) * partialTicks;
    }

    private static float interpFloat(float prev, float cur, float partialTicks) {
        return prev + (cur - prev) * partialTicks;
    }
}
