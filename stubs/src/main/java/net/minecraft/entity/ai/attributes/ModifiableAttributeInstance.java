// Stand-in for Minecraft 1.16.5's net.minecraft.entity.ai.attributes.ModifiableAttributeInstance (called members only).
package net.minecraft.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ModifiableAttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public ModifiableAttributeInstance(Attribute attribute) {
        this.base = attribute.defaultValue();
    }

    public void func_111128_a(double base) { this.base = base; }
    public AttributeModifier func_111127_a(UUID id) { return modifiers.get(id); }
    public Set<AttributeModifier> func_225505_c_() { return Collections.unmodifiableSet(new LinkedHashSet<>(modifiers.values())); }
    public void func_188479_b(UUID id) { modifiers.remove(id); }
    public void func_111124_b(AttributeModifier modifier) { modifiers.remove(modifier.id(), modifier); }

    public void func_233767_b_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** Value: base plus additions, times (1 + sum of base multipliers), times each total multiplier. */
    public double value() {
        // Unlike the game, this stub does not clamp the result to the attribute's range and does
        // not cache it between changes.
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADDITION) value += m.func_111164_d();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.func_111164_d();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0D + m.func_111164_d();
        return result;
    }
}
