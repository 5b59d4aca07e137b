// Stand-in for Minecraft 1.16.5's net.minecraft.entity.SpawnReason (called members only).
package net.minecraft.entity;

public enum SpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, EVENT, COMMAND
}
