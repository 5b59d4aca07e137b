/*
 * Chunk generator for the extra legacy layers -2, -1 and 1, serialized through CODEC with its
 * biome source, seed, settings and layer. Each column depends on two values taken from
 * IslandCatalog: a sky-island top on layer 1 and an underwater dome roof on layer -2, each -1 when
 * absent. columnState turns them into a block per height. That one method drives both the chunk
 * fill and the single-column reader, so the two agree. Carving and decoration run inside a
 * RedLineOverride scope for this seed and layer.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Blockreader;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorld;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraft.world.gen.GenerationStage;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.gen.feature.structure.StructureManager;

public final class VerticalLayerGenerator extends ChunkGenerator {
    public static final Codec<VerticalLayerGenerator> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    OnePieceBiomeProvider.CODEC.fieldOf("biome_source")
                            .forGetter(generator -> generator.provider),
                    Codec.LONG.fieldOf("seed").forGetter(generator -> generator.seed),
                    DimensionSettings.field_236098_b_.fieldOf("settings")
                            .forGetter(generator -> generator.settings),
                    Codec.INT.fieldOf("layer").forGetter(generator -> generator.layer))
                    .apply(instance, VerticalLayerGenerator::new));

    private final OnePieceBiomeProvider provider;
    private final long seed;
    private final Supplier<DimensionSettings> settings;
    private final int layer;

    public VerticalLayerGenerator(OnePieceBiomeProvider provider, long seed,
                                  Supplier<DimensionSettings> settings, int layer) {
        super(provider.forLayer(layer), provider.forLayer(layer), settings.get().func_236108_a_(), seed);
        // Only -2, -1 and 1 pass; any other layer throws.
        if (layer != -2 && layer != -1 && layer != 1) {
            throw new IllegalArgumentException("Unsupported legacy layer");
        }
        this.provider = provider.forLayer(layer);
        this.seed = seed;
        this.settings = settings;
        this.layer = layer;
    }

    public int layer() {
        return layer;
    }

    @Override
    protected Codec<? extends ChunkGenerator> func_230347_a_() {
        return CODEC;
    }

    @Override
    public ChunkGenerator func_230349_a_(long seed) {
        return new VerticalLayerGenerator(
                (OnePieceBiomeProvider) provider.func_230320_a_(seed),
                seed, settings, layer);
    }

    @Override
    public void func_230352_b_(IWorld world, StructureManager structures, IChunk chunk) {
        BlockPos.Mutable pos = new BlockPos.Mutable();
        int startX = chunk.func_76632_l().func_180334_c();
        int startZ = chunk.func_76632_l().func_180333_d();
        for (int x = startX; x < startX + 16; x++) {
            for (int z = startZ; z < startZ + 16; z++) {
                int top = generatedHeight(x, z);
                int dome = generatedDome(x, z);
                for (int y = 0; y < 256; y++) {
                    BlockState state = columnState(x, z, y, top, dome);
                    if (!state.func_196958_f()) {
                        chunk.func_177436_a(pos.func_181079_c(x, y, z), state, false);
                    }
                }
            }
        }
    }

    /**
     * Dome roof on layer -2 only: 210 + 36·sqrt(1 - r²) is 246 at the center and 238 at r = 0.6.
     * It is -1 outside the island or when the island is extracted.
     */
    private int generatedDome(int x, int z) {
        if (layer != -2) {
            return -1;
        }
        Optional<IslandDefinition> island = IslandCatalog.at(seed, x, z, 0,
                candidate -> candidate.getLayer() == IslandLayer.UNDERWATER);
        if (!island.isPresent() || island.get().extracted()
                || island.get().getLayer() != IslandLayer.UNDERWATER) {
            return -1;
        }
        double ratio = island.get().distanceRatio(x, z);
        return ratio >= 1.0 ? -1 : 210 + (int) (36.0 * Math.sqrt(1.0 - ratio * ratio));
    }

    private BlockState columnState(int x, int z, int y, int top, int dome) {
        if (layer < 0) {
            // Red-line columns outside the fishman_island area become one fixed state at every
            // height; columns without a dome, which includes all of layer -1, get the fill state
            // everywhere.
            if (RedLineOverride.isProtectedDeepColumn(x, z)) {
                return Blocks.field_150348_b.func_176223_P();
            }
            if (dome < 0 || y < 204 || y > dome) {
                return Blocks.field_150355_j.func_176223_P();
            }
            // y 204 to 208 is the dome floor; at y 208, points where x and z are both multiples of
            // 14 use a different state.
            if (y <= 208) {
                return (y == 208 && Math.floorMod(x, 14) == 0 && Math.floorMod(z, 14) == 0
                        ? Blocks.field_180398_cJ : Blocks.field_196779_gQ).func_176223_P();
            }
            // The two layers just under the roof form the shell, and the space between the floor
            // and the shell gets the inner state.
            return (y >= dome - 1
                    ? Blocks.field_150359_w : Blocks.field_150350_a).func_176223_P();
        }
        // A layer 1 column runs from 36 below the top up to the top: one state at the top, another
        // for the three below it, and a third for the rest.
        return (top < 0 || y > top || y < Math.max(0, top - 36)
                ? Blocks.field_150350_a
                : y == top ? Blocks.field_196658_i : y >= top - 3 ? Blocks.field_150346_d
                : Blocks.field_150371_ca).func_176223_P();
    }

    /**
     * Sky-island top on layer 1 only: 96 + (1 - r)·34 gives 130 at the center and 113 at r = 0.5;
     * -1 where no island covers the column.
     */
    private int generatedHeight(int x, int z) {
        if (layer != 1) {
            return -1;
        }
        Optional<IslandDefinition> island = IslandCatalog.at(seed, x, z, 0,
                candidate -> candidate.getLayer() == IslandLayer.SKY);
        if (!island.isPresent() || island.get().extracted()
                || island.get().getLayer() != IslandLayer.SKY) {
            return -1;
        }
        double ratio = island.get().distanceRatio(x, z);
        return ratio >= 1.0 ? -1 : 96 + (int) ((1.0 - ratio) * 34.0);
    }

    @Override
    public void func_225551_a_(WorldGenRegion region, IChunk chunk) {
    }

    @Override
    public void func_230350_a_(long worldSeed, BiomeManager biomes, IChunk chunk,
                               GenerationStage.Carving step) {
        // The scope closes even if carving throws, restoring any earlier context.
        try (RedLineOverride.Scope ignored = RedLineOverride.enter(seed, layer)) {
            super.func_230350_a_(worldSeed, biomes, chunk, step);
        }
    }

    @Override
    public void func_230351_a_(WorldGenRegion region, StructureManager manager) {
        try (RedLineOverride.Scope ignored = RedLineOverride.enter(seed, layer)) {
            // Structures are placed only on the two layers that have island terrain.
            if (layer == 1 || layer == -2) {
                LegacyStructurePlacer.place(region, region.func_212866_a_(
                        region.func_201679_a(), region.func_201680_b()), seed);
            }
        }
    }

    @Override
    public int func_230356_f_() {
        return layer < 0 ? 255 : 0;
    }

    @Override
    public int func_222529_a(int x, int z, Heightmap.Type type) {
        // Layer 1 reports one above the island top, or 0 where generatedHeight returns -1.
        return layer < 0 ? 256 : Math.max(0, generatedHeight(x, z) + 1);
    }

    @Override
    public IBlockReader func_230348_a_(int x, int z) {
        // Built with the same columnState as the chunk fill, so this reader matches the generated
        // blocks.
        BlockState[] blocks = new BlockState[256];
        int top = generatedHeight(x, z);
        int dome = generatedDome(x, z);
        for (int y = 0; y < 256; y++) {
            blocks[y] = columnState(x, z, y, top, dome);
        }
        return new Blockreader(blocks);
    }
}
