// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.feature.template.PlacementSettings (called members only).
package net.minecraft.world.gen.feature.template;

import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.MutableBoundingBox;

/** How a template is placed: mirror, rotation, clip box, and two switches. */
public class PlacementSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private boolean ignoreEntities;
    private boolean keepLiquids;
    private MutableBoundingBox bounds;

    public PlacementSettings func_186214_a(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public PlacementSettings func_186220_a(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    /** Whether the template's entities are left out. */
    public PlacementSettings func_186222_a(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public PlacementSettings func_215223_c(boolean keepLiquids) {
        this.keepLiquids = keepLiquids;
        return this;
    }

    /** Only positions inside this box are written. */
    public PlacementSettings func_186223_a(MutableBoundingBox bounds) {
        this.bounds = bounds;
        return this;
    }

    /** An overridable switch; the stand-in's placement does not consult it. */
    public boolean func_204763_l() { return true; }

    public Mirror mirror() { return mirror; }

    public Rotation rotation() { return rotation; }

    public boolean ignoreEntities() { return ignoreEntities; }

    public boolean keepLiquids() { return keepLiquids; }

    public MutableBoundingBox bounds() { return bounds; }
}
