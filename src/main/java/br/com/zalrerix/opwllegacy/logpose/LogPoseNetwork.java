/*
 * Carries Log Pose screen traffic between server and client over one SimpleChannel. The server
 * pushes Open and Refresh messages, each wrapping a LogPoseSnapshot built for the player. The
 * client sends Action messages, which pair a numeric type with a string id and are produced by the
 * static sender methods. register must run before any send, and its flag turns repeat calls into
 * no-ops. handleAction checks the sender with allowed, throttles through the per-player clock
 * maps, performs the action and replies with a new snapshot; forget and clear drop those clock
 * entries.
 */
package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.client.LogPoseClient;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public final class LogPoseNetwork {
    /**
     * Used as the channel version and by both acceptance checks, so a peer reporting any other
     * string is refused.
     */
    private static final String PROTOCOL = "2";
    /**
     * Each clock map keeps a player's field_70173_aa value from their last accepted request.
     * ACTION_CLOCK covers most action types, REFRESH_CLOCK covers type 1 and CANCEL_CLOCK covers
     * type 9.
     */
    private static final Map<UUID, Integer> ACTION_CLOCK = new HashMap<>();
    private static final Map<UUID, Integer> REFRESH_CLOCK = new HashMap<>();
    private static final Map<UUID, Integer> CANCEL_CLOCK = new HashMap<>();
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("opwllegacy", "log_pose"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private static boolean registered;

    private LogPoseNetwork() {
    }

    /**
     * Synchronized together with the flag so the three messages are registered once.
     * Discriminators 0, 1 and 2 must match on both sides of the connection.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        CHANNEL.registerMessage(0, Open.class,
                (message, buffer) -> message.snapshot.encode(buffer),
                buffer -> new Open(LogPoseSnapshot.decode(buffer)),
                LogPoseNetwork::handleOpen, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Refresh.class,
                (message, buffer) -> message.snapshot.encode(buffer),
                buffer -> new Refresh(LogPoseSnapshot.decode(buffer)),
                LogPoseNetwork::handleRefresh, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Action.class,
                Action::encode, Action::decode, LogPoseNetwork::handleAction,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        registered = true;
    }

    /**
     * A request passes only when the player exists, is not a FakePlayer, passes func_70089_S, is
     * in a world LegacyRuntimeEvents.isWorld accepts, and holds a Log Pose.
     */
    private static boolean allowed(ServerPlayerEntity player) {
        return player != null && !(player instanceof FakePlayer) && player.func_70089_S()
                && LegacyRuntimeEvents.isWorld(player.func_71121_q())
                && LegacyLogPose.held(player);
    }

    public static void open(ServerPlayerEntity player) {
        if (allowed(player)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Open(LogPoseSnapshot.create(player)));
        }
    }

    /**
     * The client-side senders below map to handleAction types: 0 destination, 1 refresh, 2 claim,
     * 3 track, 4 layer up, 5 layer down, 8 travel, 9 cancel. Calls with no id send an empty
     * string.
     */
    public static void selectDestination(String destinationId) { CHANNEL.sendToServer(new Action(0, destinationId)); }

    public static void requestRefresh() { CHANNEL.sendToServer(new Action(1, "")); }

    public static void claimQuest(String questId) { CHANNEL.sendToServer(new Action(2, questId)); }

    public static void trackQuest(String questId) { CHANNEL.sendToServer(new Action(3, questId)); }

    public static void layerUp() { CHANNEL.sendToServer(new Action(4, "")); }

    public static void layerDown() { CHANNEL.sendToServer(new Action(5, "")); }

    public static void travel(String islandId) { CHANNEL.sendToServer(new Action(8, islandId)); }

    public static void cancelTravel() { CHANNEL.sendToServer(new Action(9, "")); }

    /**
     * Drops all three throttle entries for one player.
     */
    public static void forget(UUID playerId) { ACTION_CLOCK.remove(playerId); REFRESH_CLOCK.remove(playerId); CANCEL_CLOCK.remove(playerId); }

    public static void clear() { ACTION_CLOCK.clear(); REFRESH_CLOCK.clear(); CANCEL_CLOCK.clear(); }

    /**
     * Returns true to reject the request. The window is 20 for refresh and 5 for everything else.
     * Example: the last accepted action was at 100, so 103 is rejected (3 < 5) and 105 is accepted
     * and stored. A rejected call does not update the clock, so the window is measured from the
     * last accepted request. A counter below the stored value is treated as a fresh start.
     */
    private static boolean limited(ServerPlayerEntity player, boolean refresh) {
        Map<UUID, Integer> clock = refresh ? REFRESH_CLOCK : ACTION_CLOCK;
        int now = player.field_70173_aa;
        Integer old = clock.get(player.func_110124_au());
        if (old != null && now >= old && now - old < (refresh ? 20 : 5)) {
            return true;
        }
        clock.put(player.func_110124_au(), now);
        return false;
    }

    private static void handleAction(Action action, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued rather than run on the network thread, and the sender is read inside
        // the queued task.
        context.enqueueWork(() -> {
            ServerPlayerEntity player = context.getSender();
            // Cancel is checked before allowed, so a player can stop travel without holding the
            // Log Pose. It has its own 2-step throttle, and a refresh is sent back only if allowed
            // passes afterwards.
            if (action.type == 9) {
                if (player == null || player instanceof FakePlayer) {
                    return;
                }
                int now = player.field_70173_aa;
                Integer previous = CANCEL_CLOCK.get(player.func_110124_au());
                if (previous != null && now >= previous && now - previous < 2) {
                    return;
                }
                CANCEL_CLOCK.put(player.func_110124_au(), now);
                LegacyLogPoseTravel.cancelTravel(player);
                if (allowed(player)) {
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new Refresh(LogPoseSnapshot.create(player)));
                }
                return;
            }
            // allowed runs first, so a refused player never consumes a throttle slot.
            if (!allowed(player) || limited(player, action.type == 1)) {
                return;
            }
            if (action.type == 0) {
                LegacyLogPose.destination(player, action.id, false);
            } else if (action.type == 2 || action.type == 3) {
                // Quest ids must parse as a UUID. Otherwise the action is dropped without a
                // refresh.
                try {
                    UUID.fromString(action.id);
                } catch (IllegalArgumentException invalid) {
                    return;
                }
                if (action.type == 2) {
                    LegacyLogPose.claim(player, action.id);
                } else {
                    LegacyLogPose.track(player, action.id);
                }
            } else if (action.type == 4 || action.type == 5) {
                LegacyRuntimeEvents.changeLayer(player, action.type == 4 ? 1 : -1);
            } else if (action.type == 8) {
                LegacyLogPoseTravel.requestTravel(player, action.id);
            } else if (action.type != 1) {
                return;
            }
            // Every accepted action gets a Refresh carrying a snapshot taken after the change.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Refresh(LogPoseSnapshot.create(player)));
        });
        context.setPacketHandled(true);
    }

    private static void handleOpen(Open message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor keeps the LogPoseClient call from running outside the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LogPoseClient.open(message.snapshot)));
        context.setPacketHandled(true);
    }

    private static void handleRefresh(Refresh message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LogPoseClient.refresh(message.snapshot)));
        context.setPacketHandled(true);
    }

    private static final class Open {
        final LogPoseSnapshot snapshot;

        Open(LogPoseSnapshot snapshot) {
            this.snapshot = snapshot;
        }
    }

    private static final class Refresh {
        final LogPoseSnapshot snapshot;

        Refresh(LogPoseSnapshot snapshot) {
            this.snapshot = snapshot;
        }
    }

    private static final class Action {
        final int type;
        final String id;

        Action(int type, String id) {
            this.type = type;
            this.id = id;
        }

        /**
         * type is written as one byte and read back unsigned, so only 0–255 survive the round
         * trip. id is capped at 128 on both the write and the read.
         */
        void encode(PacketBuffer buffer) {
            buffer.writeByte(type);
            buffer.func_211400_a(id, 128);
        }

        static Action decode(PacketBuffer buffer) {
            return new Action(buffer.readUnsignedByte(), buffer.func_150789_c(128));
        }
    }
}
