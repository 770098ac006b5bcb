// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.settings;

public class KeyBinding {
    /** Whether the key is held; a test sets it. */
    public boolean field_74513_e;

    public boolean func_151470_d() { return field_74513_e; }
}
