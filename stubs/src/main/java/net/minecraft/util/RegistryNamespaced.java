// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** A registry by name ("modid:name"); iterating it gives the registered objects. */
public class RegistryNamespaced<V> extends LinkedHashMap<String, V> implements Iterable<V> {
    public Iterator<V> iterator() { return values().iterator(); }
}
