// Stand-in for Minecraft 1.16.5's net.minecraft.world.biome.Biomes (called members only).
package net.minecraft.world.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

public final class Biomes {
    private static final List<RegistryKey<Biome>> ALL = new ArrayList<>();
    public static final RegistryKey<Biome> field_76771_b = key("ocean");
    public static final RegistryKey<Biome> field_150575_M = key("deep_ocean");
    public static final RegistryKey<Biome> field_203614_T = key("warm_ocean");
    public static final RegistryKey<Biome> field_203615_U = key("lukewarm_ocean");
    public static final RegistryKey<Biome> field_203616_V = key("cold_ocean");
    public static final RegistryKey<Biome> field_76772_c = key("plains");
    public static final RegistryKey<Biome> field_76767_f = key("forest");
    public static final RegistryKey<Biome> field_185444_T = key("flower_forest");
    public static final RegistryKey<Biome> field_76782_w = key("jungle");
    public static final RegistryKey<Biome> field_76780_h = key("swamp");
    public static final RegistryKey<Biome> field_150588_X = key("savanna");
    public static final RegistryKey<Biome> field_76769_d = key("desert");
    public static final RegistryKey<Biome> field_76774_n = key("snowy_tundra");
    public static final RegistryKey<Biome> field_76775_o = key("snowy_mountains");
    public static final RegistryKey<Biome> field_185445_W = key("ice_spikes");
    public static final RegistryKey<Biome> field_150576_N = key("stone_shore");
    public static final RegistryKey<Biome> field_76770_e = key("mountains");
    public static final RegistryKey<Biome> field_76781_i = key("river");

    private Biomes() {}

    private static RegistryKey<Biome> key(String name) {
        RegistryKey<Biome> key = RegistryKey.func_240903_a_(Registry.field_239720_u_, new ResourceLocation("minecraft", name));
        ALL.add(key);
        return key;
    }

    /** Every biome key declared here, in declaration order. */
    public static List<RegistryKey<Biome>> all() { return ALL; }
}
