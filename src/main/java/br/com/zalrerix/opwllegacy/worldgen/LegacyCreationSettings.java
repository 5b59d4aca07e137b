/*
 * Rewrites a new world's generator settings so that its OnePieceChunkGenerator carries the options
 * that WorldOptions.forNewWorld picks. Settings whose func_236225_f_ generator is of another type,
 * or whose chosen options are the very same instance, come back unchanged. Otherwise a fresh
 * dimension registry is built that copies every entry and swaps only the field_236053_b_ entry for
 * one using generator.withOptions(chosen). The other three settings values are carried over into a
 * new DimensionGeneratorSettings.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.mojang.serialization.Lifecycle;

import java.util.Map;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.SimpleRegistry;
import net.minecraft.world.Dimension;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

public final class LegacyCreationSettings {
    private LegacyCreationSettings() {}

    public static DimensionGeneratorSettings forNewWorld(DimensionGeneratorSettings current) {
        if (!(current.func_236225_f_() instanceof OnePieceChunkGenerator)) {
            return current;
        }

        OnePieceChunkGenerator generator = (OnePieceChunkGenerator)current.func_236225_f_();
        WorldOptions chosen = generator.worldOptions().forNewWorld();
        // An identical instance means the options need no rewrite, so no registry is rebuilt.
        if (chosen == generator.worldOptions()) {
            return current;
        }

        // A new registry is filled, so the registry inside current is never modified.
        SimpleRegistry<Dimension> dimensions = new SimpleRegistry<>(Registry.field_239700_af_, Lifecycle.stable());
        for (Map.Entry<RegistryKey<Dimension>, Dimension> entry : current.func_236224_e_().func_239659_c_()) {
            Dimension original = entry.getValue();
            Dimension value = Dimension.field_236053_b_.equals(entry.getKey())
                    ? new Dimension(original.func_236059_a_(), generator.withOptions(chosen))
                    : original;
            // The third argument is read from the old registry for the original value, so swapping
            // the generator does not change what is registered alongside it.
            dimensions.func_218381_a(entry.getKey(), value, current.func_236224_e_().func_241876_d(original));
        }

        return new DimensionGeneratorSettings(current.func_236221_b_(), current.func_236222_c_(), current.func_236223_d_(), dimensions);
    }
}
