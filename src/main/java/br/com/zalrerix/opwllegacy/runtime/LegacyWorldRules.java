/*
 * Reads and writes the WorldRules section of LegacyRuntimeData, where a stored value overrides the
 * world's WorldOptions default. Each rule has a level overload that loads both sources, and a
 * second overload that takes a compound and defaults and makes the actual choice, so the logic can
 * be exercised without a world. Changing keep-inventory also pushes the result to the game rule at
 * once.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.WorldOptions;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.GameRules;
import net.minecraft.world.server.ServerWorld;

/** Saved world rules, falling back to the world's configured options. */
public final class LegacyWorldRules {
    private LegacyWorldRules() {
    }

    public static boolean fruitLivesEnabled(ServerWorld level) {
        return fruitLivesEnabled(LegacyRuntimeData.get(level).section("WorldRules"),
                WorldOptions.forLevel(level));
    }

    public static boolean fruitLivesEnabled(CompoundNBT state, WorldOptions defaults) {
        // The presence of the key decides, so a stored false still overrides a default of true.
        return state.func_74764_b("FruitLivesEnabled")
                ? state.func_74767_n("FruitLivesEnabled") : defaults.fruitLivesEnabled();
    }

    public static String keepInventoryMode(ServerWorld level) {
        return keepInventoryMode(LegacyRuntimeData.get(level).section("WorldRules"),
                WorldOptions.forLevel(level));
    }

    public static String keepInventoryMode(CompoundNBT state, WorldOptions defaults) {
        String requested = state.func_74779_i("KeepInventoryMode");
        // Any stored value other than the three accepted modes falls back to the configured
        // default.
        return validInventoryMode(requested) ? requested : defaults.keepInventoryMode();
    }

    public static boolean validInventoryMode(String requested) {
        return "true".equals(requested) || "false".equals(requested) || "one_piece".equals(requested);
    }

    public static boolean dropsInRiskArea(String mode) {
        // Only one_piece counts, even though true also leaves the game rule on.
        return "one_piece".equals(mode);
    }

    public static void setFruitLives(ServerWorld level, boolean enabled) {
        LegacyRuntimeData data = LegacyRuntimeData.get(level);
        data.section("WorldRules").func_74757_a("FruitLivesEnabled", enabled);
        data.changed();
    }

    public static void setKeepInventory(ServerWorld level, String mode) {
        // Modes are validated before writing, so only accepted ones are stored, and applyInventory
        // then takes effect immediately.
        if (!validInventoryMode(mode)) throw new IllegalArgumentException("Expected true, false or one_piece");
        LegacyRuntimeData data = LegacyRuntimeData.get(level);
        data.section("WorldRules").func_74778_a("KeepInventoryMode", mode);
        data.changed();
        applyInventory(level);
    }

    public static void applyInventory(ServerWorld level) {
        // Both true and one_piece set the game rule to true, and only false sets it to false.
        level.func_82736_K().func_223585_a(GameRules.field_223600_c)
                .func_223570_a(!"false".equals(keepInventoryMode(level)), level.func_73046_m());
    }
}
