// Stand-in for Forge 1.16.5's net.minecraftforge.fml.network.NetworkRegistry (called members only).
package net.minecraftforge.fml.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The server player whose client runs in this process (set by Minecraft.joinWorld), or null. */
    private static ServerPlayerEntity connectedPlayer;
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    /**
     * Both ends run this same code, so each side's acceptance predicate is asked about the one
     * version string; a channel that either side refuses carries no messages.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String protocol = version.get();
        boolean accepted = clientAcceptedVersions.test(protocol) && serverAcceptedVersions.test(protocol);
        if (!accepted) {
            System.err.println("[network] channel " + name + " refused protocol version " + protocol);
        }
        SimpleChannel channel = new SimpleChannel(name, accepted);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The channel made under this name, or null (the launcher's tests look channels up). */
    public static SimpleChannel getChannel(ResourceLocation name) {
        return CHANNELS.get(name);
    }

    public static void connectClient(ServerPlayerEntity player) {
        connectedPlayer = player;
    }

    public static ServerPlayerEntity connectedPlayer() {
        return connectedPlayer;
    }
}
