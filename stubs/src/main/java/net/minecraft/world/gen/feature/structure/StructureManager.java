// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.feature.structure.StructureManager (called members only).
package net.minecraft.world.gen.feature.structure;

import net.minecraft.world.IWorld;

/** Structure bookkeeping of a world; the stand-in tracks no structures. */
public class StructureManager {
    private final IWorld world;

    public StructureManager(IWorld world) { this.world = world; }

    public IWorld world() { return world; }
}
