/*
 * Assigns a biome to each quarter-resolution position of a custom world by checking three things
 * in order: a spot where two geography tests meet, then a catalogued island on this provider's
 * layer, then a fixed biome for the surrounding ocean region. The seed, the biome registry and the
 * layer are fixed at construction, and the copy methods pass them on. Island biomes depend on the
 * island's theme and profile, its distance ratio and a seed-mixed hash of the 96-block cell.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.RegistryLookupCodec;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.biome.provider.BiomeProvider;

public final class OnePieceBiomeProvider extends BiomeProvider {
    /**
     * A stored provider without a "layer" field decodes with layer 0, which selects surface
     * islands.
     */
    public static final Codec<OnePieceBiomeProvider> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("seed").stable().forGetter(provider -> provider.seed),
            RegistryLookupCodec.func_244331_a(Registry.field_239720_u_).forGetter(provider -> provider.biomes),
            Codec.INT.optionalFieldOf("layer", 0).forGetter(provider -> provider.layer)
    ).apply(instance, instance.stable((seed, biomes, layer) -> new OnePieceBiomeProvider(seed, biomes, layer))));

    private final long seed;
    private final Registry<Biome> biomes;
    private final int layer;

    public OnePieceBiomeProvider(long seed, Registry<Biome> biomes) {
        this(seed, biomes, 0);
    }

    public OnePieceBiomeProvider(long seed, Registry<Biome> biomes, int layer) {
        // Every biome key the lookup methods below can return appears in this list of 18.
        super(Arrays.asList(
                biomes.func_243576_d(Biomes.field_76771_b),
                biomes.func_243576_d(Biomes.field_150575_M),
                biomes.func_243576_d(Biomes.field_203614_T),
                biomes.func_243576_d(Biomes.field_203615_U),
                biomes.func_243576_d(Biomes.field_203616_V),
                biomes.func_243576_d(Biomes.field_76772_c),
                biomes.func_243576_d(Biomes.field_76767_f),
                biomes.func_243576_d(Biomes.field_185444_T),
                biomes.func_243576_d(Biomes.field_76782_w),
                biomes.func_243576_d(Biomes.field_76780_h),
                biomes.func_243576_d(Biomes.field_150588_X),
                biomes.func_243576_d(Biomes.field_76769_d),
                biomes.func_243576_d(Biomes.field_76774_n),
                biomes.func_243576_d(Biomes.field_76775_o),
                biomes.func_243576_d(Biomes.field_185445_W),
                biomes.func_243576_d(Biomes.field_150576_N),
                biomes.func_243576_d(Biomes.field_76770_e),
                biomes.func_243576_d(Biomes.field_76781_i)
        ));
        this.seed = seed;
        this.biomes = biomes;
        // The accepted range is -2 to 1. Layers -1 and 0 both match surface islands, because only
        // 1 and -2 are mapped to other layers.
        if (layer < -2 || layer > 1) {
            throw new IllegalArgumentException("Unsupported biome layer");
        }
        this.layer = layer;
    }

    /**
     * A different target builds a new provider, so a target outside -2..1 throws here.
     */
    public OnePieceBiomeProvider forLayer(int target) { return layer == target ? this : new OnePieceBiomeProvider(seed, biomes, target); }

    protected Codec<? extends BiomeProvider> func_230319_a_() {
        return CODEC;
    }

    @Override
    public BiomeProvider func_230320_a_(long newSeed) {
        // Keeps the registry and the layer and replaces only the seed, so the same layer's islands
        // are placed from the new seed.
        return new OnePieceBiomeProvider(newSeed, biomes, layer);
    }

    @Override
    public Biome func_225526_b_(int quartX, int quartY, int quartZ) {
        // Quart coordinates are scaled by 4 to block coordinates, so quartX 5 gives x 20.
        int x = quartX << 2;
        int z = quartZ << 2;
        // Both tests must pass. Either test alone falls through to the island and region checks.
        if (OnePieceGeography.isReverseMountain(x, z)
                && OnePieceGeography.isReverseChannel(x, z)) {
            return biomes.func_243576_d(Biomes.field_76781_i);
        }
        RegionType region = OnePieceGeography.regionAt(x, z);
        // Red Line positions skip the island search, so an island never overrides them.
        if (region != RegionType.RED_LINE) {
            // Keeps only islands on this provider's layer (1 is sky, -2 is underwater, anything
            // else is surface) that also contain the block position.
            Optional<IslandDefinition> island = IslandCatalog.at(seed, x, z, 0,
                i -> i.getLayer() == (layer == 1 ? IslandLayer.SKY : layer == -2 ? IslandLayer.UNDERWATER : IslandLayer.SURFACE) && i.contains(x, z));
            if (island.isPresent()) {
                return biomes.func_243576_d(biomeForIsland(island.get(), x, z));
            }
        }
        switch (region) {
            case RED_LINE:
                return biomes.func_243576_d(Biomes.field_76770_e);
            case GRAND_LINE:
                return biomes.func_243576_d(Biomes.field_150575_M);
            case CALM_BELT:
                return biomes.func_243576_d(Biomes.field_203614_T);
            case EAST_BLUE:
                return biomes.func_243576_d(Biomes.field_203615_U);
            case NORTH_BLUE:
                return biomes.func_243576_d(Biomes.field_203616_V);
            case SOUTH_BLUE:
                // South Blue shares its key with the Calm Belt.
                return biomes.func_243576_d(Biomes.field_203614_T);
            default:
                return biomes.func_243576_d(Biomes.field_76771_b);
        }
    }

    private RegistryKey<Biome> biomeForIsland(IslandDefinition island, int x, int z) {
        // `*` binds tighter than `^`, so each cell index is multiplied before the XOR. floorDiv
        // keeps cells aligned below zero: x = -1 falls in cell -1, not cell 0. Testing `variation
        // & 3` against 0 picks one of four low-bit patterns for each cell.
        long variation = Math.floorDiv(x, 96) * 341873128712L ^ Math.floorDiv(z, 96) * 132897987541L ^ seed;
        double edge = island.distanceRatio(x, z);
        // Theme checks run before the profile switch, so these two themes ignore biomeProfile. For
        // Punk Hazard, points west of centerX get one key, and the center and points to the east
        // get the other.
        if (island.theme() == IslandTheme.PUNK_HAZARD) {
            return x < island.centerX() ? Biomes.field_185445_W : Biomes.field_76769_d;
        }
        if (island.theme() == IslandTheme.DRUM) return edge < 0.5D ? Biomes.field_76775_o : Biomes.field_76774_n;
        switch (island.biomeProfile()) {
            case SNOW:
            case DRUM:
                return edge < 0.55D ? Biomes.field_185445_W : Biomes.field_76774_n;
            // Points past 0.8 always take the first key. Inside that ratio, cells whose low two
            // variation bits are zero also take it.
            case DESERT:
                return edge > 0.8D || (variation & 3L) == 0L
                    ? Biomes.field_76769_d : Biomes.field_150588_X;
            case JUNGLE:
                return Biomes.field_76782_w;
            case MANGROVE:
                return edge > 0.7D ? Biomes.field_76780_h : Biomes.field_76782_w;
            case CHERRY:
                return (variation & 3L) == 0L ? Biomes.field_76767_f : Biomes.field_185444_T;
            case STARTER:
                // Starter islands choose by their own region, and any region other than North or
                // South Blue gets the last key.
                return island.region() == RegionType.NORTH_BLUE ? Biomes.field_76774_n
                    : island.region() == RegionType.SOUTH_BLUE ? Biomes.field_150588_X : Biomes.field_76772_c;
            case SKY:
                return Biomes.field_76772_c;
            case NETHER:
            case BASALT:
                // These profiles reuse the key that the Red Line region returns.
                return Biomes.field_76770_e;
            case END:
            case STONE:
            case FORTRESS:
                return edge < 0.55D ? Biomes.field_76770_e : Biomes.field_150576_N;
            default:
                return (variation & 3L) == 0L ? Biomes.field_76767_f : Biomes.field_76772_c;
        }
    }
}
