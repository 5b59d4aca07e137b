// Stand-in for Minecraft 1.16.5's saved-data storage of a world (reached through ServerWorld.func_217481_x).
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

/** Saved data of one world folder: <folder>/<name>.dat, gzip NBT {data: {...}, DataVersion}. */
public class DimensionSavedDataManager {
    private final File folder;
    private final Map<String, WorldSavedData> cache = new LinkedHashMap<>();

    public DimensionSavedDataManager(File folder) { this.folder = folder; }

    public File folder() { return folder; }

    /** The data under the name: cached, else read from its file, else made new. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends WorldSavedData> T func_215752_a(Supplier<T> factory, String name) {
        WorldSavedData data = cache.get(name);
        if (data == null) {
            T made = factory.get();
            File file = new File(folder, name + ".dat");
            if (file.isFile()) {
                try {
                    // Data is read without a DataVersion upgrade, and a read failure throws, where
                    // the public manager runs it through its data fixer and logs the error.
                    made.func_76184_a(CompressedStreamTools.func_244263_a(file).func_74775_l("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read saved data " + file, e);
                }
            }
            cache.put(name, data = made);
        }
        return (T) data;
    }

    /** Writes every dirty data to its file. */
    public synchronized void func_212775_b() {
        for (WorldSavedData data : cache.values()) {
            if (!data.isDirty()) continue;
            CompoundNBT root = new CompoundNBT();
            root.func_218657_a("data", data.func_189551_b(new CompoundNBT()));
            root.func_74768_a("DataVersion", 2586);
            try {
                Files.createDirectories(folder.toPath());
                File file = new File(folder, data.func_195925_e() + ".dat");
                File temp = new File(folder, data.func_195925_e() + ".dat.tmp");
                CompressedStreamTools.writeCompressed(root, temp);
                Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // The public class logs a failed write and goes on; this stub throws, leaving this
                // and later data dirty.
                throw new UncheckedIOException("Could not save data " + data.func_195925_e(), e);
            }
            data.setDirty(false);
        }
    }
}
