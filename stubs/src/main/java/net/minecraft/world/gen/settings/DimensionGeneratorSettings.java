// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.settings.DimensionGeneratorSettings (called members only).
package net.minecraft.world.gen.settings;

import com.mojang.serialization.Lifecycle;

import java.util.Map;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.SimpleRegistry;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.gen.ChunkGenerator;

/** The seed, two world flags and the dimensions (with their generators) of a world. */
public final class DimensionGeneratorSettings {
    private final long seed;
    private final boolean generateFeatures;
    private final boolean bonusChest;
    private final SimpleRegistry<Dimension> dimensions;

    public DimensionGeneratorSettings(long seed, boolean generateFeatures, boolean bonusChest, SimpleRegistry<Dimension> dimensions) {
        this.seed = seed;
        this.generateFeatures = generateFeatures;
        this.bonusChest = bonusChest;
        this.dimensions = dimensions;
    }

    /** A copy of the dimensions with the overworld entry (first) made of the overworld type and the generator. */
    public static SimpleRegistry<Dimension> func_242749_a(Registry<DimensionType> types, SimpleRegistry<Dimension> dimensions, ChunkGenerator overworld) {
        SimpleRegistry<Dimension> result = new SimpleRegistry<>(Registry.field_239700_af_, Lifecycle.stable());
        DimensionType type = types.func_243576_d(DimensionType.field_235999_c_);
        result.func_218381_a(Dimension.field_236053_b_, new Dimension(() -> type, overworld), Lifecycle.stable());
        for (Map.Entry<RegistryKey<Dimension>, Dimension> e : dimensions.func_239659_c_()) {
            if (!e.getKey().equals(Dimension.field_236053_b_)) result.func_218381_a(e.getKey(), e.getValue(), dimensions.func_241876_d(e.getValue()));
        }
        return result;
    }

    public long func_236221_b_() { return seed; }

    public boolean func_236222_c_() { return generateFeatures; }

    public boolean func_236223_d_() { return bonusChest; }

    public SimpleRegistry<Dimension> func_236224_e_() { return dimensions; }

    /** The overworld's generator; throws when there is no overworld entry. */
    public ChunkGenerator func_236225_f_() {
        Dimension overworld = dimensions.func_230516_a_(Dimension.field_236053_b_);
        if (overworld == null) throw new IllegalStateException("Overworld settings missing");
        return overworld.func_236064_c_();
    }
}
