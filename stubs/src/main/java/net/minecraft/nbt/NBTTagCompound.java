// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /**
     * Keeps insertion order, unlike Minecraft's compound, which stores its tags in a HashMap.
     */
    private final Map<String, NBTBase> tags = new LinkedHashMap<String, NBTBase>();

    public byte func_74732_a() { return 10; }

    public NBTBase func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().func_74737_b());
        return copy;
    }

    public boolean func_74764_b(String key) { return tags.containsKey(key); }
    public void func_82580_o(String key) { tags.remove(key); }

    public void func_74782_a(String key, NBTBase tag) { tags.put(key, tag); }
    public NBTBase func_74781_a(String key) { return tags.get(key); }
    public void func_74774_a(String key, byte v) { tags.put(key, new Value((byte) 1, v)); }
    public void func_74777_a(String key, short v) { tags.put(key, new Value((byte) 2, v)); }
    public void func_74768_a(String key, int v) { tags.put(key, new Value((byte) 3, v)); }
    public void func_74772_a(String key, long v) { tags.put(key, new Value((byte) 4, v)); }
    public void func_74780_a(String key, double v) { tags.put(key, new Value((byte) 6, v)); }
    public void func_74778_a(String key, String v) { tags.put(key, new Value((byte) 8, v)); }
    public void func_74757_a(String key, boolean v) { func_74774_a(key, (byte) (v ? 1 : 0)); }

    private Number num(String key) {
        NBTBase t = tags.get(key);
        return t instanceof Value ? ((Value) t).number() : 0;
    }
    public byte func_74771_c(String key) { return num(key).byteValue(); }
    public short func_74765_d(String key) { return num(key).shortValue(); }
    public int func_74762_e(String key) { return num(key).intValue(); }
    public long func_74763_f(String key) { return num(key).longValue(); }
    public double func_74769_h(String key) { return num(key).doubleValue(); }
    public boolean func_74767_n(String key) { return func_74771_c(key) != 0; }
    public String func_74779_i(String key) {
        NBTBase t = tags.get(key);
        return t instanceof Value && ((Value) t).value instanceof String ? (String) ((Value) t).value : "";
    }
    public NBTTagCompound func_74775_l(String key) {
        NBTBase t = tags.get(key);
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase t = tags.get(key);
        if (!(t instanceof NBTTagList)) return new NBTTagList();
        NBTTagList list = (NBTTagList) t;
        return list.func_74745_c() > 0 && list.func_150303_d() != type ? new NBTTagList() : list;
    }

    /**
     * Prints as "{key=value, ...}", unlike Minecraft's "{key:value,...}" form.
     */
    public String toString() { return tags.toString(); }
}
