// Stand-in for Minecraft 1.16.5's net.minecraft.world.Dimension (called members only).
package net.minecraft.world;

import java.util.function.Supplier;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.gen.ChunkGenerator;

/** A dimension's settings: its type and its chunk generator. */
public final class Dimension {
    /** The overworld entry. */
    public static final RegistryKey<Dimension> field_236053_b_ =
            RegistryKey.func_240903_a_(Registry.field_239700_af_, new ResourceLocation("minecraft", "overworld"));

    private final Supplier<DimensionType> type;
    private final ChunkGenerator generator;

    public Dimension(Supplier<DimensionType> type, ChunkGenerator generator) {
        this.type = type;
        this.generator = generator;
    }

    public Supplier<DimensionType> func_236059_a_() { return type; }

    public ChunkGenerator func_236064_c_() { return generator; }
}
