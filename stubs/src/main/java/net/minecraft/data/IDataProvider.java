// Stand-in for Minecraft 1.16.5's net.minecraft.data.IDataProvider (one producer of generated files).
package net.minecraft.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public interface IDataProvider {
    /** Writes this provider's files. */
    void func_200398_a(DirectoryCache cache) throws IOException;

    /** A display name. */
    String func_200397_b();

    /** Writes the JSON to the path unless the file already holds exactly it; records its hash in the cache. */
    static void func_218426_a(Gson gson, DirectoryCache cache, JsonElement json, Path path) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        String hash;
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes)) b.append(String.format("%02x", x));
            hash = b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        if (!Files.isRegularFile(path) || !Arrays.equals(Files.readAllBytes(path), bytes)) {
            Files.createDirectories(path.getParent());
            Files.write(path, bytes);
        }
        cache.recordHash(path, hash);
    }
}
