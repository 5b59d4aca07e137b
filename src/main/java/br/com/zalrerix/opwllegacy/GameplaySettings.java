/*
 * Keeps the world's effective gameplay options as its creation options with saved administrative
 * overrides laid over them, held in one static volatile snapshot. initialize builds the snapshot
 * from the "GameplayOverrides" section of the world's runtime data, set checks and stores one
 * override and rebuilds it, and clear drops it. Each Rule ties a command word to an options JSON
 * key and a Brigadier argument type, and that type both parses command input and re-parses saved
 * strings, so its bounds apply at both points. resolve and active read the snapshot and fall back
 * to unmodified options when none exists.
 */
package br.com.zalrerix.opwllegacy;

import br.com.zalrerix.opwllegacy.runtime.LegacyClaims;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.math.BigDecimal;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.server.ServerWorld;

/** Per-world administrative gameplay overrides layered over the creation options. */
public final class GameplaySettings {
    private final WorldOptions creation;
    private final WorldOptions effective;
    private static volatile GameplaySettings snapshot;

    public enum Rule {
        CLAIMS("claims", "claimMode", BoolArgumentType.bool()),
        DORIKI("dorikiperisland", "dominionDoriki", IntegerArgumentType.integer(
                0, 100000)),
        PUBLIC_TELEPORT("publicislandteleport", "publicIslandTeleport", BoolArgumentType.bool()),
        FAST_TRAVEL("fasttravel", "fastTravelEnabled", BoolArgumentType.bool()),
        BLUE_MINUTES("fasttravelblueminutes", "fastTravelBlueMinutes", IntegerArgumentType.integer(
                15, 60)),
        PARADISE_MINUTES("fasttravelparadiseminutes", "fastTravelParadiseMinutes",
                IntegerArgumentType.integer(15, 60)),
        SPECIAL_MINUTES("fasttravelspecialminutes", "fastTravelSpecialMinutes",
                IntegerArgumentType.integer(15, 60)),
        NEW_WORLD_MINUTES("fasttravelnewworldminutes", "fastTravelNewWorldMinutes",
                IntegerArgumentType.integer(15, 60)),
        FIRST_CLAIM("firstclaimpoints", "firstClaimPoints", DoubleArgumentType.doubleArg(
                1d, 1E06)),
        CONQUEST_MINIMUM("conquestminimumpoints", "conquestMinimumPoints",
                DoubleArgumentType.doubleArg(1d, 1E06)),
        CONQUEST_ADVANTAGE("conquestadvantage", "conquestAdvantage",
                DoubleArgumentType.doubleArg(1d, 10d)),
        REVIEW("reviewminutes", "reviewMinutes", IntegerArgumentType.integer(
                1, 1440)),
        DECAY("weeklydecaypercent", "weeklyDecayPercent", IntegerArgumentType.integer(
                0, 100)),
        PRESENCE("presencepoints", "presencePoints", DoubleArgumentType.doubleArg(
                0d, 1E06)),
        BUILDING("blockplacepoints", "blockPlacePoints", DoubleArgumentType.doubleArg(
                0d, 1E06)),
        MONSTERS("monsterkillpoints", "monsterKillPoints", DoubleArgumentType.doubleArg(
                0d, 1E06)),
        PLAYERS("playerkillpoints", "playerKillPoints", DoubleArgumentType.doubleArg(
                0d, 1E06)),
        PROTECTION("protectionradius", "protectionRadius", IntegerArgumentType.integer(
                4, 128)),
        PATROLS("patrolspawns", "patrolSpawns", BoolArgumentType.bool()),
        SEA_KINGS("seakingspawns", "seaKingSpawns", BoolArgumentType.bool()),
        QUESTS("quests", "questsEnabled", BoolArgumentType.bool()),
        QUEST_COUNT("questcount", "questCount", IntegerArgumentType.integer(
                1, 5)),
        QUEST_REWARD("questrewardmultiplier", "questRewardMultiplier",
                DoubleArgumentType.doubleArg(0d, 10d)),
        HAZARDS("hazards", "hazardsEnabled", BoolArgumentType.bool()),
        WRAP("borderwrapping", "borderWrapping", BoolArgumentType.bool());

        public final String command;
        /**
         * Shared key for the WorldOptions JSON entry and the override compound entry; it stays
         * private so outside code goes through value and set.
         */
        private final String key;
        public final ArgumentType<?> argument;

        Rule(String command, String key, ArgumentType<?> argument) {
            this.command = command;
            this.key = key;
            this.argument = argument;
        }

        /**
         * Serializes the whole options object to JSON and reads this rule's entry as a string, so
         * booleans come back as "true" or "false" and numbers in Gson's text form; the key is
         * expected to be present in toJson's output.
         */
        public String value(WorldOptions options) {
            return options.toJson().get(key).getAsString();
        }

        /**
         * Runs saved text through the same Brigadier type as the command, so the bounds hold here
         * too; for example "70" for fasttravelblueminutes fails the 15 to 60 range and becomes an
         * IllegalArgumentException.
         */
        private JsonPrimitive parse(String text) {
            try {
                StringReader reader = new StringReader(text);
                Object value = argument.parse(reader);
                // Text left over after the parsed value, as in "12abc", means the string was not a
                // single value, so it is rejected instead of being cut short.
                if (reader.canRead()) {
                    throw new IllegalArgumentException("Invalid " + command + ": " + text);
                }
                // Brigadier bool types yield Boolean and the numeric types yield Integer or
                // Double, so every non-Boolean result is stored as a JSON number.
                return value instanceof Boolean ? new JsonPrimitive((Boolean) value)
                        : new JsonPrimitive((Number) value);
            } catch (CommandSyntaxException invalid) {
                throw new IllegalArgumentException("Invalid " + command + ": " + text, invalid);
            }
        }
    }

    private GameplaySettings(WorldOptions creation, WorldOptions effective) {
        this.creation = creation;
        this.effective = effective;
    }

    /**
     * Returns the overridden options only when the snapshot was built from this exact creation
     * instance, compared by reference; any other instance, or no snapshot, gets itself back
     * unchanged.
     */
    static WorldOptions resolve(WorldOptions creation) {
        GameplaySettings current = snapshot;
        return current == null || current.creation != creation
                ? creation : current.effective;
    }

    /**
     * Before initialize or after clear this defers to WorldOptions.active(); otherwise it is the
     * snapshot's effective options.
     */
    public static WorldOptions active() {
        GameplaySettings current = snapshot;
        return current == null ? WorldOptions.active() : current.effective;
    }

    public static void clear() {
        snapshot = null;
    }

    /**
     * Starts from the creation options' JSON, replaces the entry of each rule whose key is present
     * in the compound with the parsed value, and rebuilds options from the result; keys that match
     * no rule are ignored, and an empty compound returns creation as is.
     */
    public static WorldOptions apply(WorldOptions creation, CompoundNBT overrides) {
        if (overrides.isEmpty()) return creation;
        JsonObject json = creation.toJson();
        for (Rule rule : Rule.values()) {
            if (overrides.func_74764_b(rule.key)) {
                json.add(rule.key, rule.parse(overrides.func_74779_i(rule.key)));
            }
        }
        return WorldOptions.fromJson(json);
    }

    /**
     * One bad saved entry makes apply throw, and then every override is dropped for this session
     * and the creation options are used unchanged; the saved section itself is not rewritten.
     */
    public static void initialize(ServerWorld world) {
        WorldOptions creation = WorldOptions.creationForLevel(world);
        try {
            snapshot = new GameplaySettings(creation, apply(creation,
                    LegacyRuntimeData.get(world).section("GameplayOverrides")));
        } catch (IllegalArgumentException invalid) {
            OnePieceWorldLikeLegacy.LOGGER.warn(
                    "Ignoring invalid saved gameplay settings: {}", invalid.getMessage());
            snapshot = new GameplaySettings(creation, creation);
        }
    }

    /**
     * The value is the boxed Boolean, Integer or Double produced by the rule's argument. Overrides
     * are applied to a copy of the saved section first, so a value that fails parsing throws
     * before the snapshot or the saved data change.
     */
    public static void set(ServerWorld world, Rule rule, Object value) {
        WorldOptions creation = WorldOptions.creationForLevel(world);
        CompoundNBT candidate = LegacyRuntimeData.get(world)
                .section("GameplayOverrides").func_74737_b();
        // Doubles are written in plain decimal because Double.toString can give exponent form,
        // e.g. 0.0001 becomes "1.0E-4", which the Brigadier reader stops at the E and rejects;
        // toPlainString gives "0.00010" instead.
        String encoded = value instanceof Double
                ? BigDecimal.valueOf((Double) value).toPlainString() : value.toString();
        candidate.func_74778_a(rule.key, encoded);
        WorldOptions effective = apply(creation, candidate);
        snapshot = new GameplaySettings(creation, effective);
        // Only once the new snapshot is in place is the override written to the real section and
        // the data marked changed so it gets saved.
        LegacyRuntimeData data = LegacyRuntimeData.get(world);
        data.section("GameplayOverrides").func_74778_a(rule.key, encoded);
        data.changed();
        // CLAIMS triggers both reconcile and invalidate, in that order; DORIKI only reconciles and
        // PROTECTION only invalidates.
        if (rule == Rule.CLAIMS || rule == Rule.DORIKI) LegacyClaims.reconcile(world);
        if (rule == Rule.CLAIMS || rule == Rule.PROTECTION) LegacyClaims.invalidate(world);
        // Restarts the review clock from now with the new interval, e.g. 30 minutes stores now
        // plus 1,800,000 ms; the long literal keeps the product in long arithmetic.
        if (rule == Rule.REVIEW) {
            data.section("ClaimClock").func_74772_a("NextReview",
                    System.currentTimeMillis() + effective.reviewMinutes() * 60000L);
        }
        // Resend the command tree to every online player so availability changes show up.
        if (rule == Rule.CLAIMS || rule == Rule.PUBLIC_TELEPORT || rule == Rule.FAST_TRAVEL) {
            world.func_73046_m().func_184103_al().func_181057_v()
                    .forEach(world.func_73046_m().func_195571_aL()::func_197051_a);
        }
    }
}
