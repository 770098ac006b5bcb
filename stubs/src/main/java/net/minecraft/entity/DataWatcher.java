// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike vanilla, any id or value type goes, and updates add unknown ids.
 */
public class DataWatcher {
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public DataWatcher(Entity owner) {}

    public void func_75682_a(int id, Object value) {
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }
    public void func_75692_b(int id, Object value) { values.put(id, value); }
    public int func_75679_c(int id) { return ((Number) values.get(id)).intValue(); }
}
