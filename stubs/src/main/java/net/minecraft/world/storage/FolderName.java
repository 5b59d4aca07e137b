// Stand-in for Minecraft 1.16.5's net.minecraft.world.storage.FolderName (called members only).
package net.minecraft.world.storage;

/** A folder (or file) of a world save, relative to the world's root folder. */
public final class FolderName {
    /** The world's root folder itself. */
    public static final FolderName field_237253_i_ = new FolderName(".");
    public static final FolderName PLAYER_DATA = new FolderName("playerdata");
    public static final FolderName LEVEL_DAT = new FolderName("level.dat");

    private final String getFileName;

    public FolderName(String getFileName) { this.getFileName = getFileName; }

    public String getFileName() { return getFileName; }

    @Override
    public String toString() { return "/" + getFileName; }
}
