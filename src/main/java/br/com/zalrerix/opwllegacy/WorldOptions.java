/*
 * Holds one immutable, validated set of One Piece world settings, covering map layout and size,
 * territory claims, fast travel, spawns, quests and inventory rules. Instances come only from the
 * nested Builder. Its build() runs the constructor, which resolves a null keepInventoryMode and
 * then calls validate(), so a bad value surfaces as IllegalArgumentException at build time. toJson
 * and fromJson map every field to a JSON key of the same name; CODEC wraps them for Mojang
 * serialization, and equals, hashCode and both fingerprints are derived from that JSON. A static
 * volatile active instance is swapped through activate, which also reconfigures IslandCatalog and
 * clears the OnePieceGeography layout caches, while forLevel and creationForLevel read the options
 * held by a server's OnePieceChunkGenerator.
 */
package br.com.zalrerix.opwllegacy;

import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public final class WorldOptions {
    /**
     * Inclusive bounds checked in validate. MIN_WORLD_RADIUS equals the Builder's default
     * worldRadius of 64000, and the half-height ceiling is further capped by the chosen
     * worldRadius.
     */
    public static final int MIN_WORLD_RADIUS = 64_000;
    public static final int MAX_WORLD_RADIUS = 128_000;
    public static final int MIN_WORLD_HALF_HEIGHT = 32_000;
    public static final int MAX_WORLD_HALF_HEIGHT = 96_000;
    public static final int MAX_MINOR_ISLANDS = 100;

    /**
     * Decoding converts whatever Dynamic arrives into Gson JSON and hands it to fromJson. Encoding
     * wraps toJson in a JsonOps Dynamic, so the saved form is exactly the toJson object.
     */
    public static final Codec<WorldOptions> CODEC = Codec.PASSTHROUGH.comapFlatMap(
            dynamic -> {
                try {
                    JsonElement json = dynamic.convert(JsonOps.INSTANCE).getValue();
                    // getAsJsonObject throws on non-object input such as an array, and fromJson
                    // throws on bad types or failed validation; all of these are RuntimeExceptions
                    // and reach the catch below.
                    return DataResult.success(fromJson(json.getAsJsonObject()));
                } catch (RuntimeException exception) {
                    // Failures become a DataResult error carrying the exception message instead of
                    // propagating, so the caller decides how to report an unreadable options
                    // entry.
                    return DataResult.error("Invalid One Piece world options: " + exception.getMessage());
                }
            },
            options -> new Dynamic<>(JsonOps.INSTANCE, options.toJson()));

    /**
     * Volatile so that active() on any thread sees the latest assignment from activate without
     * locking. The initial value is assigned directly, so IslandCatalog.configure and the cache
     * clearing do not run for it until activate is first called.
     */
    private static volatile WorldOptions active = inactiveDefaults();

    private final int layoutVersion;
    private final int verticalVersion;
    private final boolean northNegative;
    private final int worldRadius;
    private final int worldHalfHeight;
    private final int worldCornerRadius;
    private final int minorIslandCount;
    private final boolean claimMode;
    private final boolean publicIslandTeleport;
    private final boolean fastTravelEnabled;
    private final int fastTravelBlueMinutes;
    private final int fastTravelParadiseMinutes;
    private final int fastTravelSpecialMinutes;
    private final int fastTravelNewWorldMinutes;
    private final int dominionDoriki;
    private final double firstClaimPoints;
    private final double conquestMinimumPoints;
    private final double conquestAdvantage;
    private final int reviewMinutes;
    private final int weeklyDecayPercent;
    private final double presencePoints;
    private final double blockPlacePoints;
    private final double monsterKillPoints;
    private final double playerKillPoints;
    private final int protectionRadius;
    private final boolean mmnmRules;
    private final boolean patrolSpawns;
    private final boolean seaKingSpawns;
    private final boolean questsEnabled;
    private final int questCount;
    private final double questRewardMultiplier;
    private final boolean hazardsEnabled;
    private final boolean borderWrapping;
    private final boolean importedIslands;
    private final boolean fruitLivesEnabled;
    /**
     * After construction this is one of "true", "false" or "one_piece", which validate enforces.
     */
    private final String keepInventoryMode;

    /**
     * Copies the builder's values, so later changes to the builder do not affect this instance.
     */
    private WorldOptions(Builder builder) {
        layoutVersion = builder.layoutVersion;
        verticalVersion = builder.verticalVersion;
        northNegative = builder.northNegative;
        worldRadius = builder.worldRadius;
        worldHalfHeight = builder.worldHalfHeight;
        worldCornerRadius = builder.worldCornerRadius;
        minorIslandCount = builder.minorIslandCount;
        claimMode = builder.claimMode;
        publicIslandTeleport = builder.publicIslandTeleport;
        fastTravelEnabled = builder.fastTravelEnabled;
        fastTravelBlueMinutes = builder.fastTravelBlueMinutes;
        fastTravelParadiseMinutes = builder.fastTravelParadiseMinutes;
        fastTravelSpecialMinutes = builder.fastTravelSpecialMinutes;
        fastTravelNewWorldMinutes = builder.fastTravelNewWorldMinutes;
        dominionDoriki = builder.dominionDoriki;
        firstClaimPoints = builder.firstClaimPoints;
        conquestMinimumPoints = builder.conquestMinimumPoints;
        conquestAdvantage = builder.conquestAdvantage;
        reviewMinutes = builder.reviewMinutes;
        weeklyDecayPercent = builder.weeklyDecayPercent;
        presencePoints = builder.presencePoints;
        blockPlacePoints = builder.blockPlacePoints;
        monsterKillPoints = builder.monsterKillPoints;
        playerKillPoints = builder.playerKillPoints;
        protectionRadius = builder.protectionRadius;
        mmnmRules = builder.mmnmRules;
        patrolSpawns = builder.patrolSpawns;
        seaKingSpawns = builder.seaKingSpawns;
        questsEnabled = builder.questsEnabled;
        questCount = builder.questCount;
        questRewardMultiplier = builder.questRewardMultiplier;
        hazardsEnabled = builder.hazardsEnabled;
        borderWrapping = builder.borderWrapping;
        importedIslands = builder.importedIslands;
        fruitLivesEnabled = builder.fruitLivesEnabled;
        // A null mode is resolved from mmnmRules. The plain Builder defaults have mmnmRules true
        // and give "one_piece", while legacyDefaults turns mmnmRules off and gets "false". Once
        // resolved, the string travels through toBuilder and toJson, so toggling mmnmRules on a
        // copied builder leaves the mode unchanged.
        keepInventoryMode = builder.keepInventoryMode == null
                ? (builder.mmnmRules ? "one_piece" : "false")
                : builder.keepInventoryMode;
        // Runs last because several checks compare fields with each other, such as worldHalfHeight
        // against worldRadius, and need every field assigned.
        validate();
    }

    public int layoutVersion() { return layoutVersion; }
    public int verticalVersion() { return verticalVersion; }
    public boolean northNegative() { return northNegative; }
    public int worldRadius() { return worldRadius; }
    public int worldHalfHeight() { return worldHalfHeight; }
    public int worldCornerRadius() { return worldCornerRadius; }
    public int minorIslandCount() { return minorIslandCount; }
    public boolean claimMode() { return claimMode; }
    public boolean publicIslandTeleport() { return publicIslandTeleport; }
    public boolean fastTravelEnabled() { return fastTravelEnabled; }
    public int fastTravelBlueMinutes() { return fastTravelBlueMinutes; }
    public int fastTravelParadiseMinutes() { return fastTravelParadiseMinutes; }
    public int fastTravelSpecialMinutes() { return fastTravelSpecialMinutes; }
    public int fastTravelNewWorldMinutes() { return fastTravelNewWorldMinutes; }
    public int dominionDoriki() { return dominionDoriki; }
    public double firstClaimPoints() { return firstClaimPoints; }
    public double conquestMinimumPoints() { return conquestMinimumPoints; }
    public double conquestAdvantage() { return conquestAdvantage; }
    public int reviewMinutes() { return reviewMinutes; }
    public int weeklyDecayPercent() { return weeklyDecayPercent; }
    public double presencePoints() { return presencePoints; }
    public double blockPlacePoints() { return blockPlacePoints; }
    public double monsterKillPoints() { return monsterKillPoints; }
    public double playerKillPoints() { return playerKillPoints; }
    public int protectionRadius() { return protectionRadius; }
    public boolean mmnmRules() { return mmnmRules; }
    public boolean patrolSpawns() { return patrolSpawns; }
    public boolean seaKingSpawns() { return seaKingSpawns; }
    public boolean questsEnabled() { return questsEnabled; }
    public int questCount() { return questCount; }
    public double questRewardMultiplier() { return questRewardMultiplier; }
    public boolean hazardsEnabled() { return hazardsEnabled; }
    public boolean borderWrapping() { return borderWrapping; }
    public boolean importedIslands() { return importedIslands; }
    public boolean fruitLivesEnabled() { return fruitLivesEnabled; }
    public String keepInventoryMode() { return keepInventoryMode; }

    /**
     * Takes every Builder default: layout 3, vertical version 2, north negative, radius 64000,
     * half-height 32000, corner radius 8000 and 25 minor islands. All gameplay systems are on,
     * with keepInventoryMode resolved to "one_piece".
     */
    public static WorldOptions defaults() {
        return new Builder().build();
    }

    /**
     * Pins layout and vertical version 1 with north not negative, no corner rounding and no minor
     * islands. It switches off claims, public teleport, MMNM rules, patrols, sea kings and
     * hazards, and keepInventoryMode resolves to "false" since mmnmRules is off. Quests and fast
     * travel keep their Builder defaults.
     */
    public static WorldOptions legacyDefaults() {
        return new Builder()
                .layoutVersion(1)
                .verticalVersion(1)
                .northNegative(false)
                .worldHalfHeight(OnePieceGeography.WORLD_HALF_HEIGHT)
                .worldCornerRadius(0)
                .minorIslandCount(0)
                .claimMode(false)
                .publicIslandTeleport(false)
                .mmnmRules(false)
                .patrolSpawns(false)
                .seaKingSpawns(false)
                .hazardsEnabled(false)
                .build();
    }

    /**
     * Used while no world is active and as the fallback for level lookups. Unlike legacyDefaults
     * it also turns off quests and fast travel, while it leaves minor islands, public teleport and
     * hazards at the Builder defaults. Each call returns a new instance.
     */
    private static WorldOptions inactiveDefaults() {
        return new Builder()
                .layoutVersion(1)
                .verticalVersion(1)
                .northNegative(false)
                .worldHalfHeight(OnePieceGeography.WORLD_HALF_HEIGHT)
                .worldCornerRadius(0)
                .claimMode(false)
                .mmnmRules(false)
                .patrolSpawns(false)
                .seaKingSpawns(false)
                .questsEnabled(false)
                .fastTravelEnabled(false)
                .build();
    }

    /**
     * A plain volatile read. Because activate assigns the field before configuring IslandCatalog,
     * a caller may see the new instance while that configuration is still being applied.
     */
    public static WorldOptions active() { return active; }

    /**
     * Synchronized so concurrent calls apply the field change, IslandCatalog.configure and the
     * cache clear one after another. A null argument throws before anything changes. The identity
     * check skips the work only for the very same instance; an equal but distinct instance still
     * reconfigures.
     */
    public static synchronized void activate(WorldOptions options) {
        Objects.requireNonNull(options);
        if (active == options) return;
        active = options;
        IslandCatalog.configure(options);
        OnePieceGeography.clearLayoutCaches();
    }

    /**
     * inactiveDefaults always yields a new instance, so the identity check in activate never
     * short-circuits here and the catalog and caches are always reset.
     */
    public static void resetActive() { activate(inactiveDefaults()); }

    /**
     * The creation options of the level with the saved gameplay overrides resolved. Any level
     * other than a ServerWorld gets a fresh inactiveDefaults. The result is not made active here.
     */
    public static WorldOptions forLevel(IWorld level) {
        // Non-server levels skip both the generator lookup and GameplaySettings.
        return level instanceof ServerWorld
                ? GameplaySettings.resolve(creationForLevel((ServerWorld) level)) : inactiveDefaults();
    }

    /**
     * The options the world was created with, taken from the OnePieceChunkGenerator found by
     * this lookup, so every call gives the same instance. A lookup that finds no such generator
     * gets a fresh inactiveDefaults.
     */
    public static WorldOptions creationForLevel(ServerWorld level) {
        ServerWorld overworld = level.func_73046_m().func_71218_a(World.field_234918_g_);
        // A null overworld or a generator of any other type falls through to the fallback. The
        // generator is fetched a second time for the cast.
        if (overworld != null && overworld.func_72863_F().func_201711_g() instanceof OnePieceChunkGenerator) {
            return ((OnePieceChunkGenerator) overworld.func_72863_F().func_201711_g()).worldOptions();
        }
        // Because this fallback is new on every call, passing it to activate repeatedly
        // reconfigures each time.
        return inactiveDefaults();
    }

    /**
     * New worlds are created with the current vertical version; the single-layer version 1 is
     * kept only by older saves. Returns this instance when nothing changes.
     */
    public WorldOptions forNewWorld() {
        // Rebuilding with only verticalVersion changed runs validate again. For example, vertical
        // version 1 becomes 2 with every other field equal, so toJson and both fingerprints differ
        // from this instance.
        return verticalVersion == 2 ? this : toBuilder().verticalVersion(2).build();
    }

    /**
     * The Builder copies every field, including the already resolved keepInventoryMode, so build()
     * on an unchanged builder gives an equal instance.
     */
    public Builder toBuilder() { return new Builder(this); }

    /**
     * Writes every field under its own name in a fixed order. Gson's JsonObject keeps insertion
     * order and toString renders in that order, so reordering these lines changes every
     * fingerprint even when the values are equal. Doubles are written as JSON doubles, so
     * presencePoints, for example, appears as 1.0.
     */
    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        result.addProperty("layoutVersion", layoutVersion);
        result.addProperty("verticalVersion", verticalVersion);
        result.addProperty("northNegative", northNegative);
        result.addProperty("worldRadius", worldRadius);
        result.addProperty("worldHalfHeight", worldHalfHeight);
        result.addProperty("worldCornerRadius", worldCornerRadius);
        result.addProperty("minorIslandCount", minorIslandCount);
        result.addProperty("claimMode", claimMode);
        result.addProperty("publicIslandTeleport", publicIslandTeleport);
        result.addProperty("fastTravelEnabled", fastTravelEnabled);
        result.addProperty("fastTravelBlueMinutes", fastTravelBlueMinutes);
        result.addProperty("fastTravelParadiseMinutes", fastTravelParadiseMinutes);
        result.addProperty("fastTravelSpecialMinutes", fastTravelSpecialMinutes);
        result.addProperty("fastTravelNewWorldMinutes", fastTravelNewWorldMinutes);
        result.addProperty("dominionDoriki", dominionDoriki);
        result.addProperty("firstClaimPoints", firstClaimPoints);
        result.addProperty("conquestMinimumPoints", conquestMinimumPoints);
        result.addProperty("conquestAdvantage", conquestAdvantage);
        result.addProperty("reviewMinutes", reviewMinutes);
        result.addProperty("weeklyDecayPercent", weeklyDecayPercent);
        result.addProperty("presencePoints", presencePoints);
        result.addProperty("blockPlacePoints", blockPlacePoints);
        result.addProperty("monsterKillPoints", monsterKillPoints);
        result.addProperty("playerKillPoints", playerKillPoints);
        result.addProperty("protectionRadius", protectionRadius);
        result.addProperty("mmnmRules", mmnmRules);
        result.addProperty("patrolSpawns", patrolSpawns);
        result.addProperty("seaKingSpawns", seaKingSpawns);
        result.addProperty("questsEnabled", questsEnabled);
        result.addProperty("questCount", questCount);
        result.addProperty("questRewardMultiplier", questRewardMultiplier);
        result.addProperty("hazardsEnabled", hazardsEnabled);
        result.addProperty("borderWrapping", borderWrapping);
        result.addProperty("importedIslands", importedIslands);
        result.addProperty("fruitLivesEnabled", fruitLivesEnabled);
        result.addProperty("keepInventoryMode", keepInventoryMode);
        return result;
    }

    /**
     * Reads each known key if it is present and otherwise keeps the Builder default; unknown keys
     * are ignored. For example, an empty object differs from defaults() only in layoutVersion.
     * Type checks happen per key and range checks happen in build(), and both throw runtime
     * exceptions that CODEC turns into errors.
     */
    public static WorldOptions fromJson(JsonObject json) {
        // Stored options without a layoutVersion entry are read as layout 2
        Builder builder = new Builder().layoutVersion(2);
        if (json.has("layoutVersion")) builder.layoutVersion(integerValue(json, "layoutVersion"));
        if (json.has("verticalVersion")) builder.verticalVersion(integerValue(json, "verticalVersion"));
        if (json.has("northNegative")) builder.northNegative(booleanValue(json, "northNegative"));
        if (json.has("worldRadius")) builder.worldRadius(integerValue(json, "worldRadius"));
        if (json.has("worldHalfHeight")) builder.worldHalfHeight(integerValue(json, "worldHalfHeight"));
        if (json.has("worldCornerRadius")) builder.worldCornerRadius(integerValue(json, "worldCornerRadius"));
        if (json.has("minorIslandCount")) builder.minorIslandCount(integerValue(json, "minorIslandCount"));
        if (json.has("claimMode")) builder.claimMode(booleanValue(json, "claimMode"));
        if (json.has("publicIslandTeleport")) builder.publicIslandTeleport(booleanValue(json, "publicIslandTeleport"));
        if (json.has("fastTravelEnabled")) builder.fastTravelEnabled(booleanValue(json, "fastTravelEnabled"));
        if (json.has("fastTravelBlueMinutes")) builder.fastTravelBlueMinutes(integerValue(json, "fastTravelBlueMinutes"));
        if (json.has("fastTravelParadiseMinutes")) builder.fastTravelParadiseMinutes(integerValue(json, "fastTravelParadiseMinutes"));
        if (json.has("fastTravelSpecialMinutes")) builder.fastTravelSpecialMinutes(integerValue(json, "fastTravelSpecialMinutes"));
        if (json.has("fastTravelNewWorldMinutes")) builder.fastTravelNewWorldMinutes(integerValue(json, "fastTravelNewWorldMinutes"));
        if (json.has("dominionDoriki")) builder.dominionDoriki(integerValue(json, "dominionDoriki"));
        // Double settings bypass integerValue and use Gson's getAsDouble, which also parses
        // numeric strings. A non-numeric string throws NumberFormatException, and NaN or infinite
        // results are rejected later by range.
        if (json.has("firstClaimPoints")) builder.firstClaimPoints(json.get("firstClaimPoints").getAsDouble());
        if (json.has("conquestMinimumPoints")) builder.conquestMinimumPoints(json.get("conquestMinimumPoints").getAsDouble());
        if (json.has("conquestAdvantage")) builder.conquestAdvantage(json.get("conquestAdvantage").getAsDouble());
        if (json.has("reviewMinutes")) builder.reviewMinutes(integerValue(json, "reviewMinutes"));
        if (json.has("weeklyDecayPercent")) builder.weeklyDecayPercent(integerValue(json,"weeklyDecayPercent"));
        if (json.has("presencePoints")) builder.presencePoints(json.get("presencePoints").getAsDouble());
        if (json.has("blockPlacePoints")) builder.blockPlacePoints(json.get("blockPlacePoints").getAsDouble());
        if (json.has("monsterKillPoints")) builder.monsterKillPoints(json.get("monsterKillPoints").getAsDouble());
        if (json.has("playerKillPoints")) builder.playerKillPoints(json.get("playerKillPoints").getAsDouble());
        if (json.has("protectionRadius")) builder.protectionRadius(integerValue(json, "protectionRadius"));
        if (json.has("mmnmRules")) builder.mmnmRules(booleanValue(json, "mmnmRules"));
        if (json.has("patrolSpawns")) builder.patrolSpawns(booleanValue(json, "patrolSpawns"));
        if (json.has("seaKingSpawns")) builder.seaKingSpawns(booleanValue(json, "seaKingSpawns"));
        if (json.has("questsEnabled")) builder.questsEnabled(booleanValue(json, "questsEnabled"));
        if (json.has("questCount")) builder.questCount(integerValue(json, "questCount"));
        if (json.has("questRewardMultiplier")) builder.questRewardMultiplier(json.get("questRewardMultiplier").getAsDouble());
        if (json.has("hazardsEnabled")) builder.hazardsEnabled(booleanValue(json, "hazardsEnabled"));
        if (json.has("borderWrapping")) builder.borderWrapping(booleanValue(json, "borderWrapping"));
        if (json.has("importedIslands")) builder.importedIslands(booleanValue(json, "importedIslands"));
        if (json.has("fruitLivesEnabled")) builder.fruitLivesEnabled(booleanValue(json, "fruitLivesEnabled"));
        // getAsString also turns a JSON boolean or number into text. A JSON true becomes "true"
        // and passes validate, while 1 becomes "1" and fails.
        if (json.has("keepInventoryMode")) builder.keepInventoryMode(json.get("keepInventoryMode").getAsString());
        return builder.build();
    }

    // Accepts JSON booleans as well as the numbers 0 and 1
    private static boolean booleanValue(JsonObject json, String name) {
        // getAsJsonPrimitive throws ClassCastException when the value is an object, an array or
        // JSON null.
        JsonPrimitive primitive = json.getAsJsonPrimitive(name);
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            // getAsInt truncates, so the double comparison is what rejects fractions. 1.0 gives 1
            // and passes; 0.5 truncates to 0 but 0.5 differs from 0 and fails; 2 fails the 0-or-1
            // test. Strings such as "true" are neither boolean nor number and fall through to the
            // exception.
            int value = primitive.getAsInt();
            if (primitive.getAsDouble() == value && (value == 0 || value == 1)) return value == 1;
        }
        throw new IllegalArgumentException(name + " must be a boolean");
    }

    /**
     * Only JSON numbers are accepted, with no string parsing. BigDecimal.intValueExact rejects a
     * fractional part and anything outside the int range, so 3.0 gives 3, while 3.5 and 3000000000
     * throw ArithmeticException. Those cases and a malformed number text are rethrown as
     * IllegalArgumentException with the cause kept.
     */
    private static int integerValue(JsonObject json, String name) {
        JsonPrimitive value = json.getAsJsonPrimitive(name);
        if (!value.isNumber()) throw new IllegalArgumentException(name + " must be an integer");
        try {
            return value.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException | NumberFormatException invalid) {
            throw new IllegalArgumentException(name + " must be an integer", invalid);
        }
    }

    // Same as fingerprint() but without the fast travel, fruit lives and keep inventory settings
    public String installationFingerprint() {
        // Starts from a fresh toJson and removes keys without reordering the rest. Two instances
        // that differ only in the removed settings share this value but not fingerprint().
        JsonObject identity = toJson();
        for (String key : new String[] { "fastTravelEnabled", "fastTravelBlueMinutes",
                "fastTravelParadiseMinutes", "fastTravelSpecialMinutes", "fastTravelNewWorldMinutes",
                "fruitLivesEnabled", "keepInventoryMode" })
            identity.remove(key);
        return hashJson(identity);
    }

    /**
     * Covers every field, so any change, even to one fast travel time, yields a different value.
     */
    public String fingerprint() { return hashJson(toJson()); }

    /**
     * Hashes the compact JSON text, encoded as UTF-8, with SHA-256 and returns 64 lowercase hex
     * characters, two for each byte of the 32-byte digest. The result depends on the key order and
     * number formatting of toJson.
     */
    private static String hashJson(JsonObject json) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));

            StringBuilder result = new StringBuilder(64);
            for (byte value : hash)
                result.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
            return result.toString();
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Checks run in this order and stop at the first failure, so only one problem is reported per
     * build. All bounds are inclusive.
     */
    private void validate() {
        // keepInventoryMode is never null here, since the constructor resolves null from
        // mmnmRules. The match is exact and case-sensitive.
        if (!Arrays.asList("true", "false", "one_piece").contains(keepInventoryMode))
            throw new IllegalArgumentException("keepInventoryMode must be true, false or one_piece");
        range("layoutVersion", layoutVersion, 1.0, 3.0);
        range("verticalVersion", verticalVersion, 1.0, 2.0);
        range("worldRadius", worldRadius, MIN_WORLD_RADIUS, MAX_WORLD_RADIUS);
        // The half-height ceiling depends on the radius: radius 64000 allows 32000 to 64000, and
        // radius 128000 allows 32000 to 96000.
        range("worldHalfHeight", worldHalfHeight, MIN_WORLD_HALF_HEIGHT, Math.min(worldRadius, MAX_WORLD_HALF_HEIGHT));
        // Corners may not exceed the smaller dimension. With the defaults the limit is min(64000,
        // 32000) = 32000, and the default of 8000 fits.
        range("worldCornerRadius", worldCornerRadius, 0.0, Math.min(worldRadius, worldHalfHeight));
        range("minorIslandCount", minorIslandCount, 0.0, MAX_MINOR_ISLANDS);
        range("dominionDoriki", dominionDoriki, 0.0, 100_000.0);
        range("firstClaimPoints", firstClaimPoints, 1.0, 1_000_000.0);
        range("conquestMinimumPoints", conquestMinimumPoints, 1.0, 1_000_000.0);
        range("conquestAdvantage", conquestAdvantage, 1.0, 10.0);
        range("reviewMinutes", reviewMinutes, 1.0, 1_440.0);
        range("weeklyDecayPercent", weeklyDecayPercent, 0.0, 100.0);
        range("presencePoints", presencePoints, 0.0, 1_000_000.0);
        range("blockPlacePoints", blockPlacePoints, 0.0, 1_000_000.0);
        range("monsterKillPoints", monsterKillPoints, 0.0, 1_000_000.0);
        range("playerKillPoints", playerKillPoints, 0.0, 1_000_000.0);
        range("protectionRadius", protectionRadius, 4.0, 128.0);
        range("questCount", questCount, 1.0, 5.0);
        range("questRewardMultiplier", questRewardMultiplier, 0.0, 10.0);
        range("fastTravelBlueMinutes", fastTravelBlueMinutes, 15.0, 60.0);
        range("fastTravelParadiseMinutes", fastTravelParadiseMinutes, 15.0, 60.0);
        range("fastTravelSpecialMinutes", fastTravelSpecialMinutes, 15.0, 60.0);
        range("fastTravelNewWorldMinutes", fastTravelNewWorldMinutes, 15.0, 60.0);
        // Times must not decrease from tier to tier. Equal neighbours pass because the checks use
        // strict greater-than, so 15, 15, 30, 60 is accepted and 30, 15, 45, 60 is rejected.
        if (fastTravelBlueMinutes > fastTravelParadiseMinutes || fastTravelParadiseMinutes > fastTravelSpecialMinutes
                || fastTravelSpecialMinutes > fastTravelNewWorldMinutes)
            throw new IllegalArgumentException("Travel times must increase from Blues to Paradise, special areas and New World.");
        // For example, 64000 = 16 times 4000 passes while 64008 fails. worldCornerRadius is not
        // part of this check.
        if ((worldRadius % 16) != 0 || (worldHalfHeight % 16) != 0)
            throw new IllegalArgumentException("World half-width and half-height must be multiples of 16 blocks.");
        // Layout 1 accepts only OnePieceGeography's radius and half-height, no corner rounding and
        // north not negative. Other layouts take any values that passed the checks above.
        if (layoutVersion == 1 && (northNegative || worldRadius != OnePieceGeography.WORLD_RADIUS || worldHalfHeight != OnePieceGeography.WORLD_HALF_HEIGHT || worldCornerRadius != 0))
            throw new IllegalArgumentException("The historical layout has fixed dimensions (128000 x 96000) and orientation. Select Compact to customize the map.");
    }

    /**
     * Takes doubles so int fields widen exactly and share one check. Double.isFinite is needed
     * because NaN fails both comparisons and would otherwise pass. Bounds print as doubles, for
     * example "questCount must be between 1.0 and 5.0".
     */
    private static void range(String name, double value, double minimum, double maximum) {
        if (!Double.isFinite(value) || value < minimum || value > maximum)
            throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
    }

    /**
     * Equality compares the complete toJson objects, so it covers every field, including the
     * resolved keepInventoryMode. Each call builds two JSON objects.
     */
    @Override public boolean equals(Object other) {
        return other instanceof WorldOptions && toJson().equals(((WorldOptions)other).toJson());
    }

    /**
     * Derived from the same JSON as equals, so equal instances hash alike.
     */
    @Override public int hashCode() { return toJson().hashCode(); }

    /**
     * A mutable collector of values whose setters accept anything; errors appear only when build()
     * runs validate. One builder can be built many times, each call giving a new instance. The
     * field initialisers are the values that defaults() produces.
     */
    public static final class Builder {
        private int layoutVersion = 3;
        private int verticalVersion = 2;
        private boolean northNegative = true;
        private int worldRadius = 64_000;
        private int worldHalfHeight = 32_000;
        private int worldCornerRadius = 8_000;
        private int minorIslandCount = 25;
        private boolean claimMode = true;
        private boolean publicIslandTeleport = true;
        private boolean fastTravelEnabled = true;
        private int fastTravelBlueMinutes = 15;
        private int fastTravelParadiseMinutes = 30;
        private int fastTravelSpecialMinutes = 45;
        private int fastTravelNewWorldMinutes = 60;
        private int dominionDoriki = 5_000;
        private double firstClaimPoints = 100.0;
        private double conquestMinimumPoints = 500.0;
        private double conquestAdvantage = 1.15;
        private int reviewMinutes = 120;
        private int weeklyDecayPercent = 20;
        private double presencePoints = 1.0;
        private double blockPlacePoints = 0.25;
        private double monsterKillPoints = 5.0;
        private double playerKillPoints = 100.0;
        private int protectionRadius = 64;
        private boolean mmnmRules = true;
        private boolean patrolSpawns = true;
        private boolean seaKingSpawns = true;
        private boolean questsEnabled = true;
        private int questCount = 3;
        private double questRewardMultiplier = 1.0;
        private boolean hazardsEnabled = true;
        private boolean borderWrapping = true;
        private boolean importedIslands = true;
        private boolean fruitLivesEnabled = true;
        /**
         * Null means the constructor picks the mode from mmnmRules at build time.
         */
        private String keepInventoryMode;

        public Builder() {}
        /**
         * Copies every field from an existing instance, where keepInventoryMode is already
         * resolved and so never null.
         */
        public Builder(WorldOptions source) {
            layoutVersion = source.layoutVersion; verticalVersion = source.verticalVersion;
            northNegative = source.northNegative; worldRadius = source.worldRadius;
            worldHalfHeight = source.worldHalfHeight; worldCornerRadius = source.worldCornerRadius;
            minorIslandCount = source.minorIslandCount; claimMode = source.claimMode;
            publicIslandTeleport = source.publicIslandTeleport; fastTravelEnabled = source.fastTravelEnabled;
            fastTravelBlueMinutes = source.fastTravelBlueMinutes;
            fastTravelParadiseMinutes = source.fastTravelParadiseMinutes;
            fastTravelSpecialMinutes = source.fastTravelSpecialMinutes;
            fastTravelNewWorldMinutes = source.fastTravelNewWorldMinutes;
            dominionDoriki = source.dominionDoriki; firstClaimPoints = source.firstClaimPoints;
            conquestMinimumPoints = source.conquestMinimumPoints; conquestAdvantage = source.conquestAdvantage;
            reviewMinutes = source.reviewMinutes; weeklyDecayPercent = source.weeklyDecayPercent;
            presencePoints = source.presencePoints; blockPlacePoints = source.blockPlacePoints;
            monsterKillPoints = source.monsterKillPoints;
            playerKillPoints = source.playerKillPoints; protectionRadius = source.protectionRadius;
            mmnmRules = source.mmnmRules; patrolSpawns = source.patrolSpawns;
            seaKingSpawns = source.seaKingSpawns; questsEnabled = source.questsEnabled;
            questCount = source.questCount; questRewardMultiplier = source.questRewardMultiplier;
            hazardsEnabled = source.hazardsEnabled; borderWrapping = source.borderWrapping;
            importedIslands = source.importedIslands; fruitLivesEnabled = source.fruitLivesEnabled;
            keepInventoryMode = source.keepInventoryMode;
        }
        public Builder layoutVersion(int value) { layoutVersion = value; return this; }
        public Builder verticalVersion(int value) { verticalVersion = value; return this; }
        public Builder northNegative(boolean value) { northNegative = value; return this; }
        public Builder worldRadius(int value) { worldRadius = value; return this; }
        public Builder worldHalfHeight(int value) { worldHalfHeight = value; return this; }
        public Builder worldCornerRadius(int value) { worldCornerRadius = value; return this; }
        public Builder minorIslandCount(int value) { minorIslandCount = value; return this; }
        public Builder claimMode(boolean value) { claimMode = value; return this; }
        public Builder publicIslandTeleport(boolean value) { publicIslandTeleport = value; return this; }
        public Builder fastTravelEnabled(boolean value) { fastTravelEnabled = value; return this; }
        public Builder fastTravelBlueMinutes(int value) { fastTravelBlueMinutes = value; return this; }
        public Builder fastTravelParadiseMinutes(int value) { fastTravelParadiseMinutes = value; return this; }
        public Builder fastTravelSpecialMinutes(int value) { fastTravelSpecialMinutes = value; return this; }
        public Builder fastTravelNewWorldMinutes(int value) { fastTravelNewWorldMinutes = value; return this; }
        public Builder dominionDoriki(int value) { dominionDoriki = value; return this; }
        public Builder firstClaimPoints(double value) { firstClaimPoints = value; return this; }
        public Builder conquestMinimumPoints(double value) { conquestMinimumPoints = value; return this; }
        public Builder conquestAdvantage(double value) { conquestAdvantage = value; return this; }
        public Builder reviewMinutes(int value) { reviewMinutes = value; return this; }
        public Builder weeklyDecayPercent(int value) { weeklyDecayPercent = value; return this; }
        public Builder presencePoints(double value) { presencePoints = value; return this; }
        public Builder blockPlacePoints(double value) { blockPlacePoints = value; return this; }
        public Builder monsterKillPoints(double value) { monsterKillPoints = value; return this; }
        public Builder playerKillPoints(double value) { playerKillPoints = value; return this; }
        public Builder protectionRadius(int value) { protectionRadius = value; return this; }
        public Builder mmnmRules(boolean value) { mmnmRules = value; return this; }
        public Builder patrolSpawns(boolean value) { patrolSpawns = value; return this; }
        public Builder seaKingSpawns(boolean value) { seaKingSpawns = value; return this; }
        public Builder questsEnabled(boolean value) { questsEnabled = value; return this; }
        public Builder questCount(int value) { questCount = value; return this; }
        public Builder questRewardMultiplier(double value) { questRewardMultiplier = value; return this; }
        public Builder hazardsEnabled(boolean value) { hazardsEnabled = value; return this; }
        public Builder borderWrapping(boolean value) { borderWrapping = value; return this; }
        public Builder importedIslands(boolean value) { importedIslands = value; return this; }
        public Builder fruitLivesEnabled(boolean value) { fruitLivesEnabled = value; return this; }
        public Builder keepInventoryMode(String value) { keepInventoryMode = value; return this; }
        /**
         * Throws IllegalArgumentException when any value fails validate.
         */
        public WorldOptions build() { return new WorldOptions(this); }
    }
}
