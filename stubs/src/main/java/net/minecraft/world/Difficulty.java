// Stand-in for Minecraft 1.16.5's net.minecraft.world.Difficulty (called members only).
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
