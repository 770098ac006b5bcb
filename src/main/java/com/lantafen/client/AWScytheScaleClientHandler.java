package com.lantafen.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;

import org.lwjgl.opengl.GL11;

/**
 * CLIENT ONLY.
 *
 * Renders a player holding the Scythe of The Unmaker at double size.
 *
 * Listens for RenderPlayerEvent.Pre/Post and can be switched off in config/LantaFen.cfg.
 */
public class AWScytheScaleClientHandler {

    // ---------------------------
    // Config (custom file)
    // ---------------------------
    private static final String SWITCH_FILE = "config/LantaFen.cfg";
    private static final String KEY_SCYTHE_GIANT = "scythe_of_unmaker_giant";

    private static long lastLoadMs = 0L;
    private static boolean scytheGiantEnabled = true;
    private static boolean announced = false;

    // Set when onPre pushed a matrix, so onPost pops exactly that one.
    private boolean pushed = false;


    // ----------------------------------------------------------------
    // Event handlers
    // ----------------------------------------------------------------

    @SubscribeEvent
    public void onPre(RenderPlayerEvent.Pre ev) {

        try {
            // onPost pops only when this method recorded a push, so every glPushMatrix here is
            // matched by one glPopMatrix in onPost and the matrix stack stays balanced.
            if (!isScytheGiantEnabled()) return;

            if (!holdingScythe(ev.entityPlayer)) return;

            // Scale factor for the player render.
            float s = 2.0f;

            // Vertical offset applied before scaling.
            float y = 1.6f;

            GL11.glPushMatrix();
            pushed = true;
            // Translate is issued before scale, so the 1.6 offset is applied in unscaled units and
            // is not doubled by the factor of 2.
            GL11.glTranslatef(0.0f, y, 0.0f);
            GL11.glScalef(s, s, s);

        } catch (Throwable t) {
            try { System.out.println("[LantaFen] Scythe giant render pre failed: " + t); } catch (Throwable ignore) {}
        }
    }

    @SubscribeEvent
    public void onPost(RenderPlayerEvent.Post ev) {

        try {
            if (!pushed) return;
            pushed = false;

            GL11.glPopMatrix();

        } catch (Throwable t) {
            try { System.out.println("[LantaFen] Scythe giant render post failed: " + t); } catch (Throwable ignore) {}
        }
    }

    // ----------------------------------------------------------------
    // Config helpers (safe, cached)
    // ----------------------------------------------------------------

    private static boolean isScytheGiantEnabled() {
        try {
            long now = System.currentTimeMillis();

            // Avoid disk I/O every frame. Reload at most every 2 seconds.
            if (now - lastLoadMs < 2000L) return scytheGiantEnabled;
            // The timestamp is set before any I/O, so a failing read or write is also retried at
            // most once every 2 seconds. Starting at 0 makes the first call read the file.
            lastLoadMs = now;

            // A relative path, resolved against the process working directory.
            File file = new File(SWITCH_FILE);

            // If missing, create it with default=1 (ON)
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();

                Properties defaults = new Properties();
                defaults.setProperty(KEY_SCYTHE_GIANT, "1");

                FileOutputStream os = new FileOutputStream(file);
                try {
                    defaults.store(os, "Awesome Weapons - Weapon Switches");
                } finally {
                    try { os.close(); } catch (Throwable ignore) {}
                }

                scytheGiantEnabled = true;

                // Prints the creation notice at most once per run.
                if (!announced) {
                    announced = true;
                    System.out.println("[LantaFen] Created " + SWITCH_FILE + " (" + KEY_SCYTHE_GIANT + "=1)");
                }
                return true;
            }

            // Load
            Properties props = new Properties();
            FileInputStream is = new FileInputStream(file);
            try {
                props.load(is);
            } finally {
                try { is.close(); } catch (Throwable ignore) {}
            }

            String v = props.getProperty(KEY_SCYTHE_GIANT, "1");
            // Only the exact value 0 after trimming turns the feature off. Values such as false or
            // no leave it on.
            v = (v == null) ? "1" : v.trim();

            // treat "0" as off, everything else as on
            scytheGiantEnabled = !"0".equals(v);
            return scytheGiantEnabled;

        } catch (Throwable t) {
            // Fail open (ON)
            try {
                System.out.println("[LantaFen] Failed to read weapon switches config; defaulting scythe giant ON: " + t);
            } catch (Throwable ignore) {}
            scytheGiantEnabled = true;
            return true;
        }
    }

    /** True if player is holding the Scythe of The Unmaker. */
    private static boolean holdingScythe(EntityPlayer player) {
        if (player == null) return false;

        ItemStack stack = player.func_71045_bC();

        if (stack == null) return false;

        Item item = stack.func_77973_b();

        if (item == null) return false;

        // Match by class name, toString and unlocalized name: "unmaker" / "scytheoftheunmaker".
        String s = "";
        // Each part has its own try, so one failing lookup still leaves the others to match.
        try { s += item.getClass().getName().toLowerCase(); } catch (Throwable ignore) {}
        try { s += " " + String.valueOf(item).toLowerCase(); } catch (Throwable ignore) {}
        try { s += " " + String.valueOf(item.func_77658_a()).toLowerCase(); } catch (Throwable ignore) {}

        // Any item whose combined names contain unmaker matches, and the second test already
        // covers the first.
        return s.indexOf("scytheoftheunmaker") >= 0 || s.indexOf("unmaker") >= 0;
    }
}
