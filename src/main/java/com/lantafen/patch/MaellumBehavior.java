/*
 * Implements a parry weapon: a right-click starts the blocking pose and opens a short parry
 * window, timed in world ticks and stored in static maps keyed by a per-player string. While the
 * item is held, onHeldTick closes the window when it expires or blocking stops, then starts a
 * cooldown during which blocking is forced off. Server-side attack and hurt events go through
 * handleIncomingAttack and handleIncomingHurt, which cancel the hit when the defender holds the
 * weapon inside a window and strike back at the attacker. Window and cooldown lengths are read in
 * seconds from config/LantaFen.cfg on every use, and any missing keys are appended with their
 * defaults.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class MaellumBehavior extends AWNewBaseBehavior {
	/**
	 * Tick at which each player's parry window ends; a window is active only while this value is
	 * strictly greater than the current tick.
	 */
	private static final Map<String, Long> PARRY_UNTIL = new HashMap<String, Long>();
	/**
	 * Tick at which each player's parry cooldown ends; during that time right-clicks and held
	 * ticks keep blocking switched off.
	 */
	private static final Map<String, Long> COOLDOWN_UNTIL = new HashMap<String, Long>();
	/**
	 * Keyed by "playerKey:targetEntityId". It holds the tick before which that defender may not
	 * counter that target again, so one hit reported by both the attack and hurt events retaliates
	 * only once.
	 */
	private static final Map<String, Long> LAST_COUNTER = new HashMap<String, Long>();
	/**
	 * Fallback retaliation damage. It is static, so the weapon definition of the most recently
	 * constructed instance sets it for every instance.
	 */
	private static float BASE_DAMAGE = 8.0F;

	private static final String DMG_KEY = "Maellum_Parry_dmg";
	private static final String DUR_KEY = "Maellum_Parry_Duration";
	private static final String CD_KEY = "Maellum_Parry_CD";
	private static final File REGULAR_CFG = new File(new File("config"), "LantaFen.cfg");
	private static final File ABILITY_CFG = new File(new File("config"), "LantaFenAbilityDamage.cfg");

	public MaellumBehavior(WeaponDef def) {
		super(def);
		// Registration runs on every construction, but it only adds defaults that are missing, so
		// building several instances is harmless.
		try { if (def != null) BASE_DAMAGE = def.damage; } catch (Throwable ignored) {}
		registerAbilityDamageDefault();
	}

	public boolean onRightClick(ItemStack stack, World world, EntityPlayer player) {
		if (player == null || stack == null) return false;
		long time = worldTime(world, player);
		String key = key(player);

		// Do not parry while the holder is dead; drop any parry state and blocking pose.
		if (isPlayerDead(player)) {
			clearPlayerState(player);
			stopBlockingHard(player);
			return false;
		}

		// A click during cooldown still returns true, so the click is consumed, and any blocking
		// pose is cancelled.
		Long cd = COOLDOWN_UNTIL.get(key);
		if (cd != null && cd.longValue() > time) {
			try {
				if (player.func_70093_af()) send(player, "Maellum parry ready in " + formatSeconds(cd.longValue() - time) + "s.");
			} catch (Throwable ignored) {}
			stopBlockingHard(player);
			return true;
		}

		// With the default 0.20 s duration, a click at tick 100 stores 100 + 4 = 104, so the
		// window covers ticks 100 to 103.
		startBlocking(player, stack);
		PARRY_UNTIL.put(key, Long.valueOf(time + parryTicks()));
		// Pruning here keeps the maps from growing on the click path as well as on held ticks.
		prune(time);
		return true;
	}

	public boolean onAttack(ItemStack stack, EntityPlayer player, EntityLivingBase target) { return false; }

	public void onHeldTick(ItemStack stack, World world, EntityPlayer player) {
		if (player == null) return;
		long time = worldTime(world, player);
		String key = key(player);


		// If the holder is dead, end parry/cooldown state and stop the blocking pose.
		if (isPlayerDead(player)) {
			clearPlayerState(player);
			stopBlockingHard(player);
			return;
		}

		Long parryUntil = PARRY_UNTIL.get(key);
		boolean parrying = parryUntil != null && parryUntil.longValue() > time;
		// Either branch removes the PARRY_UNTIL entry, so the expired window starts exactly one
		// cooldown rather than restarting it on every later tick.
		if (parrying && !isUsingItem(player)) {
			// The player stopped blocking before the parry window ran out.
			endParryStartCooldown(player, key, time);
			parrying = false;
		} else if (parryUntil != null && parryUntil.longValue() <= time) {
			endParryStartCooldown(player, key, time);
			parrying = false;
		}

		Long cd = COOLDOWN_UNTIL.get(key);
		// The pose is cancelled on every cooldown tick, which keeps a held right-click from
		// restoring it.
		if (!parrying && cd != null && cd.longValue() > time) stopBlockingHard(player);
		// Pruning runs only when world.field_72995_K is false, the same condition under which the
		// event handlers act.
		if (world != null && !world.field_72995_K) prune(time);
	}

	public String getLore() { return "A blade that answers violence in kind."; }
	public String[] getAbilities() { return new String[] {"~Blocking briefly parries attacks. Attacks blocked during the parry instantly retaliate for configurable ability damage."}; }

	/**
	 * Returns true only when the hit was cancelled as a parry. It returns false for non-players,
	 * when world.field_72995_K is set, for a dead defender (whose state is cleared), when the
	 * weapon is not held, outside the window, or if anything throws.
	 */
	public static boolean handleIncomingAttack(LivingAttackEvent event) {
		try {
			if (event == null || event.entityLiving == null || event.source == null) return false;
			if (!(event.entityLiving instanceof EntityPlayer)) return false;
			EntityPlayer defender = (EntityPlayer)event.entityLiving;
			World world = defender.field_70170_p;
			if (world == null || world.field_72995_K) return false;
			if (isPlayerDead(defender)) { clearPlayerState(defender); return false; }
			if (!isMaellum(held(defender))) return false;
			long time = world.func_82737_E();
			if (!isParrying(defender, time)) return false;
			event.setCanceled(true);
			counterFromSource(defender, event.source, time);
			return true;
		} catch (Throwable ignored) { return false; }
	}

	/**
	 * Same checks as handleIncomingAttack, but it also zeroes the damage amount.
	 * counterFromSource's per-target gate stops a second retaliation when both events fire for one
	 * hit.
	 */
	public static boolean handleIncomingHurt(LivingHurtEvent event) {
		try {
			if (event == null || event.entityLiving == null || event.source == null) return false;
			if (!(event.entityLiving instanceof EntityPlayer)) return false;
			EntityPlayer defender = (EntityPlayer)event.entityLiving;
			World world = defender.field_70170_p;
			if (world == null || world.field_72995_K) return false;
			if (isPlayerDead(defender)) { clearPlayerState(defender); return false; }
			if (!isMaellum(held(defender))) return false;
			long time = world.func_82737_E();
			if (!isParrying(defender, time)) return false;
			event.setCanceled(true);
			event.ammount = 0.0F;
			counterFromSource(defender, event.source, time);
			return true;
		} catch (Throwable ignored) { return false; }
	}

	private static boolean isParrying(EntityPlayer defender, long time) {
		Long until = PARRY_UNTIL.get(key(defender));
		return until != null && until.longValue() > time;
	}

	static void suppressDefenderHitNoise(EntityPlayer defender, long time) {
		// Intentionally empty: the defender keeps normal vanilla hit feedback.
	}

	/**
	 * Picks the counter target from the source. func_76346_g wins if it is a living entity other
	 * than the defender; otherwise func_76364_f is used if it is living. A non-living func_76364_f
	 * entity gets func_70106_y called on it even when no target is found.
	 */
	static void counterFromSource(EntityPlayer defender, DamageSource source, long time) {
		try {
			EntityLivingBase target = null;
			Entity removeSource = null;
			try {
				Entity true_source = source.func_76346_g();
				if (true_source instanceof EntityLivingBase && true_source != defender) target = (EntityLivingBase)true_source;
			} catch (Throwable ignored) {}
			try {
				Entity src = source.func_76364_f();
				if (target == null && src instanceof EntityLivingBase && src != defender) target = (EntityLivingBase)src;
				else if (src != null && !(src instanceof EntityLivingBase) && src != defender) removeSource = src;
			} catch (Throwable ignored) {}
			try { if (removeSource != null) removeSource.func_70106_y(); } catch (Throwable ignored) {}
			if (target == null) return;
			try { if (!target.func_70089_S()) return; } catch (Throwable ignored) {}
			// The per-target gate: with default 4 parry ticks at tick 100, exhaust is 100 + max(2,
			// 6) = 106. If the window ran to 110, exhaust becomes 112, so the gate outlasts the
			// window.
			String counterKey = key(defender) + ":" + target.func_145782_y();
			Long last = LAST_COUNTER.get(counterKey);
			if (last != null && last.longValue() > time) return;
			long exhaust = time + Math.max(2L, parryTicks() + 2L);
			Long untilParry = PARRY_UNTIL.get(key(defender));
			if (untilParry != null && untilParry.longValue() > exhaust) exhaust = untilParry.longValue() + 2L;
			LAST_COUNTER.put(counterKey, Long.valueOf(exhaust));
			retaliate(defender, target, time);
		} catch (Throwable ignored) {}
	}

	/**
	 * Retaliation amount is the weapon damage times the configured multiplier. With an 8.0
	 * fallback and the default 2.50, that is 20.0. Particles spawn before the damage attempt
	 * whether or not it lands.
	 */
	static void retaliate(EntityPlayer defender, EntityLivingBase target, long time) {
		try {
			// Do not deal retaliation damage to a target that is already dead.
			if (defender == null || target == null) return;
			try { if (!target.func_70089_S()) return; } catch (Throwable ignored) {}
			ItemStack weapon = held(defender);
			float damage = 0.0F;
			// Damage lookup falls back in order: TrueDamageEffect.weaponDamage, then
			// AshbringerBehavior.currentDamage, then BASE_DAMAGE. A result of zero or less is also
			// replaced by BASE_DAMAGE.
			try { damage = TrueDamageEffect.weaponDamage(defender, target); } catch (Throwable a) {
				try { damage = AshbringerBehavior.currentDamage(weapon, defender, BASE_DAMAGE); } catch (Throwable b) { damage = BASE_DAMAGE; }
			}
			if (damage <= 0.0F) damage = BASE_DAMAGE;
			float amount = damage * (float)AWAbilityDamageConfig.get(DMG_KEY, 2.50D);
			World world = defender.field_70170_p;
			magicCritBurst(world, target);
			smallExplosion(world, target);
			boolean applied = false;
			// Clear the target's invulnerability frames so the retaliation always lands.
			target.field_70172_ad = 0;
			// The ability-damage hook is tried first; the plain func_70097_a call with a created
			// ability source runs only if the hook reports no damage applied. Knockback follows
			// only a successful hit.
			try { applied = AWAbilityDamageHooks.dealAbility(target, defender, amount); } catch (Throwable ignored) {}
			if (!applied) {
				try { applied = target.func_70097_a(AWAbilityDamageSource.create(defender), amount); } catch (Throwable ignored) {}
			}
			if (applied) {
				knockback(defender, target);
				// Clear iframes again after the retaliation.
				try { if (target.func_70089_S()) target.field_70172_ad = 0; } catch (Throwable ignored) {}
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Pushes the target horizontally away from the defender with length 1.2 and 0.25 upward. A
	 * target 3 east and 4 south (length 5) receives (0.72, 0.25, 0.96).
	 */
	static void knockback(EntityPlayer defender, EntityLivingBase target) {
		try {
			double dx = target.field_70165_t - defender.field_70165_t;
			double dz = target.field_70161_v - defender.field_70161_v;
			double len = Math.sqrt(dx * dx + dz * dz);
			// When the two stand almost on one spot, the direction comes from
			// defender.field_70177_z read as degrees, so the push never divides by a near-zero
			// length.
			if (len < 0.01D) { double a = Math.toRadians(defender.field_70177_z); dx = -Math.sin(a); dz = Math.cos(a); len = 1.0D; }
			double strength = 1.2D;
			target.func_70024_g(dx / len * strength, 0.25D, dz / len * strength);
		} catch (Throwable ignored) {}
	}

	/**
	 * Spawns 18 particles within ±0.4 of the target horizontally, from 0.2 above field_70163_u up
	 * to max(1, field_70131_O) higher.
	 */
	static void magicCritBurst(World world, EntityLivingBase target) {
		try {
			if (world == null || world.field_72995_K || target == null) return;
			for (int i = 0; i < 18; i++) {
				ParticleCompat.spawn(world, "magicCrit",
					target.field_70165_t + (world.field_73012_v.nextDouble() - 0.5D) * 0.8D,
					target.field_70163_u + 0.2D + world.field_73012_v.nextDouble() * Math.max(1.0F, target.field_70131_O),
					target.field_70161_v + (world.field_73012_v.nextDouble() - 0.5D) * 0.8D,
					0.0D, 0.0D, 0.0D);
			}
		} catch (Throwable ignored) {}
	}

	static void smallExplosion(World world, EntityLivingBase target) {
		try {
			if (world == null || world.field_72995_K || target == null) return;
			ParticleCompat.spawn(world, "largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v, 0.0D, 0.0D, 0.0D);
		} catch (Throwable ignored) {}
	}

	/**
	 * Matches by a case-insensitive "maellum" substring, first in the item's func_77658_a string,
	 * then in the stack's toString, so any item whose text contains it counts.
	 */
	static boolean isMaellum(ItemStack stack) {
		try {
			if (stack == null) return false;
			if (stack.func_77973_b() != null) {
				String name = stack.func_77973_b().func_77658_a();
				if (name != null && name.toLowerCase().contains("maellum")) return true;
			}
			String blob = String.valueOf(stack);
			return blob != null && blob.toLowerCase().contains("maellum");
		} catch (Throwable t) { return false; }
	}

	/**
	 * func_71045_bC is preferred; func_70694_bm is used only when the first returns null or
	 * throws.
	 */
	static ItemStack held(EntityPlayer player) {
		try { ItemStack main = player.func_71045_bC(); if (main != null) return main; } catch (Throwable ignored) {}
		try { return player.func_70694_bm(); } catch (Throwable t) { return null; }
	}

	static void startBlocking(EntityPlayer player, ItemStack stack) {
		// A use duration of 72000 keeps the pose up until onHeldTick or a cooldown cancels it.
		try { player.func_71008_a(stack, 72000); } catch (Throwable ignored) {}
	}

	static void stopBlockingHard(EntityPlayer player) {
		try { player.func_71034_by(); } catch (Throwable ignored) {}
	}

	static long worldTime(World world, EntityPlayer player) {
		try {
			if (world != null) return world.func_82737_E();
			if (player != null && player.field_70170_p != null) return player.field_70170_p.func_82737_E();
		} catch (Throwable ignored) {}
		// Without a world, milliseconds divided by 50 give a 20-per-second count, the same scale
		// that parryTicks and formatSeconds assume.
		return System.currentTimeMillis() / 50L;
	}

	/**
	 * The key is func_70005_c_; if that throws, it is the identity hash, which is stable only for
	 * that player object.
	 */
	static String key(EntityPlayer player) {
		try { return player.func_70005_c_(); } catch (Throwable t) { return String.valueOf(System.identityHashCode(player)); }
	}

	private static void endParryStartCooldown(EntityPlayer player, String key, long time) {
		PARRY_UNTIL.remove(key);
		stopBlockingHard(player);
		COOLDOWN_UNTIL.put(key, Long.valueOf(time + cooldownTicks()));
	}

	/**
	 * Removes the window, the cooldown, and every counter gate whose key begins with this player's
	 * key followed by a colon.
	 */
	private static void clearPlayerState(EntityPlayer player) {
		String key = key(player);
		PARRY_UNTIL.remove(key);
		COOLDOWN_UNTIL.remove(key);
		try {
			Iterator<String> it = LAST_COUNTER.keySet().iterator();
			while (it.hasNext()) if (it.next().startsWith(key + ":")) it.remove();
		} catch (Throwable ignored) {}
	}

	private static boolean isUsingItem(EntityPlayer player) {
		try { return player.func_71039_bw(); } catch (Throwable t) { return false; }
	}

	/**
	 * A player counts as dead if any of three checks says so: field_70128_L, a false func_70089_S,
	 * or a func_110143_aJ result of zero or less called by reflection. A check that throws is
	 * skipped.
	 */
	private static boolean isPlayerDead(EntityPlayer player) {
		try { if (player.field_70128_L) return true; } catch (Throwable ignored) {}
		try { if (!player.func_70089_S()) return true; } catch (Throwable ignored) {}
		try {
			Object h = player.getClass().getMethod("func_110143_aJ").invoke(player);
			if (h instanceof Number && ((Number)h).floatValue() <= 0.0F) return true;
		} catch (Throwable ignored) {}
		return false;
	}

	/**
	 * Windows and cooldowns are dropped 20 ticks after they end, and counter gates 40 ticks after.
	 * A gate at 106 survives until tick 146.
	 */
	static void prune(long now) {
		try {
			pruneMap(PARRY_UNTIL, now);
			pruneMap(COOLDOWN_UNTIL, now);
			Iterator<Map.Entry<String, Long>> it = LAST_COUNTER.entrySet().iterator();
			while (it.hasNext()) if (it.next().getValue().longValue() + 40L < now) it.remove();
		} catch (Throwable ignored) {}
	}

	static void pruneMap(Map<String, Long> map, long now) {
		Iterator<Map.Entry<String, Long>> it = map.entrySet().iterator();
		while (it.hasNext()) if (it.next().getValue().longValue() + 20L < now) it.remove();
	}

	static void send(EntityPlayer player, String message) {
		// Deliberate no-op: cooldown messages are not sent to chat.
	}

	/**
	 * Converts ticks to seconds with one decimal and clamps negatives to zero, so 30 ticks gives
	 * "1.5".
	 */
	static String formatSeconds(long ticks) { return String.format(Locale.US, "%.1f", Double.valueOf(Math.max(0L, ticks) / 20.0D)); }

	/**
	 * Seconds from config times 20, rounded, and never below 1. The defaults 0.20 and 0.40 give 4
	 * and 8 ticks, and 0 gives 1.
	 */
	static long parryTicks() { return Math.max(1L, Math.round(readRegularDouble(DUR_KEY, 0.20D) * 20.0D)); }
	static long cooldownTicks() { return Math.max(1L, Math.round(readRegularDouble(CD_KEY, 0.40D) * 20.0D)); }

	/**
	 * Adds the damage multiplier default to AWAbilityDamageConfig's private DEFAULTS map by
	 * reflection if the key is absent, then asks that class to ensure its file, and appends any
	 * missing lines to both config files.
	 */
	static void registerAbilityDamageDefault() {
		try {
			Field f = AWAbilityDamageConfig.class.getDeclaredField("DEFAULTS");
			f.setAccessible(true);
			Object value = f.get(null);
			if (value instanceof Map) {
				Map defaults = (Map)value;
				if (!defaults.containsKey(DMG_KEY)) defaults.put(DMG_KEY, Double.valueOf(2.50D));
			}
		} catch (Throwable ignored) {}
		try { AWAbilityDamageConfig.ensure(); } catch (Throwable ignored) {}
		ensureAbilityDmgConfigLine();
		ensureRegularMaellumConfigLines();
	}

	/**
	 * Rereads the file on every call, so edits take effect without a restart. An unparsable value
	 * returns the given default instead.
	 */
	static synchronized double readRegularDouble(String key, double def) {
		try {
			ensureRegularMaellumConfigLines();
			String raw = readStringOrAppendRegular(key, Double.toString(def));
			return Double.parseDouble(raw.trim());
		} catch (Throwable ignored) { return def; }
	}

	static void ensureAbilityDmgConfigLine() {
		ensureLines(ABILITY_CFG, "Maellum", new String[] { DMG_KEY }, new String[] { "2.50" });
	}

	static void ensureRegularMaellumConfigLines() {
		ensureLines(REGULAR_CFG, "Maellum", new String[] { DUR_KEY, CD_KEY }, new String[] { "0.20", "0.40" });
	}

	/**
	 * Only appends; existing values are never rewritten. A line counts as a key if it is not
	 * blank, does not start with "#", and contains "=" or, failing that, ":". Keys match without
	 * regard to case.
	 */
	static void ensureLines(File file, String section, String[] keys, String[] defaults) {
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			boolean[] found = new boolean[keys.length];
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) continue;
						int idx = line.indexOf('=');
						if (idx < 0) idx = line.indexOf(':');
						if (idx < 0) continue;
						String got = line.substring(0, idx).trim();
						for (int i = 0; i < keys.length; i++) if (got.equalsIgnoreCase(keys[i])) found[i] = true;
					}
				} finally { try { reader.close(); } catch (Throwable ignored) {} }
			}
			boolean missing = false;
			for (boolean has : found) if (!has) missing = true;
			if (!missing) return;
			FileWriter writer = new FileWriter(file, true);
			try {
				// The blank separator line is written only when the file already has content.
				if (file.length() > 0L) writer.write("\n");
				writer.write("#" + section + "\n");
				for (int i = 0; i < keys.length; i++) if (!found[i]) writer.write(keys[i] + "=" + defaults[i] + "\n");
			} finally { try { writer.close(); } catch (Throwable ignored) {} }
		} catch (Throwable ignored) {}
	}

	/**
	 * Returns the trimmed text after the separator on the first matching line. If the file has no
	 * such line, it appends "# Maellum" and key=default and returns the default, which it also
	 * does on any I/O failure.
	 */
	static String readStringOrAppendRegular(String key, String defaultValue) {
		try {
			File parent = REGULAR_CFG.getParentFile();
			if (parent != null && !parent.exists()) parent.mkdirs();
			if (REGULAR_CFG.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(REGULAR_CFG));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) continue;
						int idx = line.indexOf('=');
						if (idx < 0) idx = line.indexOf(':');
						if (idx < 0) continue;
						String got = line.substring(0, idx).trim();
						if (got.equalsIgnoreCase(key)) return line.substring(idx + 1).trim();
					}
				} finally { try { reader.close(); } catch (Throwable ignored) {} }
			}
			FileWriter writer = new FileWriter(REGULAR_CFG, true);
			try {
				if (REGULAR_CFG.length() > 0L) writer.write("\n");
				writer.write("# Maellum\n" + key + "=" + defaultValue + "\n");
			} finally { try { writer.close(); } catch (Throwable ignored) {} }
		} catch (Throwable ignored) {}
		return defaultValue;
	}
}
