// Stand-in for Forge 1.16.5's net.minecraftforge.fml.network.simple.SimpleChannel (called members only).
package net.minecraftforge.fml.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;

/**
 * Client and integrated server share this process: a message is encoded (discriminator byte, then
 * the registered encoder) into a PacketBuffer, its bytes are copied into a fresh buffer, decoded
 * by the registered decoder and handed to the handler at once.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final boolean accepted;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255 || byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Bad or duplicate discriminator " + index + " on " + name);
        }
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction.orElse(null));
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayerEntity client = NetworkRegistry.connectedPlayer();
        Object player = target.getTarget();
        if (target.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            // Only the player whose client lives in this process has anyone to receive it.
            if (client != null && player instanceof ServerPlayerEntity
                    && ((ServerPlayerEntity) player).func_110124_au().equals(client.func_110124_au())) {
                if (Minecraft.func_71410_x() != null) {
                    Minecraft.func_71410_x().syncWorld();
                }
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        } else {
            deliver(message, target.getDirection(), client);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayerEntity client = NetworkRegistry.connectedPlayer();
        if (client != null) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, client);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayerEntity sender) {
        // A channel refused at creation drops every message silently, whereas Forge refuses the
        // connection at login instead.
        if (!accepted) {
            return;
        }
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        if (sent.direction != null && sent.direction != direction) {
            System.err.println("[network] " + name + " message " + sent.index + " dropped: sent " + direction);
            return;
        }
        PacketBuffer out = new PacketBuffer();
        out.writeByte(sent.index);
        sent.encoder.accept(message, out);
        PacketBuffer in = new PacketBuffer(out.toByteArray());
        Message<Object> received = (Message<Object>) byIndex.get((int) in.readUnsignedByte());
        Object decoded = received.decoder.apply(in);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? sender : null);
        // The handler runs at once on the sending thread, inside send; Forge runs it later on the
        // receiving side's network thread.
        received.handler.accept(decoded, () -> context);
    }

    private static final class Message<M> {
        final int index;
        final BiConsumer<M, PacketBuffer> encoder;
        final Function<PacketBuffer, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        final NetworkDirection direction;

        Message(int index, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
                BiConsumer<M, Supplier<NetworkEvent.Context>> handler, NetworkDirection direction) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }
    }
}
