// Stand-in for Minecraft 1.16.5's net.minecraft.world.DimensionType (called members only).
package net.minecraft.world;

import com.google.gson.JsonObject;
import com.mojang.serialization.Lifecycle;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.SimpleRegistry;

/** The kind of a dimension: sky light, ceiling, height, coordinate scale. */
public final class DimensionType {
    /** The overworld type. */
    public static final RegistryKey<DimensionType> field_235999_c_ = key("overworld");
    public static final RegistryKey<DimensionType> NETHER = key("the_nether");
    public static final RegistryKey<DimensionType> END = key("the_end");

    private final boolean hasSkyLight;
    private final boolean hasCeiling;
    private final int logicalHeight;
    private final double coordinateScale;

    public DimensionType(boolean hasSkyLight, boolean hasCeiling, int logicalHeight, double coordinateScale) {
        this.hasSkyLight = hasSkyLight;
        this.hasCeiling = hasCeiling;
        this.logicalHeight = logicalHeight;
        this.coordinateScale = coordinateScale;
    }

    private static RegistryKey<DimensionType> key(String name) {
        return RegistryKey.func_240903_a_(Registry.field_239698_ad_, new ResourceLocation("minecraft", name));
    }

    /** A type read from a data pack file data/<ns>/dimension_type/<name>.json (absent keys: overworld-like). */
    public static DimensionType fromJson(JsonObject json) {
        // Missing keys take defaults here. Minecraft's codec rejects a dimension type that lacks
        // any of these fields and limits logical_height to 0-256.
        return new DimensionType(
                !json.has("has_skylight") || json.get("has_skylight").getAsBoolean(),
                json.has("has_ceiling") && json.get("has_ceiling").getAsBoolean(),
                json.has("logical_height") ? json.get("logical_height").getAsInt() : 256,
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : 1.0);
    }

    /** Registers the overworld, nether and end types. */
    public static void registerBuiltins(SimpleRegistry<DimensionType> registry) {
        registry.func_218381_a(field_235999_c_, new DimensionType(true, false, 256, 1.0), Lifecycle.stable());
        registry.func_218381_a(NETHER, new DimensionType(false, true, 128, 8.0), Lifecycle.stable());
        registry.func_218381_a(END, new DimensionType(false, false, 256, 1.0), Lifecycle.stable());
    }

    public boolean hasSkyLight() { return hasSkyLight; }

    public boolean hasCeiling() { return hasCeiling; }

    public int logicalHeight() { return logicalHeight; }

    public double coordinateScale() { return coordinateScale; }
}
