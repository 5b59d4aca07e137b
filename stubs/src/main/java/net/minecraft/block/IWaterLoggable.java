// Stand-in for Minecraft 1.16.5's net.minecraft.block.IWaterLoggable (a marker for blocks that hold water).
package net.minecraft.block;

public interface IWaterLoggable {
}
