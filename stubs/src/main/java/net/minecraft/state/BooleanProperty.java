// Stand-in for Minecraft 1.16.5's net.minecraft.state.BooleanProperty.
package net.minecraft.state;

import java.util.Arrays;
import java.util.Collection;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    /**
     * This returns a new list on each call, where the game returns one immutable set.
     */
    @Override public Collection<Boolean> getAllowedValues() { return Arrays.asList(true, false); }
}
