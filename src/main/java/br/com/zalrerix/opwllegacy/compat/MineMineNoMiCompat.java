/*
 * Reaches an optional mod's public API through reflection, so the rest of the program can read and
 * change a player's Doriki, Belly, faction, Haki rank, crew, Devil Fruit and unique-fruit records
 * without a compile-time dependency on that mod. A lazy, synchronized initialize resolves the
 * needed classes, methods, constructors, enum constants and static instances into static fields
 * once, and sets available only when every lookup succeeds. Most public methods first check
 * available() or the stricter available(player), and fall back to a neutral value. Writers change
 * the native capability objects, then push the native sync packets through syncStats or syncFruit.
 * Reflective failures become false, zero, empty or the caller's own input, and many are logged
 * through failure.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reflection adapter for the Mine Mine no Mi release reviewed for Legacy.
 *
 * It only activates when the optional dependency is loaded in the supported version and
 * publicly exposes the expected xyz.pixelatedw.mineminenomi.* API shape.
 */
public final class MineMineNoMiCompat {
    /**
     * Mod id used for every ModList lookup, both for presence and for version.
     */
    public static final String MOD_ID = "mineminenomi";
    /**
     * Compared by exact string equality in supportedVersion, so any other version string leaves
     * the adapter switched off.
     */
    public static final String SUPPORTED_VERSION = "0.10.12";
    /**
     * Only written into the log line when the adapter enables; nothing in this class computes or
     * compares it.
     */
    public static final String AUDITED_SHA256 = "bd5b968acf2baa9a1c9396f3e23167dd5422939b95d9c251e71bb601cb1fc8c6";
    /**
     * Upper bound for Belly writes in setRewardTargets; a request of 1_500_000_000 is stored as
     * 999_999_999.
     */
    public static final long BELLY_LIMIT = 999_999_999L;

    /**
     * Package prefix that type() puts in front of every class suffix it loads.
     */
    private static final String ROOT = "xyz.pixelatedw.mineminenomi.";
    /**
     * Both flags are volatile because available() reads them outside the lock; initialized is set
     * even when lookup fails, so a failed or unsupported setup is never retried.
     */
    private static volatile boolean initialized;
    private static volatile boolean available;

    /**
     * Accessors on the native entity-stats capability, plus the config limit getter, the network
     * send method and the two attribute refresh helpers used by syncStats.
     */
    private static Method statsGet, dorikiGet, dorikiSet, bellyGet, bellySet, factionGet, factionSet,
            limitGet, sendTo, updateHealth, updateToughness;
    /**
     * Built with an entity id and the stats object, then handed to sendTo.
     */
    private static Constructor<?> statsPacket;
    private static Object commonConfig;

    /**
     * Accessors for the native per-world crew data and for the crews and members inside it.
     */
    private static Method worldGet, crewsGet, crewWithMember, crewWithCaptain, crewName, crewCaptain,
            crewMembers, crewCreated, memberUuid;

    private static Method hakiRank;
    private static Object busoshoku, kenbunshoku;

    /**
     * Accessors on the native Devil Fruit capability used by the read, apply, restore and remove
     * paths.
     */
    private static Method fruitGet, fruitId, fruitSet, fruitRemove, fruitHasYami, fruitSetYami, fruitClearMorphs,
            fruitAwakened;

    /**
     * nativeFruitClass decides which items count as native fruits; fruitAbilities is adapted to
     * take Object and return Object[].
     */
    private static Class<?> nativeFruitClass;
    private static Method abilitiesGet, bannedAbility, unlockAbility;
    private static MethodHandle fruitAbilities;

    /**
     * Ability-data operations used by removeFruit to stop, clear and re-enable abilities; the two
     * predicates come from the DEVIL_FRUITS category so only fruit abilities are targeted.
     */
    private static Method clearUnlocked, clearPassive, clearEquipped, equippedAndPassive, emergencyStop,
            enableAbilities;
    private static Class<?> abilityModifierClass;
    private static Predicate<?> fruitCorePredicate, fruitAbilityPredicate;
    private static Constructor<?> fruitPacket, abilitiesPacket;

    /**
     * Accessors on the world-wide unique-fruit records and their entries; fruitInUse is the status
     * constant matched by equality.
     */
    private static Method oneFruitGet, oneFruitLost, oneFruitUpdate, oneFruitEntries;
    private static Method entryKey, entryOwner, entryStatus, entryUpdated;
    private static Object fruitInUse;

    /**
     * Registry ids of three specific fruits, the command ability granted with two of them, boat
     * coating accessors, and the fruit capability used for NBT snapshots.
     */
    private static Object commandAbility;
    private static ResourceLocation yamiId, kageId, itoId;
    private static Method coatingGet, coatingIsCoated;
    private static Capability<?> fruitCapability;
    private MineMineNoMiCompat() { }

    /**
     * Returns false rather than throwing when ModList.get() yields null.
     */
    public static boolean nativeModPresent() {
        return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    public static boolean supportedVersion() {
        return nativeModPresent() && ModList.get().getModContainerById(MOD_ID)
                .map(c -> SUPPORTED_VERSION.equals(c.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    /**
     * The first call pays for initialize; later calls only read the volatile flag.
     */
    public static boolean available() {
        if (!initialized) initialize();
        return available;
    }

    /**
     * Stricter check for player-specific work: besides global availability, the level fetched from
     * the player's server must be a Legacy layer world with mmnmRules enabled in its WorldOptions.
     * A null player or null server gives false, so callers never reach reflection for them.
     */
    public static boolean available(ServerPlayerEntity player) {
        if (player == null || player.func_184102_h() == null || !available()) return false;
        ServerWorld overworld = player.func_184102_h().func_71218_a(World.field_234918_g_);
        return overworld != null && LayerWorlds.isLegacy(overworld) && WorldOptions.forLevel(overworld).mmnmRules();
    }

    /**
     * Synchronized with a recheck of initialized, so concurrent first callers run the lookups only
     * once.
     */
    private static synchronized void initialize() {
        if (initialized) return;
        // An unsupported or absent mod leaves available false; the warning is only logged when the
        // mod is present in another version.
        if (!supportedVersion()) {
            initialized = true;
            if (nativeModPresent()) {
                OnePieceWorldLikeLegacy.LOGGER.warn("Mine Mine no Mi is present, but optional Legacy integration requires version {}. Native state will not be modified.", SUPPORTED_VERSION);
            }
            return;
        }
        // Lookups run in order and the first missing class, method, field or constant jumps to the
        // catch. Fields assigned before that point keep their values, but available stays false,
        // so no public method uses them.
        try {
            Class<?> stats = type("data.entity.entitystats.IEntityStats");
            statsGet = type("data.entity.entitystats.EntityStatsCapability").getMethod("get", LivingEntity.class);
            dorikiGet = stats.getMethod("getDoriki");
            dorikiSet = stats.getMethod("setDoriki", double.class);
            bellyGet = stats.getMethod("getBelly");
            bellySet = stats.getMethod("setBelly", long.class);
            factionGet = stats.getMethod("getFaction");
            factionSet = stats.getMethod("setFaction", String.class);

            Class<?> config = type("config.CommonConfig");
            commonConfig = config.getField("INSTANCE").get(null);
            limitGet = config.getMethod("getDorikiLimit");

            // sendTo takes its packet as Object, so any of the packet constructors below can feed
            // it.
            sendTo = type("wypi.WyNetwork").getMethod("sendTo", Object.class, PlayerEntity.class);
            statsPacket = type("packets.server.SSyncEntityStatsPacket").getConstructor(int.class, stats);

            Class<?> attributes = type("api.helpers.AttributeHelper");
            updateHealth = attributes.getMethod("updateHPAttribute", PlayerEntity.class);
            updateToughness = attributes.getMethod("updateToughnessAttribute", LivingEntity.class);

            Class<?> world = type("data.world.ExtendedWorldData");
            worldGet = world.getMethod("get", IWorld.class);
            crewsGet = world.getMethod("getCrews");
            crewWithMember = world.getMethod("getCrewWithMember", UUID.class);
            crewWithCaptain = world.getMethod("getCrewWithCaptain", UUID.class);
            Class<?> crew = type("api.crew.Crew");
            crewName = crew.getMethod("getName");
            crewCaptain = crew.getMethod("getCaptain");
            crewMembers = crew.getMethod("getMembers");
            crewCreated = crew.getMethod("getCreationDate");
            memberUuid = type("api.crew.Crew$Member").getMethod("getUUID");

            Class<?> hakiType = type("api.enums.HakiType");
            busoshoku = enumValue(hakiType, "BUSOSHOKU");
            kenbunshoku = enumValue(hakiType, "KENBUNSHOKU");
            hakiRank = type("api.helpers.HakiHelper").getMethod("getHakiRank", hakiType, LivingEntity.class);

            Class<?> fruit = type("data.entity.devilfruit.IDevilFruit");
            fruitGet = type("data.entity.devilfruit.DevilFruitCapability").getMethod("get", LivingEntity.class);
            // Static capability instance cast once here; captureFruitState and restoreFruitState
            // use it for storage-based NBT reads and writes.
            fruitCapability = (Capability<?>) type("data.entity.devilfruit.DevilFruitCapability").getField("INSTANCE").get(null);
            fruitId = fruit.getMethod("getDevilFruit");
            fruitSet = fruit.getMethod("setDevilFruit", ResourceLocation.class);
            fruitRemove = fruit.getMethod("removeDevilFruit");
            fruitHasYami = fruit.getMethod("hasYamiPower");
            fruitSetYami = fruit.getMethod("setYamiPower", boolean.class);
            fruitClearMorphs = fruit.getMethod("clearMorphs");
            fruitAwakened = fruit.getMethod("setAwakenedFruit", boolean.class);
            nativeFruitClass = type("items.AkumaNoMiItem");
            Class<?> abilityCore = type("api.abilities.AbilityCore");
            // Resolved as a MethodHandle because getAbilities returns an array of a type only
            // known at runtime.
            fruitAbilities = fruitAbilitiesHandle(nativeFruitClass, abilityCore);

            Class<?> abilities = type("data.entity.ability.IAbilityData");
            abilitiesGet = type("data.entity.ability.AbilityDataCapability").getMethod("get", LivingEntity.class);
            Class<?> helper = type("api.helpers.AbilityHelper");
            bannedAbility = helper.getMethod("verifyIfAbilityIsBanned", abilityCore);
            unlockAbility = helper.getMethod("checkAndUnlockAbility", LivingEntity.class, abilityCore);
            equippedAndPassive = abilities.getMethod("getEquippedAndPassiveAbilities", Predicate.class);
            emergencyStop = helper.getMethod("emergencyStopAbility", LivingEntity.class, type("api.abilities.IAbility"));
            enableAbilities = helper.getMethod("enableAbilities", LivingEntity.class, Predicate.class);
            abilityModifierClass = type("api.abilities.AbilityAttributeModifier");
            clearUnlocked = abilities.getMethod("clearUnlockedAbilities", Predicate.class);
            clearPassive = abilities.getMethod("clearPassiveAbilities", Predicate.class);
            clearEquipped = abilities.getMethod("clearEquippedAbilities", Predicate.class);
            Class<?> category = type("api.abilities.AbilityCategory");
            Object fruitCategory = enumValue(category, "DEVIL_FRUITS");
            // The two category predicates are obtained by calling methods on the DEVIL_FRUITS
            // constant; core predicate clears unlocked abilities, ability predicate clears passive
            // and equipped ones.
            fruitCorePredicate = (Predicate<?>) category.getMethod("isCorePartofCategory").invoke(fruitCategory);
            fruitAbilityPredicate = (Predicate<?>) category.getMethod("isAbilityPartofCategory").invoke(fruitCategory);
            fruitPacket = type("packets.server.SSyncDevilFruitPacket").getConstructor(int.class, fruit);
            abilitiesPacket = type("packets.server.SSyncAbilityDataPacket").getConstructor(int.class, abilities);

            Class<?> ofpw = type("data.world.OFPWWorldData");
            oneFruitGet = ofpw.getMethod("get");
            oneFruitLost = ofpw.getMethod("lostOneFruit", ResourceLocation.class, LivingEntity.class, String.class);
            oneFruitEntries = ofpw.getMethod("getOneFruitEntries");
            Class<?> entry = type("api.OneFruitEntry");
            Class<?> status = type("api.OneFruitEntry$Status");
            oneFruitUpdate = ofpw.getMethod("updateOneFruit", ResourceLocation.class, UUID.class, status, String.class);
            entryKey = entry.getMethod("getKey");
            entryOwner = entry.getMethod("getOwner");
            entryStatus = entry.getMethod("getStatus");
            entryUpdated = entry.getMethod("getLastUpdate");
            fruitInUse = enumValue(status, "IN_USE");

            Class<?> modAbilities = type("init.ModAbilities");
            // Registry names are read from Item-typed static fields of the native class, so a
            // field holding a non-Item fails the cast and disables the adapter.
            yamiId = ((Item) modAbilities.getField("YAMI_YAMI_NO_MI").get(null)).getRegistryName();
            kageId = ((Item) modAbilities.getField("KAGE_KAGE_NO_MI").get(null)).getRegistryName();
            itoId = ((Item) modAbilities.getField("ITO_ITO_NO_MI").get(null)).getRegistryName();
            commandAbility = type("abilities.CommandAbility").getField("INSTANCE").get(null);
            coatingGet = type("data.entity.kairosekicoating.KairosekiCoatingCapability").getMethod("get", Entity.class);
            coatingIsCoated = type("data.entity.kairosekicoating.IKairosekiCoating").getMethod("isFullyCoated");
            // Set only after every lookup above succeeded.
            available = true;
            OnePieceWorldLikeLegacy.LOGGER.info("Enabled optional Mine Mine no Mi {} Legacy adapter (audited release SHA256 {}).", SUPPORTED_VERSION, AUDITED_SHA256);
        } catch (ReflectiveOperationException | LinkageError e) {
            available = false;
            OnePieceWorldLikeLegacy.LOGGER.error("Mine Mine no Mi {} does not expose the audited Legacy API; integration disabled.", SUPPORTED_VERSION, e);
        } finally {
            initialized = true;
        }
    }

    /**
     * Class.forName with one argument uses this class's loader and runs static initializers of the
     * loaded class.
     */
    private static Class<?> type(String suffix) throws ClassNotFoundException {
        return Class.forName(ROOT + suffix);
    }

    /**
     * Builds the array class of coreClass from an empty array, finds the public getAbilities with
     * that return type through publicLookup, then asType widens the receiver to Object and the
     * return to Object[]. That exact (Object)Object[] shape is what fruitAbilityList's invokeExact
     * call relies on.
     */
    static MethodHandle fruitAbilitiesHandle(Class<?> fruitClass, Class<?> coreClass)
            throws NoSuchMethodException, IllegalAccessException {
        Class<?> arrayType = Array.newInstance(coreClass, 0).getClass();
        return MethodHandles.publicLookup()
                .findVirtual(fruitClass, "getAbilities", MethodType.methodType(arrayType))
                .asType(MethodType.methodType(Object[].class, Object.class));
    }

    /**
     * invokeExact needs the call site types to match the handle exactly, hence the cast of item to
     * Object and of the result to Object[]. Any Throwable, errors included, is wrapped in
     * InvocationTargetException so callers handle it in their ReflectiveOperationException catch.
     */
    private static Object[] fruitAbilityList(Item item) throws ReflectiveOperationException {
        try {
            return (Object[]) fruitAbilities.invokeExact((Object) item);
        } catch (Throwable error) {
            throw new InvocationTargetException(error);
        }
    }

    /**
     * Raw cast to the Enum class because the enum type is only known at runtime.
     */
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    /**
     * Non-finite values become 0 and negatives are clamped to 0, so NaN or -5 both read as 0.
     */
    public static double currentDoriki(ServerPlayerEntity player) {
        if (!available()) return 0D;
        try {
            double value = ((Number) dorikiGet.invoke(statsGet.invoke(null, player))).doubleValue();
            return Double.isFinite(value) ? Math.max(0D, value) : 0D;
        } catch (ReflectiveOperationException e) {
            failure("read Doriki", player, e);
            return 0D;
        }
    }

    /**
     * Negative native balances read as 0.
     */
    public static long currentBelly(ServerPlayerEntity player) {
        if (!available()) return 0L;
        try {
            return Math.max(0L, ((Number) bellyGet.invoke(statsGet.invoke(null, player))).longValue());
        } catch (ReflectiveOperationException e) {
            failure("read Belly", player, e);
            return 0L;
        }
    }

    /**
     * Falls back to 100_000 when unavailable or when the config call fails; a configured 0 or
     * negative limit becomes 1.
     */
    public static int baseDorikiLimit() {
        if (!available()) return 100_000;
        try {
            return Math.max(1, ((Number) limitGet.invoke(commonConfig)).intValue());
        } catch (ReflectiveOperationException e) {
            return 100_000;
        }
    }

    /**
     * Adds the player's dominion to the base limit only when the level is in claim mode. The sum
     * is done in double, clamped to Integer.MAX_VALUE, then truncated: base 100000 with dominion
     * 2500.7 gives 102500; NaN or negative dominion adds nothing.
     */
    public static int effectiveDorikiLimit(ServerPlayerEntity player) {
        int base = baseDorikiLimit();
        if (!available(player) || !WorldOptions.forLevel(player.func_71121_q()).claimMode()) return base;
        double dominion = LegacyProgression.dominion(player);
        return (int) Math.min(Integer.MAX_VALUE,
                base + (Double.isFinite(dominion) ? Math.max(0D, dominion) : 0D));
    }

    /** Logs the Doriki that a tighter saved cap removed while native stats were read. */
    public static void recordReadClipping(Object stats, double clipped) {
        if (clipped > 0.0D) OnePieceWorldLikeLegacy.LOGGER.info("Clipped {} Doriki from {} to the current cap.", clipped, stats);
    }

    /** Reapplies both native reward variables as one fail-closed operation. */
    public static boolean setRewardTargets(ServerPlayerEntity player, double doriki, long belly) {
        // Rejects before any write if the player is not eligible, the server is null or its
        // func_213162_bc check fails, or if Doriki is non-finite or either value is negative.
        if (!available(player) || player.func_184102_h() == null
                || !player.func_184102_h().func_213162_bc()
                || !Double.isFinite(doriki) || doriki < 0D || belly < 0L) return false;
        // Both targets are clamped before writing: Doriki 150000 against a limit of 102500 is
        // stored as 102500.
        double target = Math.min(effectiveDorikiLimit(player), doriki);
        long currency = Math.min(BELLY_LIMIT, belly);
        try {
            // Both values are written before either is checked.
            Object stats = statsGet.invoke(null, player);
            dorikiSet.invoke(stats, target);
            bellySet.invoke(stats, currency);
            // Reads both values back; Doriki may differ by at most 1.0E-6, Belly must match
            // exactly. On mismatch the method returns false without sending a sync packet, and the
            // written values stay on the stats object.
            if (Math.abs(((Number) dorikiGet.invoke(stats)).doubleValue() - target) > 1.0E-6D
                    || ((Number) bellyGet.invoke(stats)).longValue() != currency) return false;
            return syncStats(player);
        } catch (ReflectiveOperationException e) {
            failure("assign reward targets", player, e);
            return false;
        }
    }

    /**
     * Keeps the current Belly by reading it first and writing it back unchanged beside the new
     * Doriki.
     */
    public static boolean setDorikiTarget(ServerPlayerEntity player, double doriki) {
        return setRewardTargets(player, doriki, currentBelly(player));
    }

    /**
     * Refreshes the HP and toughness attributes from the stats before sending them, so the client
     * receives the packet after the server-side attributes are updated.
     */
    public static boolean syncStats(ServerPlayerEntity player) {
        if (!available(player)) return false;
        try {
            Object stats = statsGet.invoke(null, player);
            updateHealth.invoke(null, player);
            updateToughness.invoke(null, player);
            sendTo.invoke(null, statsPacket.newInstance(player.func_145782_y(), stats), player);
            return true;
        } catch (ReflectiveOperationException e) {
            failure("synchronize stats", player, e);
            return false;
        }
    }

    /**
     * A faction stored as a ResourceLocation is returned as its path via func_110623_a; any other
     * value, unavailability or a failure gives "civilian".
     */
    public static String faction(ServerPlayerEntity player) {
        if (!available()) return "civilian";
        try {
            Object value = factionGet.invoke(statsGet.invoke(null, player));
            return value instanceof ResourceLocation ? ((ResourceLocation) value).func_110623_a() : "civilian";
        } catch (ReflectiveOperationException e) {
            failure("read faction", player, e);
            return "civilian";
        }
    }

    /**
     * Only the three literals "pirate", "marine" and "civilian" are accepted; any other string,
     * including null, returns false without calling the native setter.
     */
    public static boolean setFaction(ServerPlayerEntity player, String faction) {
        if (!available(player) || !("pirate".equals(faction) || "marine".equals(faction) || "civilian".equals(faction))) {
            return false;
        }
        try {
            factionSet.invoke(statsGet.invoke(null, player), faction);
            return syncStats(player);
        } catch (ReflectiveOperationException e) {
            failure("change faction", player, e);
            return false;
        }
    }

    /**
     * Returns the ordinal of the native rank enum, or -1 when unavailable or on failure;
     * observation selects KENBUNSHOKU, otherwise BUSOSHOKU.
     */
    public static int hakiRank(ServerPlayerEntity player, boolean observation) {
        if (!available(player)) return -1;
        try {
            return ((Enum<?>) hakiRank.invoke(null, observation ? kenbunshoku : busoshoku, player)).ordinal();
        } catch (ReflectiveOperationException e) {
            failure("read Haki rank", player, e);
            return -1;
        }
    }

    /**
     * Thresholds compare ordinals, so their meaning follows the native enum's declaration order;
     * -1 never passes any of them.
     */
    public static boolean adeptBusoshoku(ServerPlayerEntity player) {
        return hakiRank(player, false) >= 2;
    }

    public static boolean maximumBusoshoku(ServerPlayerEntity player) {
        return hakiRank(player, false) >= 4;
    }

    public static boolean maximumKenbunshoku(ServerPlayerEntity player) {
        return hakiRank(player, true) >= 4;
    }

    /**
     * An island at the position takes precedence: a GRAND_LINE island gives 1.75 when its centre X
     * is negative, otherwise 1.5. Without such an island, the geography region at the player's own
     * X and Z decides, e.g. x = -200 inside GRAND_LINE gives 1.75; everything else gives 1.0.
     */
    public static double regionalMultiplier(ServerPlayerEntity player) {
        if (!available(player) || !LayerWorlds.isLegacy(player.func_71121_q())) return 1D;
        int x = player.func_233580_cy_().func_177958_n();
        int z = player.func_233580_cy_().func_177952_p();
        Optional<IslandDefinition> island = IslandCatalog.at(player.func_71121_q().func_72905_C(), x, z, 0);
        if (island.isPresent() && island.get().getRegion() == RegionType.GRAND_LINE) {
            return island.get().getCenterX() < 0 ? 1.75D : 1.5D;
        }
        return OnePieceGeography.regionAt(x, z) == RegionType.GRAND_LINE ? x < 0 ? 1.75D : 1.5D : 1.0D;
    }

    private static Object crewData(ServerWorld level) throws ReflectiveOperationException {
        return worldGet.invoke(null, level);
    }

    /**
     * Returns "nativecrew:" plus the crew identity only when the player's crew implements
     * NativeCrewIdentity. If reading the identity reports a change, func_76185_a is called on the
     * world data. Failures return "" without logging.
     */
    public static String nativeCrewTeam(ServerWorld level, UUID player) {
        if (!available()) return "";
        try {
            Object data = crewData(level);
            Object crew = crewWithMember.invoke(data, player);
            if (!(crew instanceof NativeCrewIdentity)) return "";
            NativeCrewIdentity identity = (NativeCrewIdentity) crew;
            String id = identity.opwllegacy$crewIdentity();
            if (identity.opwllegacy$consumeIdentityChange()) ((WorldSavedData) data).func_76185_a();
            return "nativecrew:" + id;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * Parses the suffix as a UUID and compares its canonical toString form, so an upper-case id
     * matches the stored lower-case one. A malformed suffix throws IllegalArgumentException, which
     * is caught to return null; crews are scanned linearly.
     */
    private static Object crewForTeam(ServerWorld level, String team) throws ReflectiveOperationException {
        if (!team.startsWith("nativecrew:")) return null;
        try {
            // 11 is the length of the "nativecrew:" prefix
            String id = UUID.fromString(team.substring(11)).toString();
            for (Object crew : (List<?>) crewsGet.invoke(crewData(level))) {
                if (crew instanceof NativeCrewIdentity
                        && id.equals(((NativeCrewIdentity) crew).opwllegacy$crewIdentity())) {
                    return crew;
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
        return null;
    }

    /**
     * Falls back to returning the team string itself when the crew cannot be found or read.
     */
    public static String nativeCrewDisplay(ServerWorld level, String team) {
        if (!available()) return team;
        try {
            Object crew = crewForTeam(level, team);
            return crew == null ? team : String.valueOf(crewName.invoke(crew));
        } catch (ReflectiveOperationException e) {
            return team;
        }
    }

    /**
     * Copies each member's UUID into a new list; an unknown team or a failure yields an empty
     * list.
     */
    public static List<UUID> nativeCrewMembers(ServerWorld level, String team) {
        if (!available()) return Collections.emptyList();
        try {
            Object crew = crewForTeam(level, team);
            if (crew == null) return Collections.emptyList();
            List<UUID> result = new ArrayList<>();
            for (Object member : (List<?>) crewMembers.invoke(crew)) {
                result.add((UUID) memberUuid.invoke(member));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The native getter returns an Optional; its content is kept only when it is a
     * ResourceLocation, and any other return shape gives empty.
     */
    public static Optional<ResourceLocation> currentFruit(ServerPlayerEntity player) {
        if (!available()) return Optional.empty();
        try {
            Object value = fruitId.invoke(fruitGet.invoke(null, player));
            return value instanceof Optional<?>
                    ? ((Optional<?>) value).filter(ResourceLocation.class::isInstance).map(ResourceLocation.class::cast)
                    : Optional.empty();
        } catch (ReflectiveOperationException e) {
            failure("read Devil Fruit", player, e);
            return Optional.empty();
        }
    }

    /**
     * Needs the coating capability to resolve and report full coating; an absent capability,
     * partial coating or failure all give false.
     */
    public static boolean nativeCoatedBoat(Entity boat) {
        if (boat == null || !available()) return false;
        try {
            Object optional = coatingGet.invoke(null, boat);
            Object coating = optional instanceof LazyOptional ? ((LazyOptional<?>) optional).resolve().orElse(null) : null;
            return coating != null && Boolean.TRUE.equals(coatingIsCoated.invoke(coating));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * True only when the native flag is Boolean.TRUE; failures are not logged.
     */
    public static boolean hasSecondaryYami(ServerPlayerEntity player) {
        if (!available(player)) return false;
        try {
            return Boolean.TRUE.equals(fruitHasYami.invoke(fruitGet.invoke(null, player)));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Null when the adapter is unavailable, so callers must handle null.
     */
    public static ResourceLocation yamiFruitId() {
        return available() ? yamiId : null;
    }

    /**
     * Serializes the live fruit capability through its storage with a null side, then returns
     * func_74737_b of the result. A non-compound result, unavailability or a failure yields a
     * fresh empty compound.
     */
    public static CompoundNBT captureFruitState(ServerPlayerEntity player) {
        if (!available(player)) return new CompoundNBT();
        try {
            Object value = ((Capability) fruitCapability).getStorage().writeNBT(fruitCapability, fruitGet.invoke(null, player), null);
            return value instanceof CompoundNBT ? ((CompoundNBT) value).func_74737_b() : new CompoundNBT();
        } catch (ReflectiveOperationException e) {
            failure("snapshot native fruit state", player, e);
            return new CompoundNBT();
        }
    }

    /**
     * An unavailable player or empty snapshot falls back to applyFruit. Otherwise the snapshot is
     * read into the capability first, then the restored fruit must equal expected, then applyFruit
     * re-unlocks its abilities. If the restored data carries the secondary Yami flag, non-banned
     * Yami abilities are unlocked as well before syncing. A mismatch returns false after the
     * snapshot has already been read in.
     */
    public static boolean restoreFruitState(ServerPlayerEntity player, ResourceLocation expected,
            CompoundNBT state) {
        if (!available(player) || state.isEmpty()) return applyFruit(player, expected);
        try {
            Object data = fruitGet.invoke(null, player);
            ((Capability) fruitCapability).getStorage().readNBT(fruitCapability, data, null, state.func_74737_b());
            if (!currentFruit(player).filter(expected::equals).isPresent()) return false;
            if (!applyFruit(player, expected)) return false;
            if (Boolean.TRUE.equals(fruitHasYami.invoke(data))) {
                Item yami = fruitItem(yamiId);
                if (yami != null) {
                    for (Object ability : fruitAbilityList(yami)) {
                        if (!Boolean.TRUE.equals(bannedAbility.invoke(null, ability))) {
                            unlockAbility.invoke(null, player, ability);
                        }
                    }
                }
            }
            syncFruit(player, data);
            return true;
        } catch (ReflectiveOperationException e) {
            failure("restore native fruit state", player, e);
            return false;
        }
    }

    /**
     * available() is checked before nativeFruitClass is touched, since that field is only certain
     * to be set when the adapter is available.
     */
    public static boolean isFruit(ItemStack stack) {
        return stack != null && !stack.func_190926_b() && available() && nativeFruitClass.isInstance(stack.func_77973_b());
    }

    /**
     * The registry result is kept only if it is an instance of the native fruit class, so any
     * other item comes back as null.
     */
    public static Item fruitItem(ResourceLocation id) {
        if (id == null || !available()) return null;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return nativeFruitClass.isInstance(item) ? item : null;
    }

    /**
     * Sets the fruit id, unlocks each of its abilities that the native ban check allows, and also
     * grants the command ability for the Kage and Ito fruits. After syncing, success means the
     * capability now reports exactly this id.
     */
    public static boolean applyFruit(ServerPlayerEntity player, ResourceLocation id) {
        Item item = fruitItem(id);
        if (!available(player) || item == null) return false;
        try {
            Object data = fruitGet.invoke(null, player);
            fruitSet.invoke(data, id);
            for (Object ability : fruitAbilityList(item)) {
                if (!Boolean.TRUE.equals(bannedAbility.invoke(null, ability))) {
                    unlockAbility.invoke(null, player, ability);
                }
            }
            if (id.equals(kageId) || id.equals(itoId)) {
                unlockAbility.invoke(null, player, commandAbility);
            }
            syncFruit(player, data);
            return currentFruit(player).filter(id::equals).isPresent();
        } catch (ReflectiveOperationException e) {
            failure("restore Devil Fruit", player, e);
            return false;
        }
    }

    /**
     * A null expected matches any current fruit; a player without a fruit returns false. The
     * unique-fruit loss is recorded first, including the secondary Yami fruit, then running fruit
     * abilities are stopped, the fruit, morphs and awakening are cleared, fruit ability lists are
     * emptied, ability attribute modifiers are stripped, all abilities are re-enabled and both
     * packets are sent.
     */
    public static boolean removeFruit(ServerPlayerEntity player, ResourceLocation expected, String reason) {
        if (!available(player) || !currentFruit(player).filter(id -> expected == null || id.equals(expected)).isPresent()) {
            return false;
        }
        try {
            Object data = fruitGet.invoke(null, player);
            ResourceLocation current = currentFruit(player).get();
            Object world = oneFruitGet.invoke(null);
            oneFruitLost.invoke(world, current, player, reason);
            if (Boolean.TRUE.equals(fruitHasYami.invoke(data))) {
                oneFruitLost.invoke(world, yamiId, player, reason);
                fruitSetYami.invoke(data, false);
            }
            Object abilities = abilitiesGet.invoke(null, player);
            // The set is copied before iterating, so stopping an ability can change the native set
            // without disturbing the loop.
            for (Object ability : new ArrayList<>((Set<?>) equippedAndPassive.invoke(abilities, fruitAbilityPredicate))) {
                emergencyStop.invoke(null, player, ability);
            }
            fruitRemove.invoke(data);
            fruitClearMorphs.invoke(data);
            fruitAwakened.invoke(data, false);
            clearUnlocked.invoke(abilities, fruitCorePredicate);
            clearPassive.invoke(abilities, fruitAbilityPredicate);
            clearEquipped.invoke(abilities, fruitAbilityPredicate);
            // Walks every registered attribute and removes only modifiers of the native
            // ability-modifier class; the list is copied because removal changes the instance's
            // modifier collection.
            for (Attribute attribute : ForgeRegistries.ATTRIBUTES) {
                ModifiableAttributeInstance instance = player.func_110148_a(attribute);
                if (instance == null) continue;
                for (AttributeModifier modifier : new ArrayList<>(instance.func_225505_c_())) {
                    if (abilityModifierClass.isInstance(modifier)) instance.func_111124_b(modifier);
                }
            }
            // A predicate that is always true, so every ability is re-enabled after the fruit ones
            // are cleared.
            enableAbilities.invoke(null, player, (Predicate<Object>) ability -> true);
            syncFruit(player, data);
            return !currentFruit(player).isPresent();
        } catch (ReflectiveOperationException e) {
            failure("remove Devil Fruit", player, e);
            return false;
        }
    }

    /**
     * Sends the fruit packet and then the ability-data packet, both addressed with the player's
     * entity id.
     */
    private static void syncFruit(ServerPlayerEntity player, Object data) throws ReflectiveOperationException {
        sendTo.invoke(null, fruitPacket.newInstance(player.func_145782_y(), data), player);
        sendTo.invoke(null, abilitiesPacket.newInstance(player.func_145782_y(), abilitiesGet.invoke(null, player)), player);
    }

    /**
     * Marks the fruit IN_USE for the player's UUID; success requires the native call to return
     * Boolean.TRUE.
     */
    public static boolean markFruitInUse(ServerPlayerEntity player, ResourceLocation id, String reason) {
        if (!available(player)) return false;
        try {
            return Boolean.TRUE.equals(oneFruitUpdate.invoke(oneFruitGet.invoke(null), id, player.func_110124_au(), fruitInUse, reason));
        } catch (ReflectiveOperationException e) {
            failure("record unique fruit ownership", player, e);
            return false;
        }
    }

    /**
     * Passes a null entity to the loss record and only needs global availability; failures are
     * logged here directly because there is no player for failure.
     */
    public static void releaseNativeFruit(ResourceLocation id, String reason) {
        if (!available()) return;
        try {
            oneFruitLost.invoke(oneFruitGet.invoke(null), id, null, reason);
        } catch (ReflectiveOperationException e) {
            OnePieceWorldLikeLegacy.LOGGER.warn("Could not release native Devil Fruit {}.", id, e);
        }
    }

    /**
     * Snapshot of one native in-use record; lastSeen holds epoch milliseconds.
     */
    public static final class FruitOwner {
        public final ResourceLocation fruit;
        public final UUID owner;
        public final long lastSeen;
        FruitOwner(ResourceLocation fruit, UUID owner, long lastSeen) {
            this.fruit = fruit;
            this.owner = owner;
            this.lastSeen = lastSeen;
        }
    }

    /**
     * Keeps only entries whose status equals IN_USE and whose owner Optional holds a UUID. A
     * missing Date falls back to the current time. Entries collected before a failure are still
     * returned.
     */
    public static List<FruitOwner> nativeFruitOwners() {
        if (!available()) return Collections.emptyList();
        List<FruitOwner> result = new ArrayList<>();
        try {
            for (Object entry : (List<?>) oneFruitEntries.invoke(oneFruitGet.invoke(null))) {
                if (!fruitInUse.equals(entryStatus.invoke(entry))) continue;
                Optional<?> owner = (Optional<?>) entryOwner.invoke(entry);
                if (!owner.isPresent() || !(owner.get() instanceof UUID)) continue;
                Object date = entryUpdated.invoke(entry);
                result.add(new FruitOwner((ResourceLocation) entryKey.invoke(entry), (UUID) owner.get(),
                        date instanceof Date ? ((Date) date).getTime() : System.currentTimeMillis()));
            }
        } catch (ReflectiveOperationException e) {
            OnePieceWorldLikeLegacy.LOGGER.warn("Could not import native Devil Fruit ownership.", e);
        }
        return result;
    }

    /**
     * Logs the player's UUID from func_110124_au with the exception, so it needs a non-null
     * player.
     */
    private static void failure(String operation, ServerPlayerEntity player, ReflectiveOperationException e) {
        OnePieceWorldLikeLegacy.LOGGER.warn("Could not {} for {} through the optional Mine Mine no Mi adapter.", operation, player.func_110124_au(), e);
    }
}
