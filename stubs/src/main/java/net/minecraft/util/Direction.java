// Stand-in for Minecraft 1.16.5's net.minecraft.util.Direction (the six block faces with offsets).
package net.minecraft.util;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getOffsetX() { return x; }
    public int getOffsetY() { return y; }
    public int getOffsetZ() { return z; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /**
     * Only exact lowercase names match here, so "UP" gives null. The game lowercases the name
     * first, so "UP" finds UP there.
     */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }
}
