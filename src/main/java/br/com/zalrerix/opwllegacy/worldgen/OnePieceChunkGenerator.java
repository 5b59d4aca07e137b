/*
 * Builds terrain column by column from OnePieceGeography, filling each column from y 0 up to the
 * higher of its surface and its water level. stateForColumn picks the base material, and
 * islandSurface may then replace the top four layers of catalogued surface islands. The heightmap
 * query and the single-column reader use the same height, water and material rules, so they agree
 * with the blocks that are placed. Carving and the structure pass run inside a RedLineOverride
 * scope keyed on the seed, and LegacyStructurePlacer runs after the structure pass. Each instance
 * keeps its options fixed, and withOptions and reseeding return new generators instead.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.SharedSeedRandom;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.Blockreader;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorld;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraft.world.gen.GenerationStage;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.gen.feature.structure.StructureManager;
import net.minecraft.world.spawner.WorldEntitySpawner;

public final class OnePieceChunkGenerator extends ChunkGenerator {
    /**
     * Serializes the biome provider, seed, settings supplier and options; options go through
     * WorldPresetOptions.FIELD, and the whole codec is marked stable.
     */
    public static final Codec<OnePieceChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        OnePieceBiomeProvider.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeProvider),
        Codec.LONG.fieldOf("seed").stable().forGetter(generator -> generator.seed),
        DimensionSettings.field_236098_b_.fieldOf("settings").forGetter(generator -> generator.settings),
        WorldPresetOptions.FIELD.forGetter(generator -> generator.options)
    ).apply(instance, instance.stable((Function4<OnePieceBiomeProvider, Long, Supplier<DimensionSettings>, WorldOptions, OnePieceChunkGenerator>) OnePieceChunkGenerator::new)));

    private final OnePieceBiomeProvider biomeProvider;
    private final long seed;
    private final Supplier<DimensionSettings> settings;
    private final WorldOptions options;

    /**
     * Generators built without options get WorldOptions.defaults().
     */
    public OnePieceChunkGenerator(OnePieceBiomeProvider biomeProvider, long seed, Supplier<DimensionSettings> settings) {
        this(biomeProvider, seed, settings, WorldOptions.defaults());
    }

    public OnePieceChunkGenerator(OnePieceBiomeProvider biomeProvider, long seed, Supplier<DimensionSettings> settings, WorldOptions options) {
        // settings.get() is called here, so the supplier must already resolve when a generator is
        // constructed.
        super(biomeProvider, biomeProvider, settings.get().func_236108_a_(), seed);
        this.biomeProvider = biomeProvider;
        this.seed = seed;
        this.settings = settings;
        this.options = options;
    }

    public WorldOptions worldOptions() {
        return this.options;
    }

    /**
     * chosen is validated before anything is built; this generator keeps its own options.
     */
    public OnePieceChunkGenerator withOptions(WorldOptions chosen) {
        WorldMapLayout.validate(chosen);
        return new OnePieceChunkGenerator(this.biomeProvider, this.seed, this.settings, chosen);
    }

    @Override
    protected Codec<? extends ChunkGenerator> func_230347_a_() { return CODEC; }

    @Override
    public ChunkGenerator func_230349_a_(long newSeed) {
        // The reseeded biome provider is cast back, so func_230320_a_ must return a
        // OnePieceBiomeProvider or this throws ClassCastException; options carry over unchanged.
        return new OnePieceChunkGenerator((OnePieceBiomeProvider)this.biomeProvider.func_230320_a_(newSeed), newSeed, this.settings, this.options);
    }

    @Override
    public void func_230352_b_(IWorld world, StructureManager structureManager, IChunk chunk) {
        ChunkPos chunkPos = chunk.func_76632_l();
        int startX = chunkPos.func_180334_c();
        int startZ = chunkPos.func_180333_d();
        BlockPos.Mutable position = new BlockPos.Mutable();

        // Visits all 16 by 16 columns of the chunk, using world coordinates so heights line up
        // across chunk borders.
        for (int localX = 0; localX < 16; ++localX) {
            int x = startX + localX;
            for (int localZ = 0; localZ < 16; ++localZ) {
                int z = startZ + localZ;
                int surface = OnePieceGeography.terrainHeight(this.seed, x, z);
                // Reverse-channel columns get their own water level; every other column uses
                // SEA_LEVEL.
                int waterLevel = OnePieceGeography.isReverseChannel(x, z)
                        ? OnePieceGeography.reverseChannelWaterLevel(this.seed, x, z)
                        : OnePieceGeography.SEA_LEVEL;
                boolean redLine = OnePieceGeography.isRedLine(x);
                // The bound is inclusive: with surface 60 and water level 63, y runs 0 to 63, with
                // 61 to 63 falling in the water branch of stateForColumn.
                for (int y = 0; y <= Math.max(surface, waterLevel); ++y) {
                    BlockState state = islandSurface(this.seed, x, z, y, surface, redLine, stateForColumn(redLine, surface, waterLevel, y));
                    // States for which func_196958_f is true are not written, so those positions
                    // keep whatever the chunk already holds.
                    if (!state.func_196958_f()) {
                        chunk.func_177436_a(position.func_181079_c(x, y, z), state, false);
                    }
                }
            }
        }
    }

    /**
     * The checks run in order, so earlier ones win. The y 0 case reads WorldOptions.active(), not
     * this generator's options. Above the surface, y up to waterLevel gives field_150355_j and
     * anything higher gives field_150350_a. Red-line columns above 128 with surface 140 give
     * field_150348_b at 140, field_196656_g at 138 and 139, and field_150348_b below. Other
     * columns with surface 70 get a top block at 70, a subsoil block from 67 to 69, and
     * field_150348_b at 66 and below.
     */
    public static BlockState stateForColumn(boolean redLine, int surface, int waterLevel, int y) {
        if (y == 0 && WorldOptions.active().verticalVersion() < 2) {
            return Blocks.field_150357_h.func_176223_P();
        }
        if (y > surface) {
            return y <= waterLevel ? Blocks.field_150355_j.func_176223_P() : Blocks.field_150350_a.func_176223_P();
        }
        if (redLine && surface > 128) {
            if (y == surface) return Blocks.field_150348_b.func_176223_P();
            if (y >= surface - 2) return Blocks.field_196656_g.func_176223_P();
            return Blocks.field_150348_b.func_176223_P();
        }
        if (y == surface) {
            return redLine ? Blocks.field_196658_i.func_176223_P() : Blocks.field_150354_m.func_176223_P();
        }
        if (y >= surface - 3) {
            return redLine ? Blocks.field_150346_d.func_176223_P() : Blocks.field_150351_n.func_176223_P();
        }
        return Blocks.field_150348_b.func_176223_P();
    }

    /**
     * Only applies to columns off the red line with a surface above 65, and only to the four
     * layers from surface-3 to surface. Everything else keeps original. The catalogue lookup is
     * filtered to SURFACE islands, and extracted islands are skipped.
     */
    private static BlockState islandSurface(long seed, int x, int z, int y, int surface, boolean redLine, BlockState original) {
        if (redLine || surface <= 65 || y > surface || y < surface - 3) return original;
        Optional<IslandDefinition> found = IslandCatalog.at(
                seed, x, z, 0, island -> island.getLayer() == IslandLayer.SURFACE);
        if (!found.isPresent() || found.get().extracted() || found.get().getLayer() != IslandLayer.SURFACE) return original;
        BiomeProfile profile = found.get().biomeProfile();
        // Punk Hazard is split at its centre: columns with x below centerX use SNOW and the rest
        // use BASALT.
        if (found.get().theme() == IslandTheme.PUNK_HAZARD) {
            profile = x < found.get().centerX() ? BiomeProfile.SNOW : BiomeProfile.BASALT;
        }
        switch (profile) {
            case SNOW:
            case DRUM:
                return (y == surface ? Blocks.field_196604_cC : Blocks.field_150348_b).func_176223_P();
            case DESERT:
                return (y == surface ? Blocks.field_150354_m : Blocks.field_150322_A).func_176223_P();
            case BASALT:
            case NETHER:
                return (y == surface ? Blocks.field_235337_cO_ : Blocks.field_235406_np_).func_176223_P();
            case FORTRESS:
            case STONE:
                return Blocks.field_150348_b.func_176223_P();
            case END:
                return Blocks.field_150377_bs.func_176223_P();
            // Every profile not listed above falls through to this case.
            default:
                return (y == surface ? Blocks.field_196658_i : Blocks.field_150346_d).func_176223_P();
        }
    }

    @Override
    public void func_225551_a_(WorldGenRegion region, IChunk chunk) {
        // Surfaces are already placed while filling the terrain.
    }

    @Override
    public void func_230350_a_(long worldSeed, BiomeManager biomes, IChunk chunk, GenerationStage.Carving step) {
        // try-with-resources closes the scope even if carving throws.
        try (RedLineOverride.Scope ignored = RedLineOverride.enter(this.seed)) {
            super.func_230350_a_(worldSeed, biomes, chunk, step);
        }
    }

    @Override
    public void func_230351_a_(WorldGenRegion region, StructureManager manager) {
        try (RedLineOverride.Scope ignored = RedLineOverride.enter(this.seed)) {
            super.func_230351_a_(region, manager);
        }
        // Runs after the override scope has closed, on the chunk at the region's func_201679_a and
        // func_201680_b coordinates.
        LegacyStructurePlacer.place(region, region.func_212866_a_(region.func_201679_a(), region.func_201680_b()), this.seed);
    }

    @Override
    public int func_222529_a(int x, int z, Heightmap.Type type) {
        int surface = OnePieceGeography.terrainHeight(this.seed, x, z);
        // Ocean-floor types ignore water, while the others count it. For surface 50 under water
        // level 60, ocean-floor types give 51 and the others give 61, one above the highest block
        // the fill loop writes.
        if (type == Heightmap.Type.OCEAN_FLOOR || type == Heightmap.Type.OCEAN_FLOOR_WG) return surface + 1;
        int waterLevel = OnePieceGeography.isReverseChannel(x, z)
                ? OnePieceGeography.reverseChannelWaterLevel(this.seed, x, z)
                : OnePieceGeography.SEA_LEVEL;
        return Math.max(surface, waterLevel) + 1;
    }

    @Override
    public IBlockReader func_230348_a_(int x, int z) {
        // Unlike the chunk fill, this covers every y up to func_230355_e_, so the positions above
        // the column hold whatever stateForColumn returns for them.
        BlockState[] column = new BlockState[this.func_230355_e_()];
        int surface = OnePieceGeography.terrainHeight(this.seed, x, z);
        int waterLevel = OnePieceGeography.isReverseChannel(x, z)
                ? OnePieceGeography.reverseChannelWaterLevel(this.seed, x, z)
                : OnePieceGeography.SEA_LEVEL;
        boolean redLine = OnePieceGeography.isRedLine(x);
        for (int y = 0; y < column.length; ++y) {
            column[y] = islandSurface(this.seed, x, z, y, surface, redLine, stateForColumn(redLine, surface, waterLevel, y));
        }
        return new Blockreader(column);
    }

    @Override
    public void func_230354_a_(WorldGenRegion region) {
        // Spawning is skipped when func_236120_h_ on the settings is true.
        if (!this.settings.get().func_236120_h_()) {
            int chunkX = region.func_201679_a();
            int chunkZ = region.func_201680_b();
            Biome biome = region.func_226691_t_(new ChunkPos(chunkX, chunkZ).func_206849_h());
            SharedSeedRandom random = new SharedSeedRandom();
            // The random source is seeded from the region seed and the chunk's block coordinates,
            // for example chunk 3 gives 48, so regenerating the same chunk repeats the same spawn
            // roll.
            random.func_202424_a(region.func_72905_C(), chunkX << 4, chunkZ << 4);
            WorldEntitySpawner.func_77191_a(region, biome, chunkX, chunkZ, random);
        }
    }

    /**
     * Reports the same constant that non-channel columns use as their water level.
     */
    @Override
    public int func_230356_f_() { return OnePieceGeography.SEA_LEVEL; }
}
