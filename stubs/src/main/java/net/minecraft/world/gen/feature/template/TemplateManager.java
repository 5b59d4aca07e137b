// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.feature.template.TemplateManager (called members only).
package net.minecraft.world.gen.feature.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.ResourceLocation;

/** Templates read from the class path: data/<ns>/structures/<path>.nbt (gzip NBT), cached. */
public class TemplateManager {
    private final Map<ResourceLocation, Optional<Template>> cache = new HashMap<>();

    /** The template, or null when there is no such file. */
    public synchronized Template func_200219_b(ResourceLocation id) {
        return cache.computeIfAbsent(id, key -> {
            String path = "data/" + key.func_110624_b() + "/structures/" + key.func_110623_a() + ".nbt";
            try (InputStream in = TemplateManager.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.of(new Template(CompressedStreamTools.readCompressed(in)));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read template " + path, e);
            }
        }).orElse(null);
    }
}
