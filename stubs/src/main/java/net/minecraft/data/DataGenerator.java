// Stand-in for Minecraft 1.16.5's net.minecraft.data.DataGenerator (runs providers into an output folder).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataGenerator {
    private final Path output;
    private final Collection<Path> inputs;
    private final List<IDataProvider> providers = new ArrayList<>();

    public DataGenerator(Path output) {
        this(output, new ArrayList<>());
    }

    public DataGenerator(Path output, Collection<Path> inputs) {
        this.output = output;
        this.inputs = inputs;
    }

    public Path func_200391_b() { return output; }
    public Collection<Path> getInputFolders() { return inputs; }
    public List<IDataProvider> getProviders() { return providers; }

    public void func_200390_a(IDataProvider provider) {
        providers.add(provider);
    }

    /** Runs every provider in order, then writes the cache. */
    public void run() throws IOException {
        // Unlike the game's generator, this run neither times nor logs each provider; it only runs
        // them in order and writes the cache.
        DirectoryCache cache = new DirectoryCache(output, "cache");
        for (IDataProvider provider : providers) provider.func_200398_a(cache);
        cache.writeCache();
    }
}
