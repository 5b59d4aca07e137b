// Stand-in for the server side of a player's connection in Minecraft 1.16.5 (ServerPlayerEntity.field_71135_a; called members only).
package net.minecraft.server.management;

import net.minecraft.entity.player.ServerPlayerEntity;

public class PlayerConnection {
    public final ServerPlayerEntity player;

    public PlayerConnection(ServerPlayerEntity player) {
        this.player = player;
    }

    /** Sets the player's position and rotation (and would tell the client). */
    public void func_147364_a(double x, double y, double z, float yaw, float pitch) {
        player.func_70012_b(x, y, z, yaw, pitch);
    }
}
