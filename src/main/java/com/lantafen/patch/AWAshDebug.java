/*
 * Every logging method here has an empty body, so calls to log, logThrottle and logOnce have no
 * effect and their arguments are ignored.
 */
package com.lantafen.patch;

public final class AWAshDebug
{

    private AWAshDebug() {
    }

    public static void log(String message)
    {
    }

    public static void log(Object player, String action)
    {
    }

    public static void logThrottle(String action, long minIntervalMs, Object player, String message)
    {
    }

    public static void logOnce(String action, Object player, String message)
    {
    }
}
