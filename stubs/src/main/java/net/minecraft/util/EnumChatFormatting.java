// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

public enum EnumChatFormatting {
    BLUE('9'), YELLOW('e');

    private final String code;

    EnumChatFormatting(char c) { this.code = "\u00a7" + c; }

    public String toString() { return code; }
}
