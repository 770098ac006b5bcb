/*
 * Client-side lightning effect. spawn queues randomly shaped bolts in a shared static list, and
 * onRenderWorldLast draws and ages them on each render event until they expire. The first spawn
 * registers an instance on the Forge event bus, so nothing renders before that call. Each Bolt
 * builds its jagged segments once into a flat coordinate array. renderBolt then draws that array
 * three times per frame with different widths, colours and alpha. A bolt is dropped whenever
 * isOwnFirstPerson returns true for its owner id.
 */
package com.lantafen.energyblade;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

public final class AWClientLightningFX
{
    /**
     * Entries leave this list only when they expire or when isOwnFirstPerson removes them.
     */
    private static final List BOLTS = new ArrayList();
    private static final Random RAND = new Random();
    /**
     * The flag is set before registering, so the handler is registered just once.
     */
    private static boolean registered;

    public static void spawn(double x, double y, double z, double r, double g, double b, int count, float scale, float alpha, int intensity, int ownerEntityId)
    {
        if (!registered)
        {
            registered = true;
            MinecraftForge.EVENT_BUS.register(new AWClientLightningFX());
        }

        // Clamps count to 1..14 and intensity to 1..5. For example, count 20 spawns 14 bolts and
        // intensity 0 becomes 1. All of the bolts share an origin but each gets its own random
        // shape.
        int realCount = Math.max(1, Math.min(14, count));
        int realIntensity = Math.max(1, Math.min(5, intensity));
        for (int i = 0; i < realCount; i++)
        {
            BOLTS.add(new Bolt(x, y, z, r, g, b, scale, alpha, realIntensity, ownerEntityId));
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event)
    {
        if (BOLTS.isEmpty())
        {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();

        // Without field_71439_g there is nothing to translate by, so this frame neither draws nor
        // ages any bolt.
        if (mc == null || mc.field_71439_g == null)
        {
            return;
        }

        // Interpolates linearly from the first field toward the second by partialTicks: 10 and 11
        // with 0.25 give 10.25. Translating by the negated result places world-space vertices
        // relative to that position.
        double px = mc.field_71439_g.field_70169_q + (mc.field_71439_g.field_70165_t - mc.field_71439_g.field_70169_q) * (double) event.partialTicks;
        double py = mc.field_71439_g.field_70167_r + (mc.field_71439_g.field_70163_u - mc.field_71439_g.field_70167_r) * (double) event.partialTicks;
        double pz = mc.field_71439_g.field_70166_s + (mc.field_71439_g.field_70161_v - mc.field_71439_g.field_70166_s) * (double) event.partialTicks;

        // The attributes and matrix are restored in finally, so the blend, depth-mask and line
        // settings below cannot leak out even if drawing throws.
        GL11.glPushAttrib(-1);
        GL11.glPushMatrix();

        try
        {
            GL11.glTranslated(-px, -py, -pz);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // With additive blending the overlapping passes brighten each other. Depth writes are
            // off so translucent lines do not hide one another.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            GL11.glEnable(GL11.GL_LINE_SMOOTH);

            Iterator iterator = BOLTS.iterator();

            while (iterator.hasNext())
            {
                Bolt bolt = (Bolt) iterator.next();

                // Such bolts are removed outright, not just skipped for this frame.
                if (isOwnFirstPerson(mc, bolt.ownerId))
                {
                    iterator.remove();
                    continue;
                }

                // Age rises once per render event, so life is counted in rendered frames, not game
                // ticks.
                bolt.age++;

                if (bolt.age > bolt.life)
                {
                    iterator.remove();
                    continue;
                }

                // The fade factor runs down toward 0; life 16 at age 4 gives 0.75.
                float life = 1.0F - (float) bolt.age / (float) bolt.life;
                // The three passes go from widest to narrowest, so width 6.6 gives line widths
                // 12.4, 8.8 and 5.4. The outer and inner passes use fixed colours at low alpha.
                // Only the middle pass uses the bolt's own colour, at 0.52 of its faded alpha.
                renderBolt(bolt, bolt.width + 5.8F, 0.9F, 0.0F, 1.0F, bolt.alpha * life * 0.018F);
                renderBolt(bolt, bolt.width + 2.2F, (float) bolt.r, (float) bolt.g, (float) bolt.b, bolt.alpha * life * 0.52F);
                renderBolt(bolt, Math.max(1.7F, bolt.width - 1.2F), 1.0F, 0.75F, 1.0F, bolt.alpha * life * 0.045F);
            }
        }
        finally
        {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void renderBolt(Bolt bolt, float width, float r, float g, float b, float alpha)
    {
        GL11.glLineWidth(width);
        GL11.glColor4f(r, g, b, alpha);
        GL11.glBegin(GL11.GL_LINES);

        // lines holds six doubles per segment (start, then end), and each group becomes one
        // GL_LINES pair.
        for (int i = 0; i < bolt.lines.length; i += 6)
        {
            GL11.glVertex3d(bolt.lines[i], bolt.lines[i + 1], bolt.lines[i + 2]);
            GL11.glVertex3d(bolt.lines[i + 3], bolt.lines[i + 4], bolt.lines[i + 5]);
        }

        GL11.glEnd();
    }

    private static boolean isOwnFirstPerson(Minecraft mc, int ownerEntityId)
    {
        // A negative owner id never matches.
        if (ownerEntityId < 0 || mc == null || mc.field_71439_g == null)
        {
            return false;
        }

        try
        {
            // Any missing method or field, or a non-Integer id, leads to false, either through
            // this check or through the catch.
            Object id = mc.field_71439_g.getClass().getMethod("func_145782_y").invoke(mc.field_71439_g);

            if (!(id instanceof Integer) || ((Integer) id).intValue() != ownerEntityId)
            {
                return false;
            }

            // Once the id matches, a null field_71474_y counts as true. Otherwise the result is
            // true only when its field_74320_O is 0.
            Object gameSettings = mc.getClass().getField("field_71474_y").get(mc);

            if (gameSettings == null)
            {
                return true;
            }

            return gameSettings.getClass().getField("field_74320_O").getInt(gameSettings) == 0;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * life is 14 to 18 render events. width is 7.4 at intensity 3 or above, else 6.6.
     */
    private static final class Bolt
    {
        final double[] lines;
        final double r;
        final double g;
        final double b;
        final float alpha;
        final float width;
        int age;
        final int life;
        final int ownerId;

        Bolt(double x, double y, double z, double r, double g, double b, float scale, float alpha, int intensity, int ownerId)
        {
            this.r = r;
            this.g = g;
            this.b = b;
            this.alpha = alpha;
            this.ownerId = ownerId;
            this.life = 14 + AWClientLightningFX.RAND.nextInt(5);
            this.width = intensity >= 3 ? 7.4F : 6.6F;

            List list = new ArrayList();
            makeMain(list, x, y, z, Math.max(0.1F, scale), intensity);
            // One to three branches: 1, plus 1 at intensity 3 or more, plus a random 0 or 1. The
            // main stroke and every branch start near the same origin, and scale is raised to at
            // least 0.1.
            int branches = 1 + (intensity >= 3 ? 1 : 0) + AWClientLightningFX.RAND.nextInt(2);

            for (int i = 0; i < branches; i++)
            {
                makeBranch(list, x, y, z, Math.max(0.1F, scale), intensity);
            }

            // Segment i occupies indices 6i to 6i+5 of the flat array.
            this.lines = new double[list.size() * 6];

            for (int i = 0; i < list.size(); i++)
            {
                Segment seg = (Segment) list.get(i);
                int idx = i * 6;
                this.lines[idx] = seg.x1;
                this.lines[idx + 1] = seg.y1;
                this.lines[idx + 2] = seg.z1;
                this.lines[idx + 3] = seg.x2;
                this.lines[idx + 4] = seg.y2;
                this.lines[idx + 5] = seg.z2;
            }
        }

        private static void makeMain(List list, double x, double y, double z, float scale, int intensity)
        {
            // 4 to 9 segments: 3, plus a random 0 or 1, plus an intensity of 1 to 5.
            int segments = 3 + AWClientLightningFX.RAND.nextInt(2) + intensity;
            // The direction has yaw anywhere on the full turn and a vertical part within ±0.42.
            // The horizontal part is scaled by sqrt(1 − up²) so the direction has length 1. Total
            // length is 0.62 to 1.10 times scale.
            double yaw = AWClientLightningFX.RAND.nextDouble() * 3.141592653589793D * 2.0D;
            double upVal = (AWClientLightningFX.RAND.nextDouble() * 2.0D - 1.0D) * 0.42D;
            double horiz = Math.sqrt(Math.max(0.05D, 1.0D - upVal * upVal));
            double len = (0.62D + AWClientLightningFX.RAND.nextDouble() * 0.48D) * (double) scale;
            double dx = Math.cos(yaw) * horiz * len;
            double dz = Math.sin(yaw) * horiz * len;
            double dy = upVal * len;
            double sx = x;
            double sy = y;
            double sz = z;

            for (int i = 1; i <= segments; i++)
            {
                // Each vertex sits at fraction t along the straight path, plus jitter of up to
                // half the noise on each axis. Intensity 2 with scale 0.95 gives noise 0.228, so
                // ±0.114. Each segment starts where the last one ended, and the final vertex lands
                // near the full offset.
                double t = (double) i / (double) segments;
                double noise = (0.11D + (double) intensity * 0.065D) * (double) scale;
                double ex = x + dx * t + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                double ey = y + dy * t + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                double ez = z + dz * t + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                list.add(new Segment(sx, sy, sz, ex, ey, ez));
                sx = ex;
                sy = ey;
                sz = ez;
            }
        }

        private static void makeBranch(List list, double x, double y, double z, float scale, int intensity)
        {
            // 2 to 4 segments with a total length of 0.42 to 0.84 times scale. The start is offset
            // from the origin by up to 0.04·scale horizontally and 0.06·scale vertically.
            int segments = 2 + AWClientLightningFX.RAND.nextInt(3);
            double yaw = AWClientLightningFX.RAND.nextDouble() * 3.141592653589793D * 2.0D;
            double upVal = (AWClientLightningFX.RAND.nextDouble() * 2.0D - 1.0D) * 0.42D;
            double horiz = Math.sqrt(Math.max(0.05D, 1.0D - upVal * upVal));
            double len = (0.42D + AWClientLightningFX.RAND.nextDouble() * 0.42D) * (double) scale;
            double bx = x + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * 0.08D * (double) scale;
            double by = y + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * 0.12D * (double) scale;
            double bz = z + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * 0.08D * (double) scale;
            double dx = Math.cos(yaw) * horiz * len;
            double dz = Math.sin(yaw) * horiz * len;
            double dy = upVal * len;

            for (int i = 1; i <= segments; i++)
            {
                double t = (double) i / (double) segments;
                double noise = 0.1D * (double) scale;
                // Each step adds one segment's share of the direction to the previous vertex, so
                // jitter builds up along the branch instead of staying centred on a straight line.
                double ex = bx + dx / (double) segments + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                double ey = by + dy / (double) segments + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                double ez = bz + dz / (double) segments + (AWClientLightningFX.RAND.nextDouble() - 0.5D) * noise;
                list.add(new Segment(bx, by, bz, ex, ey, ez));
                bx = ex;
                by = ey;
                bz = ez;
            }
        }
    }

    private static final class Segment
    {
        final double x1;
        final double y1;
        final double z1;
        final double x2;
        final double y2;
        final double z2;

        Segment(double x1, double y1, double z1, double x2, double y2, double z2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.x2 = x2;
            this.y2 = y2;
            this.z2 = z2;
        }
    }
}
