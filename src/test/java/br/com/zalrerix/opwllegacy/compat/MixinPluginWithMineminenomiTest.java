/*
 * Boots a game with mineminenomi loaded and checks that the mod then works on that mod's own
 * state. Native mixins must land on the native classes, the native config and fruit respawns must
 * follow the legacy world, and stats and crews must be read and written through the native
 * capability and world data. It also checks regional doriki scaling, fruit ownership, lives, water
 * weakness, inactivity release, and that approved travel passes Forge's dimension check. One
 * static game and its player are shared by every test, and extra named logins stay online. The eat
 * helper posts the native eat events in their order, and as gives the player whatever parameter
 * type a call wants.
 */
package br.com.zalrerix.opwllegacy.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.runtime.LegacyCrews;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.runtime.NativePlayerStore;
import br.com.zalrerix.opwllegacy.worldgen.AsyncWorldTravel;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xyz.pixelatedw.mineminenomi.ModMain;
import xyz.pixelatedw.mineminenomi.abilities.CommandAbility;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.events.onefruit.EatDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.api.events.onefruit.LostDevilFruitEvent;
import xyz.pixelatedw.mineminenomi.api.events.stats.DorikiEvent;
import xyz.pixelatedw.mineminenomi.api.events.stats.StatChangeSource;
import xyz.pixelatedw.mineminenomi.api.helpers.DevilFruitHelper;
import xyz.pixelatedw.mineminenomi.config.CommonConfig;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats;
import xyz.pixelatedw.mineminenomi.data.world.ExtendedWorldData;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

/** With mineminenomi 0.10.12 loaded: its mixins apply and the optional support runs on the native state. */
class MixinPluginWithMineminenomiTest {
    /**
     * Built once and never reset. Extra logins such as Rival and Luffy remain, and fruits eaten in
     * one test stay owned for the tests after it.
     */
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        // Unlike the plain test, no level.dat is written first. The only other difference is the
        // loadingMineminenomi option.
        game = Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-mmnm")).loadingMineminenomi());
    }

    /**
     * The player as the type wanted. JUnit loads, verifies and lists this class's methods (lambdas too) before the
     * boot starts Mixin: no signature may name ServerPlayerEntity, nor pass one where a supertype is expected.
     */
    @SuppressWarnings("unchecked")
    private static <T> T as(Object player) {
        // The cast is unchecked and erased, so a wrong type only fails where the caller uses the
        // result.
        return (T) player;
    }

    @Test
    void nativeMixinsApply() throws Exception {
        // The player hook applies with or without the native mod. Every other entry lands only
        // because mineminenomi is loaded, and the stats base class gets two.
        assertEquals(Set.of("BoundaryTravelHookMixin"), MixinsApplied.to("net.minecraft.entity.player.ServerPlayerEntity"));
        assertEquals(Set.of("NativePlayerListSaveInvoker"), MixinsApplied.to("net.minecraft.server.management.PlayerList"));
        assertEquals(Set.of("NativeCommonConfigMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.config.CommonConfig"));
        assertEquals(Set.of("NativeCrewIdentityMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.api.crew.Crew"));
        assertEquals(Set.of("NativeEntityStatsAccess", "NativeEntityStatsMixin"),
                MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase"));
        assertEquals(Set.of("NativeFruitInactivityMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.events.devilfruits.OneFruitPerWorldEvents"));
        assertEquals(Set.of("NativeFruitRespawnMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.api.helpers.DevilFruitHelper"));
        // EntityStatsCapability$1 is an anonymous class nested in the stats capability, named here
        // by its binary name.
        assertEquals(Set.of("NativeStatsStorageMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability$1"));
        // While a legacy world with the native rules runs, the native config and fruit respawns follow the world's rules.
        CommonConfig config = CommonConfig.INSTANCE;
        // The four values are compared as one list, so a failure shows all of them at once. The 7
        // inactivity days match the seven-day release checked further down.
        assertEquals(List.of(100_000, 500, 1, 7), List.of(config.getDorikiLimit(), config.getHakiExpLimit(),
                config.getInventoryLimitForFruits(), config.getDaysForInactivity()));
        assertTrue(config.hasOneFruitPerWorldSimpleLogic() && config.hasOneFruitPerWorldExtendedLogic());
        // Called with null arguments, it must still answer false.
        assertFalse(DevilFruitHelper.canDevilFruitRespawn(null, null));
    }

    @Test
    void statsCommandShowsNativeStatsAndTheSaveCarriesThem() throws Exception {
        ServerPlayerEntity player = game.player;
        assertTrue(CompatibilityManager.registeredModules().stream().anyMatch(m -> m.requiredModId().equals("mineminenomi")));
        assertTrue(MineMineNoMiCompat.available(player));
        IEntityStats stats = EntityStatsCapability.get(as(player));
        stats.setDoriki(1234);
        stats.setBelly(77);
        // The command switches to the native labels and shows 1234 and 77, which were set directly
        // on the capability.
        assertEquals(List.of("Native Doriki: 1234 (dominion +0, limit 100000) | Native Belly: 77"), game.run("/opwlstats"));
        // Haki ranks count by their order: adept from the third rank, maximum at the fifth.
        ((EntityStatsBase) stats).setHakiExp(false, 40.0F);
        // The boolean argument of setHakiExp selects the kind: false feeds the busoshoku checks
        // and true the kenbunshoku one. Exp 40 gives adept but not maximum, and exp 80 gives
        // maximum.
        assertTrue(MineMineNoMiCompat.adeptBusoshoku(player) && !MineMineNoMiCompat.maximumBusoshoku(player));
        ((EntityStatsBase) stats).setHakiExp(true, 80.0F);
        assertTrue(MineMineNoMiCompat.maximumKenbunshoku(player));
        // The native mod owns "crew": no alias.
        assertNull(game.dispatcher.getRoot().getChild("crew"));
        // The native limit replaces the mod's config limit, and the personal cap is written with the capability.
        stats.setDoriki(250_000);
        // Setting 250000 reads back as 100000, the doriki limit shown in the native config.
        assertEquals(100_000, stats.getDoriki());
        // A receipt tagged at=5 is put in the persisted store. saveAndVerify is true only when the
        // saved file holds that same tag under the key, so the later call with an empty tag must
        // fail.
        CompoundNBT receipt = new CompoundNBT();
        receipt.func_74772_a("at", 5L);
        NativePlayerStore.persisted(player).func_218657_a("T5Receipt", receipt);
        assertTrue(NativePlayerStore.saveAndVerify(player, "T5Receipt", receipt));
        // Reads the saved file and goes through ForgeCaps to the stats capability. The cap written
        // there is 100000, and belly keeps 77.
        CompoundNBT saved = NativePlayerStore.read(player).func_74775_l("ForgeCaps").func_74775_l("mineminenomi:entity_stats");
        assertEquals(100_000, saved.func_74762_e("OpwlLegacyDorikiCap"));
        assertEquals(77L, saved.func_74763_f("belly"));
        assertFalse(NativePlayerStore.saveAndVerify(player, "T5Receipt", new CompoundNBT()), "another receipt is not verified");
        // The next session reads the native stats back from the saved file.
        ServerPlayerEntity saver = game.server.login("Saver");
        EntityStatsCapability.get(as(saver)).setDoriki(5000);
        EntityStatsCapability.get(as(saver)).setBelly(9);
        game.server.func_184103_al().logout(saver);
        ServerPlayerEntity back = game.server.login("Saver");
        // assertNotSame rules out the server handing back the live object, so 5000 and 9 can only
        // come from what logout saved.
        assertNotSame(saver, back);
        assertEquals(5000.0D, EntityStatsCapability.get(as(back)).getDoriki());
        assertEquals(9L, EntityStatsCapability.get(as(back)).getBelly());
    }

    @Test
    void dorikiGainsAreScaledOnTheGrandLineOnly() {
        ServerPlayerEntity player = game.player;
        Vector3d home = player.func_213303_ch();
        try {
            // Each call starts from a gain of 10. At x 20000.5 the result is 15, a factor of 1.5,
            // and at x -20000.5 it is 17.5, a factor of 1.75. A COMMAND source stays at 10. The
            // finally block puts the player back for later tests.
            assertEquals(10.0D, gain(StatChangeSource.NATURAL), "outside the Grand Line");
            player.func_70107_b(20_000.5D, 70.0D, 0.5D);
            assertEquals(15.0D, gain(StatChangeSource.NATURAL), 1e-9, "east Grand Line");
            assertEquals(10.0D, gain(StatChangeSource.COMMAND), "commands are not scaled");
            player.func_70107_b(-20_000.5D, 70.0D, 0.5D);
            assertEquals(17.5D, gain(StatChangeSource.NATURAL), 1e-9, "west Grand Line");
        } finally {
            player.func_70107_b(home.field_72450_a, home.field_72448_b, home.field_72449_c);
        }
    }

    private static double gain(StatChangeSource source) {
        // Posts a Pre event worth 10 doriki and returns the amount after every listener has run,
        // which exposes the mod's scaling.
        DorikiEvent.Pre event = new DorikiEvent.Pre(as(game.player), 10.0D, source);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getDoriki();
    }

    @Test
    void eatingAFruitAnotherPlayerOwnsIsCancelled() {
        // yamiFruitId must resolve to the native yami item in the item registry.
        assertEquals(ModAbilities.YAMI_YAMI_NO_MI, ForgeRegistries.ITEMS.getValue(MineMineNoMiCompat.yamiFruitId()));
        ServerPlayerEntity rival = game.server.login("Rival");
        ItemStack fruit = new ItemStack(ModAbilities.YAMI_YAMI_NO_MI);
        // Rival eats first and so becomes the owner. The owner list must then hold an entry for
        // the yami fruit.
        assertTrue(eat(rival, fruit), "a free fruit can be eaten");
        assertTrue(MineMineNoMiCompat.nativeFruitOwners().stream().anyMatch(owner -> owner.fruit.equals(MineMineNoMiCompat.yamiFruitId())));
        // The count is taken first so that only messages from the refused eat are compared.
        int before = game.player.messages.size();
        // The Pre event is cancelled, so eat returns before any fruit is set and game.player stays
        // without one.
        assertFalse(eat(game.player, fruit));
        assertEquals(List.of("This Devil Fruit belongs to Rival."), game.player.messages.subList(before, game.player.messages.size()));
        assertTrue(DevilFruitCapability.get(as(game.player)).getDevilFruit().isEmpty());
        assertTrue(eat(rival, fruit), "the owner may eat it again");
        // A fruit the native mod takes away is free again.
        DevilFruitCapability.get(as(rival)).removeDevilFruit();
        MinecraftForge.EVENT_BUS.post(new LostDevilFruitEvent(as(rival), ModAbilities.YAMI_YAMI_NO_MI));
        assertTrue(eat(game.player, fruit));
    }

    @Test
    void aFruitComesBackAfterTwoDeathsAndIsLostAtTheThird() {
        ResourceLocation kage = ModAbilities.KAGE_KAGE_NO_MI.getRegistryName();
        ServerPlayerEntity user = game.server.login("Luffy");
        UUID id = user.func_110124_au();
        assertTrue(eat(user, new ItemStack(ModAbilities.KAGE_KAGE_NO_MI)));
        // left counts down 2, 1, 0. Each pass deals a 1000-point hit, ticks once, finds the
        // respawned player by UUID and checks the announced lives. The fruit is kept at 2 and 1
        // and gone at 0.
        for (int left = 2; left >= 0; left--) {
            int before = user.messages.size();
            user.func_70097_a(DamageSource.field_76377_j, 1000.0F);
            game.tick(1);
            ServerPlayerEntity respawned = game.server.func_184103_al().func_177451_a(id);
            assertNotSame(user, respawned);
            assertTrue(respawned.messages.subList(before, respawned.messages.size())
                    .contains("Luffy lost a life of mineminenomi:kage_kage_no_mi: " + left + " of 3 left."));
            assertEquals(left > 0 ? Optional.of(kage) : Optional.empty(), DevilFruitCapability.get(as(respawned)).getDevilFruit());
            // Restored as the fruit item gives it: its abilities, and the command ability Kage also gets.
            assertEquals(left > 0, AbilityDataCapability.get(as(respawned)).getUnlockedAbilities().contains(CommandAbility.INSTANCE));
            // The next pass must hurt the live respawned object, not the dead one.
            user = respawned;
        }
    }

    @Test
    void fruitUsersAreWeakenedInWaterUnlessBubblyCoralProtectsThem() {
        ServerPlayerEntity swimmer = game.server.login("Swimmer");
        assertTrue(eat(swimmer, new ItemStack(ModAbilities.ITO_ITO_NO_MI)));
        game.tick(40); // the starter arrival first
        BlockPos feet = swimmer.func_233580_cy_();
        // Water at the feet and one block above leaves the player submerged.
        swimmer.func_71121_q().func_180501_a(feet, Blocks.field_150355_j.func_176223_P(), 3);
        swimmer.func_71121_q().func_180501_a(feet.func_177984_a(), Blocks.field_150355_j.func_176223_P(), 3);
        game.tick(20);
        assertTrue(swimmer.func_70644_a(Effects.field_76421_d), "slowed");
        float health = swimmer.func_110143_aJ();
        // The player entered with 20 health, and a 25th of 20 is 0.8, so 19.2 remains after 20
        // ticks.
        assertEquals(20.0F - 0.8F, health, 1e-4, "hurt by a 25th of the health it entered with");
        // Bubbly coral for 200 ticks covers the 40 ticks that follow, during which health must
        // stay the same.
        swimmer.func_195064_c(new EffectInstance(ModMain.BUBBLY_CORAL, 200, 0, false, false));
        game.tick(40);
        assertEquals(health, swimmer.func_110143_aJ(), "bubbly coral protects");
        // Logging the swimmer out keeps it out of the ticks of later tests.
        game.server.func_184103_al().logout(swimmer);
    }

    @Test
    void aFruitWhoseOwnerStaysAwaySevenDaysIsReleased() {
        // Locks are written straight into the NativeFruitLocks section. One was seen seven days
        // and one second ago, so it is past the limit; the other was seen six days ago.
        CompoundNBT locks = LegacyRuntimeData.get(game.server.func_71218_a(World.field_234918_g_)).section("NativeFruitLocks");
        long day = 86_400_000L;
        locks.func_218657_a("mineminenomi:gone_no_mi", lock(System.currentTimeMillis() - 7 * day - 1000));
        locks.func_218657_a("mineminenomi:away_no_mi", lock(System.currentTimeMillis() - 6 * day));
        // Ticks up to the next multiple of 1200 server ticks. From tick 2500 that means 1100 more,
        // to 3600; from tick 2400 it means a full 1200.
        game.tick(1200 - game.server.func_71259_af() % 1200);
        assertFalse(locks.func_74764_b("mineminenomi:gone_no_mi"));
        assertTrue(locks.func_74764_b("mineminenomi:away_no_mi"));
    }

    private static CompoundNBT lock(long seen) {
        CompoundNBT lock = new CompoundNBT();
        // The owner is a random UUID that matches no online player, so only Seen decides the
        // release.
        lock.func_74778_a("Owner", UUID.randomUUID().toString());
        lock.func_74772_a("Seen", seen);
        return lock;
    }

    /** Eats as the native mod does: Pre (cancelable), then the fruit is set, then Post. */
    private static boolean eat(Object player, ItemStack fruit) {
        // A cancelled Pre stops here: no fruit is set and no Post is posted.
        if (MinecraftForge.EVENT_BUS.post(new EatDevilFruitEvent.Pre(as(player), fruit))) return false;
        // The fruit stored is the registry name of the stack's item.
        DevilFruitCapability.get(as(player)).setDevilFruit(fruit.func_77973_b().getRegistryName());
        MinecraftForge.EVENT_BUS.post(new EatDevilFruitEvent.Post(as(player), fruit));
        return true;
    }

    @Test
    void nativeCrewsGetTheirIdentity() {
        ServerWorld overworld = game.server.func_71218_a(World.field_234918_g_);
        UUID captain = game.player.func_110124_au();
        // A crew captained by game.player is added to the native world data. The mod must then map
        // the captain to a nativecrew: team key built from the identity that the crew mixin adds.
        Crew crew = new Crew("Straw Hats", captain, 1L);
        ExtendedWorldData.get(overworld).addCrew(crew);
        String team = LegacyCrews.team(overworld, captain);
        assertEquals("nativecrew:" + ((NativeCrewIdentity) crew).opwllegacy$crewIdentity(), team);
        assertEquals(List.of("Crew: Straw Hats (1 members)"), game.run("/opwlcrew"));
        assertEquals(List.of(captain), LegacyCrews.members(overworld, team));
        // The identity is written with the crew and read back unchanged.
        Crew reloaded = new Crew();
        reloaded.read(crew.write());
        assertEquals(((NativeCrewIdentity) crew).opwllegacy$crewIdentity(), ((NativeCrewIdentity) reloaded).opwllegacy$crewIdentity());
    }

    @Test
    void approvedTravelSkipsForgesTravelCheck() {
        ServerPlayerEntity player = game.player;
        ServerWorld overworld = player.func_71121_q();
        ServerWorld layer = game.server.func_71218_a(LayerWorlds.dimension(-1));
        Vector3d home = player.func_213303_ch();
        Object traveller = player;
        // The listener cancels Forge's travel event only for this player, and only while it
        // carries T5Block. Any teleport that still fires the event therefore fails.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityTravelToDimensionEvent.class,
                event -> event.setCanceled(event.getEntity() == traveller && event.getEntity().getPersistentData().func_74767_n("T5Block")));
        player.getPersistentData().func_74757_a("T5Block", true);
        try {
            // A plain teleport to layer -1 fires the event and leaves the player in the overworld.
            // restorePlayer reaches the layer despite the listener.
            player.func_200619_a(layer, home.field_72450_a, 100.0D, home.field_72449_c, 0F, 0F);
            assertEquals(overworld, player.func_71121_q(), "an unapproved teleport is still checked");
            AsyncWorldTravel.restorePlayer(player, layer, new Vector3d(home.field_72450_a, 100.0D, home.field_72449_c));
            assertEquals(layer, player.func_71121_q(), "an approved teleport is not");
            AsyncWorldTravel.restorePlayer(player, overworld, home);
            assertEquals(overworld, player.func_71121_q());
        } finally {
            // The listener stays registered, so removing the tag is what stops it from cancelling
            // travel in later tests.
            player.getPersistentData().func_82580_o("T5Block");
        }
    }
}
