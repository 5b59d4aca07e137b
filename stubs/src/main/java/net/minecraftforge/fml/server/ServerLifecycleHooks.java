// Stand-in for Forge 1.16.5's net.minecraftforge.fml.server.ServerLifecycleHooks (the running server).
package net.minecraftforge.fml.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The server sets itself when it starts and null when it has stopped. */
    public static void setServer(MinecraftServer server) {
        currentServer = server;
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
