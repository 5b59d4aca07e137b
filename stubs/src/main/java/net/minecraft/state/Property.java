// Stand-in for Minecraft 1.16.5's net.minecraft.state.Property (a named block-state property).
package net.minecraft.state;

import java.util.Collection;
import java.util.Optional;

/**
 * Without an equals override, properties compare by identity in this stub, while Minecraft's
 * compare by name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }

    public abstract Collection<T> getAllowedValues();

    /** The text form of a value, as saved. */
    public String getName(T value) {
        return value.toString().toLowerCase(java.util.Locale.ROOT);
    }

    public Optional<T> parseValue(String text) {
        for (T value : getAllowedValues()) if (getName(value).equals(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override public String toString() { return name; }
}
