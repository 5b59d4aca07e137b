// Stand-in for Minecraft 1.16.5's net.minecraft.state.properties.BlockStateProperties (called members only).
package net.minecraft.state.properties;

import net.minecraft.state.BooleanProperty;

public final class BlockStateProperties {
    /** The waterlogged flag. */
    public static final BooleanProperty field_208198_y = BooleanProperty.create("waterlogged");

    private BlockStateProperties() {}
}
