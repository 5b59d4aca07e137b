// Stand-in for Minecraft 1.16.5's net.minecraft.world.storage.PlayerData (called members only).
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

/** Player files of a world: <world>/playerdata/<uuid>.dat, gzip NBT. */
public class PlayerData {
    private final File folder;

    public PlayerData(File folder) { this.folder = folder; }

    public File getPlayerDataFolder() { return folder; }

    public void write(UUID id, CompoundNBT tag) throws IOException {
        Files.createDirectories(folder.toPath());
        File temp = new File(folder, id + ".dat.tmp");
        CompressedStreamTools.writeCompressed(tag, temp);
        Files.move(temp.toPath(), new File(folder, id + ".dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The saved tag, or null when the player has none. */
    public CompoundNBT read(UUID id) throws IOException {
        File file = new File(folder, id + ".dat");
        return file.isFile() ? CompressedStreamTools.func_244263_a(file) : null;
    }
}
