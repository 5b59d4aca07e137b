/*
 * Forge event handlers that drive the legacy world across the server lifecycle. Before start, if
 * the server's saved generator is a OnePieceChunkGenerator, its options are logged, validated and
 * made active, and dimensions and island regions are set up. After start, the border and spawn are
 * fixed around the starter island. On first login a player is sent there once, tracked by a
 * persisted flag. Player ticks handle page crossing and edge wrapping, and server tick, stop,
 * stopped and logout events delegate to LayerWorlds or clear the static GameplaySettings and
 * WorldOptions state.
 */
package br.com.zalrerix.opwllegacy.event;

import br.com.zalrerix.opwllegacy.GameplaySettings;
import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.command.LegacyCommands;
import br.com.zalrerix.opwllegacy.command.RuntimeCommands;
import br.com.zalrerix.opwllegacy.worldgen.AsyncWorldTravel;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.IslandRegionInstaller;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.LegacyLandingSafety;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opwllegacy.worldgen.WorldCreationDiagnostics;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyEvents {
    /**
     * This flag lives under PlayerPersisted and is set only inside the arrival callback, not at
     * login.
     */
    private static final String RECEIVED_LOG_POSE = "opwllegacyReceivedLogPose";

    private LegacyEvents() {}

    @SubscribeEvent
    public static void beforeServerStart(FMLServerAboutToStartEvent event) {
        if (event.getServer().func_240793_aU_().func_230418_z_().func_236225_f_()
                instanceof OnePieceChunkGenerator) {
            WorldOptions options = ((OnePieceChunkGenerator) event.getServer().func_240793_aU_().func_230418_z_()
                    .func_236225_f_()).worldOptions();
            WorldCreationDiagnostics.log(event.getServer(), options);
            WorldMapLayout.validate(options);
            // Options are logged and validated before becoming active, and become active before
            // dimensions and island regions are set up.
            WorldOptions.activate(options);
            LayerWorlds.ensureDimensions(event.getServer());
            IslandRegionInstaller.install(event.getServer());
        }
    }

    // Replaces the vanilla spawn search with the starter island spawn in the legacy overworld.
    @SubscribeEvent
    public static void createSpawnPosition(WorldEvent.CreateSpawnPosition event) {
        if (!(event.getWorld() instanceof ServerWorld)) return;
        ServerWorld level = (ServerWorld) event.getWorld();
        // Only the overworld of a legacy world gets the starter spawn.
        if (!isLegacyWorld(level) || !level.func_234923_W_().equals(World.field_234918_g_)) return;
        BlockPos spawn = dawnSpawn(level);
        event.getSettings().func_176143_a(spawn, 0.0F);
        // Cancelling stops the vanilla spawn search after the spawn has been set here.
        event.setCanceled(true);
        OnePieceWorldLikeLegacy.LOGGER.info("Prepared OPWL Legacy initial spawn at {}", spawn);
    }

    @SubscribeEvent
    public static void afterServerStart(FMLServerStartedEvent event) {
        ServerWorld level = event.getServer().func_71218_a(World.field_234918_g_);
        if (!isLegacyWorld(level)) return;
        GameplaySettings.initialize(level);
        // The border is centered on the origin with a width of twice the radius; for example,
        // radius 5000 gives a border 10000 blocks wide.
        level.func_175723_af().func_177739_c(0.0, 0.0);
        level.func_175723_af().func_177750_a(WorldOptions.forLevel(level).worldRadius() * 2.0);
        BlockPos spawn = dawnSpawn(level);
        BlockPos dry = LegacyLandingSafety.nearSurface(level, null, spawn);
        // Only x and z come from the dry spot, and y stays at 250; with no dry spot, the island
        // center is kept.
        if (dry != null) spawn = new BlockPos(dry.func_177958_n(), 250, dry.func_177952_p());
        // The spawn is rewritten only when it changed.
        if (!spawn.equals(level.func_241135_u_())) level.func_241124_a__(spawn, 0.0F);
        OnePieceWorldLikeLegacy.LOGGER.info(
                "OPWL Legacy world active: border={}, spawn=({}, {}, {})",
                WorldOptions.forLevel(level).worldRadius() * 2,
                spawn.func_177958_n(),
                spawn.func_177956_o(),
                spawn.func_177952_p()
        );
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        LegacyCommands.register(event);
        RuntimeCommands.register(event);
    }

    @SubscribeEvent
    public static void playerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)
                || !isLegacyWorld(event.getPlayer().func_130014_f_())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        // A missing compound reads as empty, so a missing flag reads as false and the player is
        // treated as new.
        CompoundNBT persisted = player.getPersistentData().func_74775_l("PlayerPersisted");
        if (persisted.func_74767_n(RECEIVED_LOG_POSE)) return;
        BlockPos spawn = dawnSpawn(player.func_71121_q());
        // Protection is granted before the arrival travel starts.
        StarterSpawnProtection.grant(player);
        LayerWorlds.starterArrival(player, spawn, target -> {
            CompoundNBT completed = target.getPersistentData().func_74775_l("PlayerPersisted");
            completed.func_74757_a(RECEIVED_LOG_POSE, true);
            // The compound is put back because one read from a missing key is not attached to the
            // persistent data.
            target.getPersistentData().func_218657_a("PlayerPersisted", completed);
            target.func_146105_b(new TranslationTextComponent("message.opwllegacy.welcome"), false);
        });
    }

    @SubscribeEvent
    public static void crossVerticalPages(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayerEntity) {
            LayerWorlds.crossPageEdge((ServerPlayerEntity) event.player);
        }
    }

    @SubscribeEvent
    public static void wrapWorldEdges(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayerEntity)
                || (event.player.field_70173_aa & 15) != 0 || !isLegacyWorld(event.player.func_130014_f_())) return;
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        double x = player.func_226277_ct_();
        double z = player.func_226281_cx_();
        double nextX = x;
        double nextZ = z;
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        double xLimit = options.worldRadius() - 24.0;
        double zLimit = options.worldHalfHeight() - 24.0;
        if (x >= xLimit) {
            // Example: radius 5000 gives a limit of 4976; at x = 4980, wrapping moves the player
            // to −4944, otherwise back to 4974.
            nextX = options.borderWrapping() ? -xLimit + 32.0 : xLimit - 2.0;
        } else if (x <= -xLimit) nextX = options.borderWrapping() ? xLimit - 32.0 : -xLimit + 2.0;
        if (z >= zLimit) {
            nextZ = options.borderWrapping() ? -zLimit + 32.0 : zLimit - 2.0;
        } else if (z <= -zLimit) nextZ = options.borderWrapping() ? zLimit - 32.0 : -zLimit + 2.0;
        // If the adjusted point falls outside the rounded boundary, it is pulled onto a circle of
        // radius corner − 2 around that quadrant's corner center. A zero coordinate gives a signum
        // of 0, which centers that axis at 0.
        if (!WorldMapLayout.insideBoundary((int) nextX, (int) nextZ, 24, options)) {
            double corner = Math.max(0, options.worldCornerRadius() - 24);
            double centerX = Math.signum(nextX) * (xLimit - corner);
            double centerZ = Math.signum(nextZ) * (zLimit - corner);
            double dx = nextX - centerX;
            double dz = nextZ - centerZ;
            double length = Math.hypot(dx, dz);
            // Points already within the corner radius, or a zero corner radius, are left as they
            // are.
            if (length > corner && corner > 0.0) {
                nextX = centerX + dx / length * (corner - 2.0);
                nextZ = centerZ + dz / length * (corner - 2.0);
            }
        }
        // Travel starts only when a coordinate actually changed.
        if (nextX != x || nextZ != z) AsyncWorldTravel.wrap(player, nextX, nextZ);
    }

    private static BlockPos dawnSpawn(ServerWorld level) {
        IslandDefinition dawn = IslandCatalog.byId("starter_east_blue").get();
        return new BlockPos(dawn.getCenterX(), 250, dawn.getCenterZ());
    }

    public static boolean isLegacyWorld(World world) {
        return LayerWorlds.isLegacy(world);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The server may be null, in which case no tick is forwarded.
        if (server != null) LayerWorlds.tick(server);
    }

    @SubscribeEvent
    public static void serverStopping(FMLServerStoppingEvent event) {
        LayerWorlds.stop(event.getServer());
    }

    @SubscribeEvent
    public static void serverStopped(FMLServerStoppedEvent event) {
        // Clear the previous world's settings so the next server start begins fresh.
        GameplaySettings.clear();
        WorldOptions.resetActive();
    }

    @SubscribeEvent
    public static void leaving(PlayerEvent.PlayerLoggedOutEvent event) {
        // Any pending travel for the player is cancelled by UUID on logout.
        LayerWorlds.cancel(event.getPlayer().func_110124_au());
    }
}
