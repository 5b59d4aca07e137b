// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.ChunkGenerator (called members only).
package net.minecraft.world.gen;

import com.mojang.serialization.Codec;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorld;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.feature.structure.StructureManager;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;

/**
 * Makes a chunk's contents, step by step, as ServerChunkProvider drives it: fill (func_230352_b_),
 * surface (func_225551_a_), carving (func_230350_a_, air then liquid), decoration
 * (func_230351_a_) and mob spawning (func_230354_a_), in that order.
 */
public abstract class ChunkGenerator {
    /** Generators saved with a "type" naming their codec in Registry.field_239690_aB_. */
    public static final Codec<ChunkGenerator> field_235948_a_ = Registry.dispatch(Registry.field_239690_aB_, ChunkGenerator::func_230347_a_);

    private final BiomeProvider biomeSource;
    private final BiomeProvider runtimeBiomeSource;
    private final DimensionStructuresSettings structures;
    private final long seed;

    public ChunkGenerator(BiomeProvider biomes, BiomeProvider runtimeBiomes, DimensionStructuresSettings structures, long seed) {
        this.biomeSource = biomes;
        this.runtimeBiomeSource = runtimeBiomes;
        this.structures = structures;
        this.seed = seed;
    }

    protected abstract Codec<? extends ChunkGenerator> func_230347_a_();

    public abstract ChunkGenerator func_230349_a_(long seed);

    public BiomeProvider func_202090_b() { return biomeSource; }

    public DimensionStructuresSettings structures() { return structures; }

    public long seed() { return seed; }

    /** Fills the chunk's terrain. */
    public abstract void func_230352_b_(IWorld world, StructureManager structures, IChunk chunk);

    /** Builds the surface. */
    public abstract void func_225551_a_(WorldGenRegion region, IChunk chunk);

    /** Carving: the stand-in has no carvers. */
    public void func_230350_a_(long seed, BiomeManager biomes, IChunk chunk, GenerationStage.Carving step) {
    }

    /** Decoration: the stand-in has no features. */
    public void func_230351_a_(WorldGenRegion region, StructureManager structures) {
    }

    /** Spawns the mobs of a newly made chunk. */
    public void func_230354_a_(WorldGenRegion region) {
    }

    /** Column height for the heightmap type. */
    public abstract int func_222529_a(int x, int z, Heightmap.Type type);

    public abstract IBlockReader func_230348_a_(int x, int z);

    /** The column length (build height). */
    public int func_230355_e_() { return 256; }

    public int func_230356_f_() { return 63; }
}
