// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final double field_111174_a;
    private final int field_111175_b;
    private final UUID field_111173_e;

    /**
     * Keeps no name and validates nothing, unlike the real class.
     */
    public AttributeModifier(UUID id, String name, double amount, int operation) {
        this.field_111173_e = id; this.field_111174_a = amount; this.field_111175_b = operation;
    }

    public UUID func_111167_a() { return field_111173_e; }
    public int func_111169_c() { return field_111175_b; }
    public double func_111164_d() { return field_111174_a; }
}
