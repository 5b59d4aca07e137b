// Stand-in for Minecraft 1.16.5's net.minecraft.util.registry.WorldGenRegistries (called members only).
package net.minecraft.util.registry;

import com.mojang.serialization.Lifecycle;

import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.gen.DimensionSettings;

/** The built-in world generation registries: one Biome per Biomes key under the game's numeric id, the overworld settings. */
public final class WorldGenRegistries {
    public static final SimpleRegistry<Biome> field_243657_i = new SimpleRegistry<>(Registry.field_239720_u_, Lifecycle.stable());
    public static final SimpleRegistry<DimensionSettings> field_243658_j = new SimpleRegistry<>(Registry.field_243549_ar, Lifecycle.stable());

    static {
        Biomes.all().forEach((key, id) -> field_243657_i.register(id, key, new Biome(key), Lifecycle.stable()));
        field_243658_j.func_218381_a(DimensionSettings.field_242734_c, new DimensionSettings(false), Lifecycle.stable());
    }

    private WorldGenRegistries() {}
}
