// Stand-in for Forge 1.16.5's net.minecraftforge.fml.network.PacketDistributor (PLAYER only).
package net.minecraftforge.fml.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) {
        this.direction = direction;
    }

    /**
     * Reads the supplier here, at once, while Forge reads it only when the message is sent.
     */
    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(direction, target.get());
    }

    /** Where a message goes: its direction and the receiving player. */
    public static class PacketTarget {
        private final NetworkDirection direction;
        private final Object target;

        PacketTarget(NetworkDirection direction, Object target) {
            this.direction = direction;
            this.target = target;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public Object getTarget() {
            return target;
        }
    }
}
