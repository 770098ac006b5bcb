// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

/**
 * The side is the one the start was given. The effective side is the side whose code is running:
 * the side by default, flipped with setEffectiveSide by the code that runs the other side.
 */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();
    private Side side = Side.CLIENT;
    private Side effectiveSide;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public EventBus bus() {
        return bus;
    }

    public Side getSide() {
        return side;
    }

    public Side getEffectiveSide() {
        return effectiveSide != null ? effectiveSide : side;
    }

    /** Set once by Loader at the start. */
    public void setSide(Side side) {
        this.side = side;
    }

    /**
     * Null goes back to the side. Returns the value it replaces (null when there was none), to
     * hand back here afterwards: {@code Side old = h.setEffectiveSide(CLIENT); try {..} finally
     * { h.setEffectiveSide(old); }}
     */
    public Side setEffectiveSide(Side effective) {
        Side old = effectiveSide;
        effectiveSide = effective;
        return old;
    }
}
