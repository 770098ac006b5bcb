/*
 * Implements a held weapon that lets its holder pass through solid blocks for a limited time,
 * followed by a cooldown. Each side keeps a PhaseState per player name in CLIENT_STATES or
 * SERVER_STATES. tickCommon advances that state from both onHeldTick and PhaseHandler's
 * end-of-tick player event: idle, then armed while the reaper is held and blocking, then active
 * once the player's box overlaps a solid block, then cooling down. An active phase ends after
 * activeTicks or after GRACE_TICKS outside solid blocks, and the server then moves the player to a
 * nearby standable air spot. Durations come from LantaFen.cfg, time is counted in 50 ms wall-clock
 * ticks, and PhaseHandler also cancels wall and fall damage and the block overlay while a state is
 * active.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderBlockOverlayEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * All phase logic is static, so every instance of this behaviour shares the same state maps and
 * the single registered handler.
 */
public class ShadowAssassinsReaperBehavior extends BaseWeaponBehavior {

    /**
     * Passed to the base class constructor; it is used nowhere else in this file.
     */
    public static final WeaponDef DEF =
            new WeaponDef(
                    "ShadowAssassinsReaper",
                    "ShadowAssassinsReaper",
                    "Shadow Assassin's Reaper",
                    "I am everywhere...",
                    new String[]{
                            "~ Melts into the shadows, allowing user to phase through walls."
                    },
                    2500,
                    8.0f,
                    0,
                    0
            );

    /**
     * Set before registration is attempted, so a failed registration is not retried by later
     * constructor or onHeldTick calls.
     */
    private static boolean HANDLER_REGISTERED = false;

    /**
     * Kept apart from CLIENT_STATES, so when both sides run in one process each player gets two
     * independent states.
     */
    private static final Map<String, PhaseState> SERVER_STATES =
            new HashMap<String, PhaseState>();

    /**
     * Only the local player's state advances here, through onPlayerTick's local-player check or
     * onHeldTick on the client.
     */
    private static final Map<String, PhaseState> CLIENT_STATES =
            new HashMap<String, PhaseState>();

    private static final int DEFAULT_ACTIVE_SECONDS = 16;
    private static final int DEFAULT_COOLDOWN_SECONDS = 16;

    /**
     * At 50 ms per tick, 40 ticks is two seconds of unbroken time outside solid blocks.
     */
    private static final int GRACE_TICKS = 40;
    /**
     * Largest cube distance, in blocks, searched by moveToNearestSafeAir; a full miss tests up to
     * 151 cubed, about 3.4 million, positions.
     */
    private static final int SEARCH_RADIUS = 75;

    /**
     * Rereads the config on every call, so edits apply on the next use. Seconds are clamped to
     * 1–300 and multiplied by 20: a stored 500 becomes 300 and then 6000 ticks, and a missing key
     * appends and uses 10 seconds, which is 200 ticks.
     */
    private static int activeTicks() {
        return clampSeconds(
                readSwitchInt("Shadow_Trespass_Duration", 10),
                1,
                300
        ) * 20;
    }

    /**
     * Unlike activeTicks, the minimum is 0. A zero cooldown sets cooldownUntil to now, and
     * tickCommon clears it on the next later tick and announces readiness.
     */
    private static int cooldownTicks() {
        return clampSeconds(
                readSwitchInt("Shadow_Trespass_Cooldown", DEFAULT_COOLDOWN_SECONDS),
                0,
                300
        ) * 20;
    }

    /**
     * The minimum is checked first, so a min above max would return min.
     */
    private static int clampSeconds(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        }

        return value;
    }

    // Reads an integer from the config file; appends the default when the key is missing.
    private static int readSwitchInt(String key, int defaultValue) {
        try {
            // Relative to the process working directory; creating it lets the later append succeed
            // when no config exists yet.
            File dir = new File("config");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, "LantaFen.cfg");

            // Matching ignores letter case. wantedCompat rewrites either spelling to "No Clip", so
            // a key like "Noclip_Speed" also matches a line whose key is "no clip_speed".
            String wanted = key.toLowerCase();
            String wantedCompat = key
                    .replace("No Clip", "Noclip")
                    .replace("Noclip", "No Clip")
                    .toLowerCase();

            boolean found = false;

            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));

                try {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        String clean = line.trim();

                        // Blank lines and lines starting with # are skipped before any split.
                        if (clean.length() == 0 || clean.startsWith("#")) {
                            continue;
                        }

                        int eq = clean.indexOf('=');
                        int colon = clean.indexOf(':');

                        // Splits at the first '=' if there is one, else at the first ':', so
                        // "a:b=c" gives key "a:b" and value "c".
                        int split = eq;

                        if (split < 0) {
                            split = colon;
                        }

                        if (split < 0) {
                            continue;
                        }

                        String configKey = clean.substring(0, split).trim().toLowerCase();
                        String value = clean.substring(split + 1).trim();

                        // A matching line with an unparsable value still marks the key found, and
                        // the scan goes on. A later line with the same key can supply the number;
                        // if none does, the default is returned without appending.
                        if (configKey.equals(wanted) || configKey.equals(wantedCompat)) {
                            found = true;

                            try {
                                return Integer.parseInt(value);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } finally {
                    try {
                        reader.close();
                    } catch (Throwable ignored) {
                    }
                }
            }

            // Appends key=default as its own line, adding a newline first when the file has
            // content so the entry does not join an unterminated last line. FileWriter creates the
            // file if it is missing.
            if (!found) {
                FileWriter writer = new FileWriter(file, true);

                try {
                    if (file.length() > 0) {
                        writer.write("\n");
                    }

                    writer.write(key + "=" + defaultValue + "\n");
                } catch (Throwable ignored) {
                } finally {
                    try {
                        writer.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached when the key is missing or unparsable, or when any file access throws.
        return defaultValue;
    }

    public ShadowAssassinsReaperBehavior() {
        // Each construction attempts registration, but HANDLER_REGISTERED lets only the first
        // attempt proceed.
        super(DEF);
        registerPhaseHandler();
    }

    @Override
    public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
        // After the first call this returns at once.
        registerPhaseHandler();

        if (world == null || player == null) {
            return;
        }

        if (world.field_72995_K) {
            tickClient(player, world);
        } else {
            try {
                // Refreshes a 25-tick, level-0 effect with id 1 on every server-side held tick, so
                // it lapses shortly after the reaper is put away.
                player.func_70690_d(new PotionEffect(1, 25, 0));
            } catch (Throwable ignored) {
            }

            tickServer(player, world);
        }

        // Called on both sides, but spawnTrail returns whenever field_72995_K is true.
        spawnBlueTrail(world, player);
    }

    @Override
    public boolean onAttack(ItemStack stack, EntityPlayer attacker, EntityLivingBase target) {
        return false;
    }

    /**
     * Registers one PhaseHandler instance on the FML bus and on the Forge event bus, each looked
     * up reflectively. A failure on one bus does not stop the attempt on the other.
     */
    private static void registerPhaseHandler() {
        if (HANDLER_REGISTERED) {
            return;
        }

        HANDLER_REGISTERED = true;

        Object handler = new PhaseHandler();

        try {
            Class<?> fc = Class.forName("cpw.mods.fml.common.FMLCommonHandler");
            Object fml = fc.getMethod("instance").invoke(null);
            Object bus = fc.getMethod("bus").invoke(fml);

            bus.getClass()
                    .getMethod("register", Object.class)
                    .invoke(bus, handler);

            System.out.println("");
        } catch (Throwable t) {
            System.out.println("" + t);
        }

        try {
            Class<?> mf = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object forgeBus = mf.getField("EVENT_BUS").get(null);

            forgeBus.getClass()
                    .getMethod("register", Object.class)
                    .invoke(forgeBus, handler);

            System.out.println("");
        } catch (Throwable ignored) {
        }
    }

    private static void tickClient(EntityPlayer player, World world) {
        tickCommon(player, world, true);
    }

    private static void tickServer(EntityPlayer player, World world) {
        tickCommon(player, world, false);
    }

    /**
     * One step of the per-player state machine for one side. Branch order matters: an unfinished
     * cooldown overrides everything, a finished cooldown is cleared before the active check, an
     * active phase ignores holding and blocking, and only a state that is neither cooling nor
     * active can arm or start.
     */
    private static void tickCommon(EntityPlayer player, World world, boolean client) {
        PhaseState state = client ? clientState(player) : serverState(player);
        int now = tick(player);

        boolean holding = isHoldingReaper(player);
        boolean blocking = client ? isBlockingClient(player) : isBlockingServer(player);
        // Computed before any state change, so this tick's position decides both the grace timer
        // and the start.
        boolean inside = isInsideSolid(world, player);

        // While cooling down, any field_70145_X this state set is dropped and the state is
        // disarmed, so blocking cannot start a phase. The server shows the black trail and the
        // client prints the remaining seconds.
        if (state.active == false && state.cooldownUntil > now) {
            releaseNoClipOwned(player, state);
            state.armed = false;

            if (!client) {
                spawnBlackTrail(world, player);
            }

            if (client) {
                printCooldownSecond(player, state, now);
            }

            return;
        }

        // A cooldownUntil of 0 means none is pending; resetting it once the deadline passes makes
        // the ready message appear a single time.
        if (state.active == false && state.cooldownUntil != 0 && state.cooldownUntil <= now) {
            state.cooldownUntil = 0;

            if (client) {
                clientMessage(player, "" + EnumChatFormatting.BLUE + "Shadow Trespass is ready.");
            }
        }

        if (state.active) {
            // Reapplied every active tick, together with zeroing field_70143_R, movement control
            // and the speed handling.
            setNoClipOwned(player, state, true);
            player.field_70143_R = 0.0f;
            controlMovement(player);
            applyShadowFlightSpeed(player, client);

            if (client) {
                printActiveSecond(player, state, now);
            }

            if (!client) {
                spawnBlackTrail(world, player);
            }

            // outsideSince holds the first tick outside solid blocks and is reset whenever the box
            // overlaps one again, so only an unbroken run outside counts toward GRACE_TICKS.
            if (inside) {
                state.outsideSince = -1;
            } else if (state.outsideSince < 0) {
                state.outsideSince = now;
            }

            // Example: leaving the wall at now=1000 sets outsideSince=1000, and the phase ends at
            // now=1041, the first tick where the gap exceeds 40, unless activeUntil comes first.
            if ((state.outsideSince >= 0 && now - state.outsideSince > GRACE_TICKS)
                    || now >= state.activeUntil) {
                // Each side ends its own state; only the server removes the effects and relocates
                // the player.
                if (client) {
                    endClient(player, state, now);
                } else {
                    endServer(player, world, state, now);
                }
            }

            return;
        }

        if (holding && blocking) {
            // Recorded only on the first armed tick, so lastSafeY stays at the height where
            // blocking began.
            if (state.armed == false) {
                state.armed = true;
                state.lastSafeY = player.field_70163_u;
                state.floorClamp = player.field_70122_E;
                state.outsideSince = -1;
                state.lastCooldownPrint = 0;

                debug(player,
                        "" + (client ? "client" : "server")
                                + " floorClamp=" + state.floorClamp);
            }

            setNoClipOwned(player, state, true);

            // Before any block is entered, a player armed with field_70122_E set is held at or
            // above lastSafeY with downward field_70181_x cancelled. With field_70145_X set, this
            // keeps them from dropping below their starting height.
            if (state.floorClamp && !inside) {
                if (player.field_70163_u < state.lastSafeY) {
                    setPosition(player, player.field_70165_t, state.lastSafeY, player.field_70161_v);
                }

                if (player.field_70181_x < 0.0D) {
                    player.field_70181_x = 0.0D;
                }
            }

            if (inside) {
                // The phase starts only on a tick when the box already overlaps a solid block
                // while armed.
                if (client) {
                    startClient(player, state, now);
                } else {
                    startServer(player, state, now);
                }
            }

            return;
        }

        if (state.armed || state.ownsNoClip) {
            debug(player, "" + (client ? "client" : "server"));
        }

        // Leaving the armed state clears field_70145_X only if this state had set it.
        state.armed = false;
        releaseNoClipOwned(player, state);
    }

    /**
     * Sets the same fields as startServer. activeUntil counts from now, and cooldownUntil and
     * lastCooldownPrint are reset so the active countdown starts fresh.
     */
    private static void startClient(EntityPlayer player, PhaseState state, int now) {
        state.active = true;
        state.armed = true;
        state.activeUntil = now + activeTicks();
        state.outsideSince = -1;
        state.cooldownUntil = 0;
        state.lastCooldownPrint = 0;

        setNoClipOwned(player, state, true);
        player.field_70143_R = 0.0f;
        player.field_70181_x = 0.0D;

        debug(player, "" + activeTicks() / 20 + " seconds before slipping back into the "
                + EnumChatFormatting.YELLOW + "shadows.");
    }

    /**
     * Unlike startClient, also applies effects with ids 10 and 16 lasting the full active time;
     * activeTicks rereads the config for each of them.
     */
    private static void startServer(EntityPlayer player, PhaseState state, int now) {
        state.active = true;
        state.armed = true;
        state.activeUntil = now + activeTicks();
        state.outsideSince = -1;
        state.cooldownUntil = 0;
        state.lastCooldownPrint = 0;

        setNoClipOwned(player, state, true);
        player.field_70143_R = 0.0f;
        player.field_70181_x = 0.0D;

        try {
            player.func_70690_d(new PotionEffect(10, activeTicks(), 0));
        } catch (Throwable ignored) {
        }

        try {
            player.func_70690_d(new PotionEffect(16, activeTicks(), 0));
        } catch (Throwable ignored) {
        }

        debug(player, "" + activeTicks() / 20 + " seconds before slipping back into the "
                + EnumChatFormatting.YELLOW + "shadows.");
    }

    /**
     * The cooldown counts from the tick the phase ended: now=5000 with the 16-second default gives
     * cooldownUntil=5320.
     */
    private static void endClient(EntityPlayer player, PhaseState state, int now) {
        state.active = false;
        state.armed = false;
        state.activeUntil = 0;
        state.outsideSince = -1;
        state.cooldownUntil = now + cooldownTicks();
        state.lastCooldownPrint = 0;

        releaseNoClipOwned(player, state);

        player.field_70181_x = 0.0D;

        debug(player, "" + cooldownTicks() / 20 + " seconds before slipping back into the "
                + EnumChatFormatting.YELLOW + "shadows.");
    }

    /**
     * Removes the two effects added by startServer, then searches for a landing spot before
     * resetting the state. If nothing is found within SEARCH_RADIUS the player stays put and the
     * cooldown still starts.
     */
    private static void endServer(EntityPlayer player, World world, PhaseState state, int now) {
        try {
            player.func_82170_o(10);
        } catch (Throwable ignored) {
        }

        try {
            player.func_82170_o(16);
        } catch (Throwable ignored) {
        }

        boolean moved = moveToNearestSafeAir(player, world, SEARCH_RADIUS);

        state.active = false;
        state.armed = false;
        state.activeUntil = 0;
        state.outsideSince = -1;
        state.cooldownUntil = now + cooldownTicks();
        state.lastCooldownPrint = 0;

        releaseNoClipOwned(player, state);

        player.field_70181_x = 0.0D;

        debug(player, ""
                + moved + "; cooldown " + cooldownTicks() / 20 + " seconds before slipping back into the "
                + EnumChatFormatting.YELLOW + "shadows.");
    }

    /**
     * Prints only while the player holds the reaper and is blocking. Seconds are rounded up: 21
     * ticks left gives (21+19)/20 = 2, and 20 ticks gives 1. lastCooldownPrint keeps each second
     * from printing twice.
     */
    private static void printCooldownSecond(EntityPlayer player, PhaseState state, int now) {
        if (!isHoldingReaper(player)) {
            return;
        }

        if (!isBlockingClient(player)) {
            return;
        }

        int remainingTicks = state.cooldownUntil - now;
        int seconds = (remainingTicks + 19) / 20;

        if (seconds > 0 && state.lastCooldownPrint != seconds) {
            state.lastCooldownPrint = seconds;

            clientMessage(player,
                    "" + EnumChatFormatting.YELLOW
                            + "You have to wait "
                            + seconds
                            + " seconds before slipping back into the "
                            + EnumChatFormatting.YELLOW
                            + "shadows.");
        }
    }

    /**
     * Sets field_70181_x every active tick. It uses the configured up speed when a jumping flag is
     * true, or, on the client, when key 57 is down; else the negated down speed when func_70093_af
     * is true; else zero, so no input means hovering. Up wins over down.
     */
    private static void controlMovement(EntityPlayer player) {
        boolean up =
                getBoolDeep(player, "field_70703_bu")
                        || getBoolDeep(player, "jumping")
                        || (player.field_70170_p != null
                                && player.field_70170_p.field_72995_K
                                && keyDown(57));

        boolean down =
                false;

        try {
            down = player.func_70093_af();
        } catch (Throwable ignored) {
        }

        if (up) {
            player.field_70181_x = AWShadowTrespassConfig.getUpSpeed();
        } else if (down) {
            player.field_70181_x = -AWShadowTrespassConfig.getDownSpeed();
        } else {
            player.field_70181_x = 0.0D;
        }
    }

    /**
     * Loads LWJGL's Keyboard reflectively; any failure, including a missing class, reads as not
     * pressed.
     */
    private static boolean keyDown(int keyCode) {
        try {
            Class<?> keyboard = Class.forName("org.lwjgl.input.Keyboard");
            return ((Boolean) keyboard.getMethod("isKeyDown", int.class).invoke(null, keyCode));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Besides item use, mouse button 1 also counts here, so the client state can arm on the button
     * alone, while the server relies only on isUsingItem.
     */
    private static boolean isBlockingClient(EntityPlayer player) {
        if (isUsingItem(player)) {
            return true;
        }

        try {
            Class<?> mouse = Class.forName("org.lwjgl.input.Mouse");

            return Boolean.TRUE.equals(
                    mouse.getMethod("isButtonDown", int.class)
                            .invoke(null, 1)
            );
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isBlockingServer(EntityPlayer player) {
        return isUsingItem(player);
    }

    private static boolean isUsingItem(EntityPlayer player) {
        try {
            return player.func_71039_bw();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isHoldingReaper(EntityPlayer player) {
        try {
            return isReaperStack(player.func_71045_bC());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matches any item whose unlocalized name contains "shadowassassinsreaper" in any letter case;
     * a null stack, item or name gives false.
     */
    private static boolean isReaperStack(ItemStack stack) {
        if (stack == null) {
            return false;
        }

        try {
            Item item = stack.func_77973_b();

            if (item == null) {
                return false;
            }

            String unlocalizedName = item.func_77658_a();

            if (unlocalizedName == null) {
                return false;
            }

            String lower = unlocalizedName.toLowerCase();

            if (lower.contains("shadowassassinsreaper")) {
                return true;
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * ownsNoClip records that this state set field_70145_X, letting releaseNoClipOwned clear only
     * what it set.
     */
    private static void setNoClipOwned(EntityPlayer player, PhaseState state, boolean noClip) {
        try {
            player.field_70145_X = noClip;
            state.ownsNoClip = noClip;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Ownership is dropped either way, but field_70145_X is cleared only when this state owned it.
     */
    private static void releaseNoClipOwned(EntityPlayer player, PhaseState state) {
        try {
            if (state.ownsNoClip) {
                player.field_70145_X = false;
            }

            state.ownsNoClip = false;
        } catch (Throwable ignored) {
        }
    }

    /**
     * If func_70107_b throws, the three coordinate fields are written directly instead.
     */
    private static void setPosition(EntityPlayer player, double x, double y, double z) {
        try {
            player.func_70107_b(x, y, z);
        } catch (Throwable ignored) {
            player.field_70165_t = x;
            player.field_70163_u = y;
            player.field_70161_v = z;
        }
    }

    /**
     * Tests every block cell the player's box touches, inclusive at both ends, so a box edge lying
     * exactly on a block boundary also tests the neighbouring cell. Without a box it assumes a
     * 0.62-wide, 1.8-tall box at the player's position, and any exception counts as not inside.
     */
    private static boolean isInsideSolid(World world, EntityPlayer player) {
        try {
            AxisAlignedBB box = player.field_70121_D;

            double minX = box != null ? box.field_72340_a : player.field_70165_t - 0.31D;
            double minY = box != null ? box.field_72338_b : player.field_70163_u;
            double minZ = box != null ? box.field_72339_c : player.field_70161_v - 0.31D;

            double maxX = box != null ? box.field_72336_d : player.field_70165_t + 0.31D;

            double maxY = box != null ? box.field_72337_e : player.field_70163_u + 1.8D;
            double maxZ = box != null ? box.field_72334_f : player.field_70161_v + 0.31D;

            for (int x = floor(minX); x <= floor(maxX); x++) {
                for (int y = floor(minY); y <= floor(maxY); y++) {
                    for (int z = floor(minZ); z <= floor(maxZ); z++) {
                        if (isSolidAt(world, x, y, z)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A block is solid only when neither air check says air and func_149668_a returns a non-null
     * box. Failed air checks are ignored, while a failed lookup or box query returns false.
     */
    private static boolean isSolidAt(World world, int x, int y, int z) {
        try {
            if (world.func_147437_c(x, y, z)) {
                return false;
            }
        } catch (Throwable ignored) {
        }

        try {
            Block block = world.func_147439_a(x, y, z);

            if (block == null) {
                return false;
            }

            try {
                if (block.isAir(world, x, y, z)) {
                    return false;
                }
            } catch (Throwable ignored) {
            }

            AxisAlignedBB collision = block.func_149668_a(world, x, y, z);

            return collision != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Searches outward shell by shell for a free two-block space standing on a solid block.
    private static boolean moveToNearestSafeAir(EntityPlayer player, World world, int radius) {
        int sx = floor(player.field_70165_t);
        int sy = floor(player.field_70163_u);
        int sz = floor(player.field_70161_v);

        // Shell r is the surface of the cube with side 2r+1; inner points were already tested at
        // smaller r and are skipped. Inside a shell, y runs upward first, so lower spots win: r=1
        // tests the 26 neighbours, starting at y=sy-1.
        for (int r = 0; r <= radius; r++) {
            for (int y = sy - r; y <= sy + r; y++) {
                for (int x = sx - r; x <= sx + r; x++) {
                    for (int z = sz - r; z <= sz + r; z++) {
                        if (Math.abs(x - sx) != r
                                && Math.abs(y - sy) != r
                                && Math.abs(z - sz) != r) {
                            continue;
                        }

                        if (isSafeAir(world, x, y, z)) {
                            // Centres the player on the cell horizontally, with y at the cell's
                            // bottom, directly on the solid block below.
                            setPosition(player, x + 0.5D, y, z + 0.5D);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The feet and head cells must be non-solid and the cell below solid.
     */
    private static boolean isSafeAir(World world, int x, int y, int z) {
        return isSolidAt(world, x, y, z) == false
                && isSolidAt(world, x, y + 1, z) == false
                && isSolidAt(world, x, y - 1, z);
    }

    /**
     * Rounds toward negative infinity, unlike the plain cast: -0.5 casts to 0, which is above
     * -0.5, so -1 is returned; 2.7 gives 2.
     */
    private static int floor(double value) {
        int i = (int) value;

        if (value < i) {
            return i - 1;
        }

        return i;
    }

    /**
     * Creates and stores a state on first lookup, so later ticks find the same object.
     */
    private static PhaseState serverState(EntityPlayer player) {
        String key = key(player);
        PhaseState state = SERVER_STATES.get(key);

        if (state == null) {
            state = new PhaseState();
            SERVER_STATES.put(key, state);
        }

        return state;
    }

    private static PhaseState clientState(EntityPlayer player) {
        String key = key(player);
        PhaseState state = CLIENT_STATES.get(key);

        if (state == null) {
            state = new PhaseState();
            CLIENT_STATES.put(key, state);
        }

        return state;
    }

    /**
     * Players are keyed by name, so two player objects with the same name share one state per
     * side. A missing, empty or failing name falls back to the object's identity hash.
     */
    private static String key(EntityPlayer player) {
        try {
            String name = player.func_70005_c_();

            if (name != null && name.length() > 0) {
                return name;
            }
        } catch (Throwable ignored) {
        }

        return "p@" + System.identityHashCode(player);
    }

    // Wall-clock based tick counter (50 ms per tick).
    private static int tick(EntityPlayer player) {
        // Returns 0 when field_70170_p is null. Wall time keeps counting even if game ticks lag,
        // so durations follow real seconds.
        try {
            if (player.field_70170_p != null) {
                return (int) (System.currentTimeMillis() / 50L);
            }

            return 0;
        } catch (Throwable ignored) {
            return (int) (System.currentTimeMillis() / 50L);
        }
    }

    /**
     * Sees only fields declared on the object's own class; it is used on PhaseState, which
     * declares active itself.
     */
    private static boolean getBool(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Unlike getBool, this also finds fields declared on superclasses; any failure returns false.
     */
    private static boolean getBoolDeep(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);

            if (field == null) {
                return false;
            }

            field.setAccessible(true);
            return field.getBoolean(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks up to Object and returns null when no class in the chain declares the name.
     */
    private static Field findField(Class<?> start, String name) {
        Class<?> type = start;

        while (type != null) {
            try {
                return type.getDeclaredField(name);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    private static Object getFieldDeep(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);

            if (field == null) {
                return null;
            }

            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Called reflectively; if the lookup or the call throws, the event is left as it was.
     */
    private static void callSetCanceled(Object event, boolean canceled) {
        try {
            Method method = event.getClass().getMethod("setCanceled", boolean.class);
            method.invoke(event, canceled);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries func_76355_l on the source, then a damageType field. If both fail, including for a
     * null source, the result is the text "null", which matches neither damage type.
     */
    private static String damageType(Object source) {
        try {
            return String.valueOf(source.getClass().getMethod("func_76355_l").invoke(source));
        } catch (Throwable ignored) {
        }

        try {
            return String.valueOf(getFieldDeep(source, "damageType"));
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Found through reflection and Minecraft's static accessor; a missing class or field, or a
     * failed cast, yields null.
     */
    private static EntityPlayer getClientPlayer() {
        try {
            Class<?> minecraftClass =
                    Class.forName("net.minecraft.client.Minecraft");

            Object minecraft =
                    minecraftClass.getMethod("func_71410_x").invoke(null);

            Object player =
                    getFieldDeep(minecraft, "field_71439_g");

            return (EntityPlayer) player;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void debug(EntityPlayer player, String message) {
        return;
    }

    /**
     * Sends only when field_72995_K of the player's world is true, and does nothing otherwise.
     */
    private static void clientMessage(EntityPlayer player, String message) {
        try {
            if (player != null && player.field_70170_p != null && player.field_70170_p.field_72995_K) {
                player.func_145747_a(new ChatComponentText(message));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the world's random source when present, otherwise Math.random.
     */
    private static double rnd(World world) {
        try {
            if (world.field_73012_v != null) {
                return world.field_73012_v.nextDouble();
            }
        } catch (Throwable ignored) {
        }

        return Math.random();
    }

    private static void spawnBlueTrail(World world, EntityLivingBase player) {
        spawnTrail(world, player, 0.025D, 0.61D, 0.9D, true);
    }

    private static void spawnBlackTrail(World world, EntityLivingBase player) {
        spawnTrail(world, player, 0.45D, 0.45D, 0.45D, false);
    }

    /**
     * Places 5 blue or 8 black particles at random angles, on a ring 0.25–0.80 blocks out for blue
     * or 0.20–0.75 for black. Each sits between 0.10 and 0.10 + 0.83 × height above the player's
     * y, using a 1.8 height when field_70131_O is not positive.
     */
    private static void spawnTrail(World world, EntityLivingBase player, double r, double g, double b, boolean blue) {
        if (world == null || player == null || world.field_72995_K) {
            return;
        }

        try {
            double height = player.field_70131_O > 0.0F ? player.field_70131_O : 1.8D;
            int count = blue ? 5 : 8;

            for (int i = 0; i < count; i++) {
                double angle = rnd(world) * Math.PI * 2.0D;
                double radius = blue
                        ? 0.25D + rnd(world) * 0.55D
                        : 0.20D + rnd(world) * 0.55D;

                double x = player.field_70165_t + Math.cos(angle) * radius;
                double y = player.field_70163_u + 0.10D + rnd(world) * height * 0.83D;
                double z = player.field_70161_v + Math.sin(angle) * radius;

                ParticleCompat.spawnServer(world, "reddust", x, y, z, r, g, b);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Announces only at 10, 5, 3, 2 and 1 seconds left, rounding up as printCooldownSecond does.
     * It shares lastCooldownPrint, which the start and end methods reset to 0.
     */
    private static void printActiveSecond(EntityPlayer player, PhaseState state, int now) {
        int remainingTicks = state.activeUntil - now;
        int seconds = (remainingTicks + 19) / 20;

        if (seconds == 10 || seconds == 5 || seconds == 3 || seconds == 2 || seconds == 1) {
            if (state.lastCooldownPrint != seconds) {
                state.lastCooldownPrint = seconds;

                clientMessage(player,
                        "" + EnumChatFormatting.BLUE
                                + "You may roam in the shadows for "
                                + seconds
                                + " more seconds...");
            }
        }
    }

    /**
     * Calls func_70031_b(false) on both sides. On the server, a positive configured level adds an
     * 8-tick effect with id 1 at that level, refreshed on every active tick.
     */
    private static void applyShadowFlightSpeed(EntityPlayer player, boolean client) {
        if (player == null) {
            return;
        }

        try {
            player.func_70031_b(false);
        } catch (Throwable ignored) {
        }

        if (!client) {
            int speedLevel = AWShadowTrespassConfig.getBaseSpeedMultiplier();

            if (speedLevel > 0) {
                try {
                    player.func_70690_d(new PotionEffect(1, 8, speedLevel));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Per-player, per-side record. activeUntil and cooldownUntil are absolute tick() values, with
     * 0 meaning unset, and outsideSince is -1 whenever no time outside a block is being counted.
     */
    static class PhaseState {
        boolean armed;
        boolean active;
        boolean ownsNoClip;
        /**
         * Copied from field_70122_E when arming; it turns on the lastSafeY height clamp.
         */
        boolean floorClamp;

        int activeUntil;
        int cooldownUntil;
        int outsideSince = -1;
        int lastDebugTick;
        /**
         * Holds the last second printed by either countdown, so each second prints once.
         */
        int lastCooldownPrint;

        double lastSafeY;
    }

    /**
     * Drives tickCommon even when the reaper is not held, so an active phase can finish and
     * field_70145_X is released after the item is put away.
     */
    public static class PhaseHandler {

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Handling only the END phase means this handler steps each player once per tick.
            if (event == null || event.player == null || event.phase != TickEvent.Phase.END) {
                return;
            }

            try {
                EntityPlayer player;

                player = event.player;

                World world = player.field_70170_p;

                if (world == null) {
                    return;
                }

                // On the client only the local player is stepped, because the client state reads
                // local keyboard and mouse input.
                if (world.field_72995_K) {
                    EntityPlayer clientPlayer = getClientPlayer();

                    if (player != clientPlayer) {
                        return;
                    }

                    tickClient(player, world);
                } else {
                    tickServer(player, world);
                }
            } catch (Throwable t) {
                System.out.println("" + t);
            }
        }

        @SubscribeEvent
        public void onLivingAttack(LivingAttackEvent event) {
            handleDamageCancel(event);
        }

        @SubscribeEvent
        public void onLivingHurt(LivingHurtEvent event) {
            handleDamageCancel(event);
        }

        // Cancels suffocation and fall damage while the phase is active.
        private void handleDamageCancel(Object event) {
            try {
                // Reads an entityLiving field first, then entity, so one method serves both event
                // types.
                Object entity = getFieldDeep(event, "entityLiving");

                if (entity instanceof EntityPlayer == false) {
                    entity = getFieldDeep(event, "entity");
                }

                if (entity instanceof EntityPlayer == false) {
                    return;
                }

                EntityPlayer player = (EntityPlayer) entity;

                // Checks the server-side state on either side; on a client, this is active only
                // when the same process holds an active server state under that name.
                if (getBool(serverState(player), "active") == false) {
                    return;
                }

                Object source = getFieldDeep(event, "source");
                String type = damageType(source);

                // Matches inWall or fall in any letter case; the exact tests are covered by the
                // case-insensitive ones.
                if ("inWall".equals(type)
                        || "fall".equals(type)
                        || "inWall".equalsIgnoreCase(type)
                        || "fall".equalsIgnoreCase(type)) {
                    callSetCanceled(event, true);
                    player.field_70143_R = 0.0f;

                    // Only fall damage also cancels downward field_70181_x.
                    if ("fall".equalsIgnoreCase(type) && player.field_70181_x < 0.0D) {
                        player.field_70181_x = 0.0D;
                    }
                }
            } catch (Throwable t) {
                System.out.println("" + t);
            }
        }

        @SubscribeEvent
        public void onBlockOverlay(RenderBlockOverlayEvent event) {
            try {
                EntityPlayer player = getClientPlayer();

                if (player == null) {
                    return;
                }

                // Cancels every overlay event while the local player's client state is active,
                // whatever the overlay type.
                if (getBool(clientState(player), "active")) {
                    callSetCanceled(event, true);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
