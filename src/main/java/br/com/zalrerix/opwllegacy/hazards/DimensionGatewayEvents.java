/*
 * Gates travel between the overworld and the nether and end on legacy worlds whose layout version
 * is above 1. Every handler first calls active, which reads the overworld's options whichever
 * world fired the event, so the rules switch on or off for the whole server at once. portalSpawn
 * cancels portal lighting outside the overworld nether gateway area. travel cancels player trips
 * that start outside the matching gateway or fall short of the doriki and haki requirements.
 * returned moves players arriving in the overworld from the nether or end to a return position by
 * the matching island.
 */
package br.com.zalrerix.opwllegacy.hazards;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.worldgen.DimensionGatewayLayout;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import java.util.Optional;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class DimensionGatewayEvents {
    private DimensionGatewayEvents() {}

    /**
     * Looks up the overworld instead of using the given world, so a nether or end world counts as
     * active exactly when the overworld is legacy and its layoutVersion exceeds 1; at
     * layoutVersion 1 every handler here returns early.
     */
    private static boolean active(ServerWorld world) {
        ServerWorld overworld = world.func_73046_m().func_71218_a(World.field_234918_g_);
        return LayerWorlds.isLegacy(overworld)
                && WorldOptions.forLevel(overworld).layoutVersion() > 1;
    }

    @SubscribeEvent
    public static void portalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!(event.getWorld() instanceof ServerWorld)) {
            return;
        }
        ServerWorld world = (ServerWorld) event.getWorld();
        if (!active(world)) {
            return;
        }
        // active only inspected the overworld, so this extra check requires the world where the
        // portal forms to be legacy itself; portals in other worlds are left alone.
        if (!LayerWorlds.isLegacy(world)) {
            return;
        }
        BlockPos pos = event.getPos();
        // Nether portals may only be lit inside the overworld gateway area
        if (!world.func_234923_W_().equals(World.field_234918_g_)
                || !DimensionGatewayLayout.isInsideNetherGateway(pos.func_177958_n(), pos.func_177952_p())) {
            // A portal forming in any world other than the overworld fails the first test, so it
            // is always cancelled.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void travel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getEntity();
        // Fake players, players whose world is not both active and legacy, and players passing the
        // func_184812_l_, func_175149_v or func_211513_k(2) checks travel without any gate.
        if (player instanceof FakePlayer || !active(player.func_71121_q())
                || !LayerWorlds.isLegacy(player.func_71121_q())
                || player.func_184812_l_() || player.func_175149_v() || player.func_211513_k(2)) {
            return;
        }
        // Only trips to the nether or end are gated; every other destination passes untouched.
        boolean nether = event.getDimension().equals(World.field_234919_h_);
        boolean end = event.getDimension().equals(World.field_234920_i_);
        if (!nether && !end) {
            return;
        }
        BlockPos pos = player.func_233580_cy_();
        // The trip must start in the overworld: for the nether only the x,z column must lie in the
        // gateway, for the end the full x,y,z position must be inside the dungeon, so a trip from
        // the nether straight to the end is always denied.
        boolean location = player.func_71121_q().func_234923_W_().equals(World.field_234918_g_)
                && (nether ? DimensionGatewayLayout.isInsideNetherGateway(pos.func_177958_n(), pos.func_177952_p())
                : DimensionGatewayLayout.isInsideEndDungeon(pos.func_177958_n(), pos.func_177956_o(),
                pos.func_177952_p()));
        if (!location) {
            deny(event, player, nether
                    ? "message.opwllegacy.gateway.nether_location"
                    : "message.opwllegacy.gateway.end_location");
            return;
        }
        // Location is enforced whenever the gateway is active, but doriki and haki are checked
        // only under mmnmRules.
        if (!WorldOptions.forLevel(player.func_71121_q()).mmnmRules()) {
            return;
        }
        // The nether needs half the base limit, the end all of it; with a base limit of 40000 the
        // nether needs 20000, and the 0.001 tolerance lets 19999.9995 through. The message shows
        // the rounded requirement.
        double required = LegacyProgression.baseLimit(player) * (nether ? 0.5D : 1.0D);
        if (LegacyProgression.doriki(player) + 0.001D < required) {
            event.setCanceled(true);
            player.func_242279_ag();
            player.func_146105_b(new TranslationTextComponent(
                    "message.opwllegacy.gateway.doriki", Math.round(required)), true);
            return;
        }
        // The haki rule applies only to the end and only when MineMineNoMiCompat is available;
        // missing either maximum busoshoku or maximum kenbunshoku denies the trip.
        if (end && MineMineNoMiCompat.available(player)
                && (!MineMineNoMiCompat.maximumBusoshoku(player)
                || !MineMineNoMiCompat.maximumKenbunshoku(player))) {
            deny(event, player, "message.opwllegacy.gateway.end_haki");
        }
    }

    /**
     * Performs the same three steps as the inlined doriki branch, but sends a message without
     * arguments.
     */
    private static void deny(EntityTravelToDimensionEvent event, ServerPlayerEntity player, String message) {
        event.setCanceled(true);
        player.func_242279_ag();
        player.func_146105_b(new TranslationTextComponent(message), true);
    }

    @SubscribeEvent
    public static void returned(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayerEntity)
                || !event.getTo().equals(World.field_234918_g_)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
        if (player instanceof FakePlayer || !active(player.func_71121_q())) {
            return;
        }
        if (!event.getFrom().equals(World.field_234919_h_) && !event.getFrom().equals(World.field_234920_i_)) {
            return;
        }
        Optional<IslandDefinition> island = event.getFrom().equals(World.field_234919_h_)
                ? DimensionGatewayLayout.netherIsland() : DimensionGatewayLayout.endIsland();
        // The return position is derived from the arrival world's func_72905_C value; when the
        // island Optional is empty, no teleport happens and the player stays where the dimension
        // change placed them.
        BlockPos pos = event.getFrom().equals(World.field_234919_h_)
                ? DimensionGatewayLayout.netherReturnPos(player.func_71121_q().func_72905_C())
                : DimensionGatewayLayout.endReturnPos(player.func_71121_q().func_72905_C());
        // LayerWorlds.teleportTo receives a predicate requiring the player's world to be legacy
        // and a callback that sends the return message naming the island's displayName.
        island.ifPresent(destination -> LayerWorlds.teleportTo(player, player.func_71121_q(), pos,
                p -> LayerWorlds.isLegacy(p.func_71121_q()), p -> p.func_146105_b(
                new TranslationTextComponent("message.opwllegacy.gateway.return", destination.displayName()), true)));
    }
}
