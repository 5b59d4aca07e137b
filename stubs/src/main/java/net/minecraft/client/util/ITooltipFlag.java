// Stand-in for Minecraft 1.16.5's net.minecraft.client.util.ITooltipFlag (only passed along by the mod).
package net.minecraft.client.util;

public interface ITooltipFlag {
}
