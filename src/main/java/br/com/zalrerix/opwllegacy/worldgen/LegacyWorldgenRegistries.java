package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

/**
 * Registers the world generation codecs under the mod's namespace, so a saved world can name its
 * generators and biome source. Runs once, in common setup.
 */
public final class LegacyWorldgenRegistries {
    private LegacyWorldgenRegistries() {}

    public static void bootstrap() {
        Registry.func_218322_a(Registry.field_239690_aB_, id("one_piece"), OnePieceChunkGenerator.CODEC);
        Registry.func_218322_a(Registry.field_239690_aB_, id("vertical_layer"), VerticalLayerGenerator.CODEC);
        Registry.func_218322_a(Registry.field_239689_aA_, id("one_piece"), OnePieceBiomeProvider.CODEC);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(OnePieceWorldLikeLegacy.MOD_ID, path);
    }
}
