// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

/**
 * Unlike Minecraft's, it has no equals or hashCode, so comparison is by identity.
 */
public class ResourceLocation {
    private final String domain, path;

    public ResourceLocation(String location) {
        int i = location.indexOf(':');
        this.domain = i < 0 ? "minecraft" : location.substring(0, i);
        this.path = i < 0 ? location : location.substring(i + 1);
    }
    public ResourceLocation(String domain, String path) { this.domain = domain; this.path = path; }

    public String toString() { return domain + ":" + path; }
}
