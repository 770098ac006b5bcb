// Stand-in for the host (Minecraft 1.7.10 / Forge 10.13): not the real class.
package net.minecraft.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BaseAttributeMap {
    private final Map<String, IAttributeInstance> byName = new LinkedHashMap<String, IAttributeInstance>();

    public IAttributeInstance func_111151_a(IAttribute attribute) { return byName.get(attribute.func_111108_a()); }
    public IAttributeInstance func_111152_a(String name) { return byName.get(name); }

    /**
     * Registering a name twice replaces the earlier instance here, unlike the real map, which
     * throws.
     */
    public IAttributeInstance func_111150_b(final IAttribute attribute) {
        IAttributeInstance inst = new IAttributeInstance() {
            private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<UUID, AttributeModifier>();
            private double base = attribute.func_111110_b();
            public double func_111125_b() { return base; }
            public void func_111128_a(double b) { base = b; }
            public AttributeModifier func_111127_a(UUID id) { return modifiers.get(id); }
            public void func_111121_a(AttributeModifier m) {
                if (modifiers.containsKey(m.func_111167_a())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
                modifiers.put(m.func_111167_a(), m);
            }
            public void func_111124_b(AttributeModifier m) { modifiers.remove(m.func_111167_a()); }
            /** Operation 0 adds to the base, 1 adds base multiples, 2 multiplies the total. */
            public double func_111126_e() {
                double v = base;
                for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 0) v += m.func_111164_d();
                double r = v;
                for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 1) r += v * m.func_111164_d();
                for (AttributeModifier m : modifiers.values()) if (m.func_111169_c() == 2) r *= 1.0D + m.func_111164_d();
                // Returned unclamped, unlike the real instance, which clamps the total to the
                // attribute's range.
                return r;
            }
        };
        byName.put(attribute.func_111108_a(), inst);
        return inst;
    }

    public void func_111148_a(Multimap modifiers) {
        for (Object o : modifiers.entries()) {
            Map.Entry e = (Map.Entry) o;
            IAttributeInstance inst = func_111152_a((String) e.getKey());
            if (inst != null) inst.func_111124_b((AttributeModifier) e.getValue());
        }
    }

}
