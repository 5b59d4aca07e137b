// Stand-in for Minecraft 1.16.5's net.minecraft.entity.monster.IMob (called members only).
package net.minecraft.entity.monster;

public interface IMob {
}
