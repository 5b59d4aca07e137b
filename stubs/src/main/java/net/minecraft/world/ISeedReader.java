// Stand-in for Minecraft 1.16.5's net.minecraft.world.ISeedReader (called members only).
package net.minecraft.world;

public interface ISeedReader extends IServerWorld {
    long func_72905_C();
}
