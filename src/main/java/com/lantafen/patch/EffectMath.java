/*
 * Converts a yaw in degrees to a horizontal direction and turns a direction sideways. For example,
 * yaw 0 gives (0, 1), and sideX and sideZ turn (0, 1) into (1, 0).
 */
package com.lantafen.patch;

public final class EffectMath {

    private EffectMath() {
    }

    public static double dirX(float yaw) {

        return -Math.sin(Math.toRadians(yaw));

    }

    public static double dirZ(float yaw) {

        return Math.cos(Math.toRadians(yaw));

    }

    public static double sideX(double dx, double dz) {

        return dz;

    }

    public static double sideZ(double dx, double dz) {

        return -dx;

    }

}
