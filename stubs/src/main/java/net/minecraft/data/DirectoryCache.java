// Stand-in for Minecraft 1.16.5's net.minecraft.data.DirectoryCache (hashes of the files a run wrote).
package net.minecraft.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

public class DirectoryCache {
    private final Path outputFolder;
    private final Path cacheFile;
    private final Map<Path, String> hashes = new TreeMap<>();

    /**
     * Unlike the game's cache, this one never reads an earlier cache file, so writeCache does not
     * delete files that a previous run wrote and this run did not.
     */
    public DirectoryCache(Path outputFolder, String name) {
        this.outputFolder = outputFolder;
        this.cacheFile = outputFolder.resolve(".cache").resolve(name);
    }

    public synchronized void recordHash(Path path, String hash) {
        hashes.put(path, hash);
    }

    public synchronized Map<Path, String> getHashes() {
        return new TreeMap<>(hashes);
    }

    /** Writes "hash relative/path" lines to .cache/<name>. */
    public synchronized void writeCache() throws IOException {
        StringBuilder b = new StringBuilder();
        hashes.forEach((p, h) -> b.append(h).append(' ').append(outputFolder.relativize(p).toString().replace('\\', '/')).append('\n'));
        Files.createDirectories(cacheFile.getParent());
        Files.write(cacheFile, b.toString().getBytes(StandardCharsets.UTF_8));
    }
}
