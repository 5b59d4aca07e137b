// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.Heightmap (called members only).
package net.minecraft.world.gen;

import net.minecraft.block.BlockState;

public final class Heightmap {
    private Heightmap() {}

    /** Which blocks count for a column's height. */
    public enum Type {
        WORLD_SURFACE(false),
        MOTION_BLOCKING(false),
        MOTION_BLOCKING_NO_LEAVES(false),
        OCEAN_FLOOR(true),
        OCEAN_FLOOR_WG(true);

        private final boolean solidOnly;

        Type(boolean solidOnly) {
            this.solidOnly = solidOnly;
        }

        /** Non-air blocks count; ocean-floor types skip fluid blocks. */
        public boolean counts(BlockState state) {
            if (state.func_196958_f()) return false;
            return !solidOnly || state.func_204520_s().func_206888_e();
        }
    }
}
