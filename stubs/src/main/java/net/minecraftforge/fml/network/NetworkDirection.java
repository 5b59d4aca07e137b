// Stand-in for Forge 1.16.5's net.minecraftforge.fml.network.NetworkDirection (called members only).
package net.minecraftforge.fml.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
