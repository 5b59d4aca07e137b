// Stand-in for Minecraft 1.16.5's net.minecraft.entity.ILivingEntityData (called members only).
package net.minecraft.entity;

public interface ILivingEntityData {
}
