// Stand-in for Minecraft 1.16.5's net.minecraft.state.IntegerProperty (a range of ints).
package net.minecraft.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range for " + name + ": " + min + ".." + max);
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static IntegerProperty func_177719_a(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    /**
     * This returns the backing list itself, so a caller can change it, where the game returns an
     * immutable set.
     */
    @Override public Collection<Integer> getAllowedValues() { return values; }
}
