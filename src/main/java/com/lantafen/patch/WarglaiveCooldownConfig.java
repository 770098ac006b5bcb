/*
 * Turns two second-based config values into tick counts by clamping negatives to zero and
 * multiplying by 20. Every lookup goes through the synchronized readInt, which reopens and scans
 * the file each time, so edits apply on the next call. Any read or parse failure falls back to the
 * default.
 */
package com.lantafen.patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Reads Warglaive cooldowns from config/LantaFen.cfg, relative to the working directory.
 * Missing keys are appended with their defaults.
 */
public final class WarglaiveCooldownConfig
{
	private static final File FILE = new File(new File("config"), "LantaFen.cfg");

	private WarglaiveCooldownConfig()
	{
	}

	public static long getRushCooldownTicks()
	{
		// The default of 3 gives 60 ticks, and a stored -2 gives 0.
		return Math.max(0, readInt("Warglaive_Rush", 3, null)) * 20L;
	}

	public static long getRetreatCooldownTicks()
	{
		return Math.max(0, readInt("Warglaive_Retreat", 6, null)) * 20L;
	}

	private static synchronized int readInt(String key, int def, String comment)
	{
		try
		{
			// Both callers pass a null comment. A non-numeric value such as "abc" makes parseInt
			// throw, so the default is returned while the bad line stays in the file.
			return Integer.parseInt(readStringOrAppend(key, Integer.toString(def), comment).trim());
		}
		catch (Throwable ignored)
		{
			return def;
		}
	}

	private static String readStringOrAppend(String key, String def, String comment)
	{
		try
		{
			File dir = FILE.getParentFile();
			if (dir != null && !dir.exists())
			{
				dir.mkdirs();
			}

			if (FILE.exists())
			{
				BufferedReader r = null;
				// An exception while reading reaches the outer catch, so the default is returned
				// and nothing is appended.
				try
				{
					r = new BufferedReader(new FileReader(FILE));
					String line;
					while ((line = r.readLine()) != null)
					{
						String l = line.trim();
						if (l.length() == 0 || l.startsWith("#"))
						{
							continue;
						}

						// '=' takes priority over ':'. The line "warglaive_rush : 4" splits at the
						// colon, matches Warglaive_Rush case-insensitively and yields "4"; the
						// first matching line wins.
						int idx = l.indexOf('=');
						if (idx < 0)
						{
							idx = l.indexOf(':');
						}

						if (idx < 0)
						{
							continue;
						}

						String k = l.substring(0, idx).trim();
						if (!k.equalsIgnoreCase(key))
						{
							continue;
						}

						return l.substring(idx + 1).trim();
					}
				}
				finally
				{
					try
					{
						if (r != null)
						{
							r.close();
						}
					}
					catch (Throwable ignored)
					{
					}
				}
			}

			FileWriter w = null;
			try
			{
				w = new FileWriter(FILE, true);
				// Append mode keeps the old content, so the length reflects it; the leading
				// newline keeps the new entry off a last line that lacks a terminator.
				if (FILE.length() > 0L)
				{
					w.write("\n");
				}
				if (comment != null && comment.length() > 0)
				{
					w.write(comment + "\n");
				}
				w.write(key + "=" + def + "\n");
			}
			catch (Throwable ignored)
			{
			}
			finally
			{
				try
				{
					if (w != null)
					{
						w.close();
					}
				}
				catch (Throwable ignored)
				{
				}
			}
		}
		catch (Throwable ignored)
		{
		}
		return def;
	}
}
