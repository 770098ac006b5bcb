// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding field_74312_F = new KeyBinding();
    public KeyBinding field_74314_A = new KeyBinding();
    public int field_74320_O;
}
