// Stand-in for Minecraft 1.16.5's net.minecraft.util.Rotation (quarter turns, in this order).
package net.minecraft.util;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** Rotates a horizontal offset (x, z) clockwise by this many quarter turns: {x', z'}. */
    public int[] rotate(int x, int z) {
        switch (this) {
            case CLOCKWISE_90: return new int[]{-z, x};
            case CLOCKWISE_180: return new int[]{-x, -z};
            case COUNTERCLOCKWISE_90: return new int[]{z, -x};
            default: return new int[]{x, z};
        }
    }
}
