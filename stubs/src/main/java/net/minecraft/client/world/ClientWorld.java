// Stand-in for Minecraft 1.16.5's net.minecraft.client.world.ClientWorld (the client's view of the world its player is in).
package net.minecraft.client.world;

import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

/** In one process the client world is a remote-side World with the server world's dimension and type. */
public class ClientWorld extends World {
    private final ServerWorld serverWorld;

    public ClientWorld(ServerWorld serverWorld) {
        super(serverWorld.func_234923_W_(), serverWorld.func_230315_m_(), true);
        this.serverWorld = serverWorld;
    }

    public ServerWorld getServerWorld() {
        return serverWorld;
    }
}
