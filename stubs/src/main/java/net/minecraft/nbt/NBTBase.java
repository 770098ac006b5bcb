// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.nbt;

public abstract class NBTBase {
    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    /** A primitive tag (byte, short, int, long, float, double, string) holding its value. */
    public static final class Value extends NBTBase {
        final byte id;
        final Object value;

        public Value(byte id, Object value) { this.id = id; this.value = value; }

        public byte func_74732_a() { return id; }

        public NBTBase func_74737_b() { return new Value(id, value); }

        Number number() { return value instanceof Number ? (Number) value : 0; }

        public String toString() { return String.valueOf(value); }
    }
}
