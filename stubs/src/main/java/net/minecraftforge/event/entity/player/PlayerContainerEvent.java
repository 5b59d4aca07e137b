// Stand-in for Forge 1.16.5's net.minecraftforge.event.entity.player.PlayerContainerEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.PlayerEntity;

/**
 * No container here, unlike Forge's getContainer.
 */
public class PlayerContainerEvent extends PlayerEvent {
    public PlayerContainerEvent(PlayerEntity player) {
        super(player);
    }

    public static class Open extends PlayerContainerEvent {
        public Open(PlayerEntity player) {
            super(player);
        }
    }
}
