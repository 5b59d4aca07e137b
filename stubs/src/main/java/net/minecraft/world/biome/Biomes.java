// Stand-in for Minecraft 1.16.5's net.minecraft.world.biome.Biomes (called members only).
package net.minecraft.world.biome;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

public final class Biomes {
    /**
     * Holds only the 18 biomes declared below, far fewer than Minecraft's full list of biome keys.
     */
    private static final Map<RegistryKey<Biome>, Integer> ALL = new LinkedHashMap<>();
    public static final RegistryKey<Biome> field_76771_b = key("ocean", 0);
    public static final RegistryKey<Biome> field_150575_M = key("deep_ocean", 24);
    public static final RegistryKey<Biome> field_203614_T = key("warm_ocean", 44);
    public static final RegistryKey<Biome> field_203615_U = key("lukewarm_ocean", 45);
    public static final RegistryKey<Biome> field_203616_V = key("cold_ocean", 46);
    public static final RegistryKey<Biome> field_76772_c = key("plains", 1);
    public static final RegistryKey<Biome> field_76767_f = key("forest", 4);
    public static final RegistryKey<Biome> field_185444_T = key("flower_forest", 132);
    public static final RegistryKey<Biome> field_76782_w = key("jungle", 21);
    public static final RegistryKey<Biome> field_76780_h = key("swamp", 6);
    public static final RegistryKey<Biome> field_150588_X = key("savanna", 35);
    public static final RegistryKey<Biome> field_76769_d = key("desert", 2);
    public static final RegistryKey<Biome> field_76774_n = key("snowy_tundra", 12);
    public static final RegistryKey<Biome> field_76775_o = key("snowy_mountains", 13);
    public static final RegistryKey<Biome> field_185445_W = key("ice_spikes", 140);
    public static final RegistryKey<Biome> field_150576_N = key("stone_shore", 25);
    public static final RegistryKey<Biome> field_76770_e = key("mountains", 3);
    public static final RegistryKey<Biome> field_76781_i = key("river", 7);

    private Biomes() {}

    private static RegistryKey<Biome> key(String name, int id) {
        RegistryKey<Biome> key = RegistryKey.func_240903_a_(Registry.field_239720_u_, new ResourceLocation("minecraft", name));
        ALL.put(key, id);
        return key;
    }

    /** Every biome key declared here with the game's numeric id, in declaration order. */
    public static Map<RegistryKey<Biome>, Integer> all() { return ALL; }
}
