// Stand-in for Minecraft 1.16.5's net.minecraft.state.DirectionProperty (a facing property).
package net.minecraft.state;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.util.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, Direction... values) {
        super(name, Direction.class);
        // An empty list of directions is accepted in this stub, unlike Minecraft, which throws for
        // a property with no values.
        this.values = Arrays.asList(values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, values);
    }

    @Override public Collection<Direction> getAllowedValues() { return values; }
}
