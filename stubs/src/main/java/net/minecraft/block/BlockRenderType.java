// Stand-in for Minecraft 1.16.5's net.minecraft.block.BlockRenderType.
package net.minecraft.block;

public enum BlockRenderType {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
