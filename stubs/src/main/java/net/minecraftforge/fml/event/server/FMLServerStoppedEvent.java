// Stand-in for Forge 1.16.5's net.minecraftforge.fml.event.server.FMLServerStoppedEvent.
package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

public class FMLServerStoppedEvent extends ServerLifecycleEvent {
    public FMLServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
