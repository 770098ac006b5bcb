package com.lantafen.client;

/**
 * Static helper only; the private constructor prevents instances.
 */
public final class RemorniaHeldRenderHelper {
    private RemorniaHeldRenderHelper() {}

    // Held rendering is always disabled.
    public static boolean shouldRender(Object item) {
        return false;
    }
}
