// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.DimensionSettings (called members only).
package net.minecraft.world.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.gen.settings.DimensionStructuresSettings;

/** Noise settings of a dimension; here only the structure settings and the mob-generation switch. */
public final class DimensionSettings {
    /** The overworld settings. */
    public static final RegistryKey<DimensionSettings> field_242734_c =
            RegistryKey.func_240903_a_(Registry.field_243549_ar, new ResourceLocation("minecraft", "overworld"));
    /** Settings saved by their name in WorldGenRegistries.field_243658_j. */
    public static final Codec<Supplier<DimensionSettings>> field_236098_b_ = Codec.STRING.comapFlatMap(name -> {
        DimensionSettings found = WorldGenRegistries.field_243658_j.byName(new ResourceLocation(name));
        return found == null ? DataResult.<Supplier<DimensionSettings>>error("Unknown dimension settings: " + name)
                : DataResult.success((Supplier<DimensionSettings>) () -> found);
    }, supplier -> {
        ResourceLocation name = WorldGenRegistries.field_243658_j.nameOf(supplier.get());
        return (name == null ? field_242734_c.func_240901_a_() : name).toString();
    });

    private final DimensionStructuresSettings structures = new DimensionStructuresSettings();
    private final boolean disableMobGeneration;

    public DimensionSettings(boolean disableMobGeneration) { this.disableMobGeneration = disableMobGeneration; }

    public DimensionStructuresSettings func_236108_a_() { return structures; }

    /** True when generation spawns no mobs. */
    public boolean func_236120_h_() { return disableMobGeneration; }
}
