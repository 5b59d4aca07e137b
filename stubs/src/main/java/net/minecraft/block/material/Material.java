// Stand-in for Minecraft 1.16.5's net.minecraft.block.material.Material (what a block is made of).
package net.minecraft.block.material;

public final class Material {
    /**
     * Four flags only; the vanilla class also carries color, opacity, flammability and push
     * reaction.
     */
    public static final Material AIR = new Material(false, false, false, true);
    public static final Material WATER = new Material(true, false, false, true);
    public static final Material LAVA = new Material(true, false, false, true);
    public static final Material FIRE = new Material(false, false, false, true);
    public static final Material PORTAL = new Material(false, false, false, false);
    public static final Material PLANTS = new Material(false, false, false, false);
    public static final Material MISCELLANEOUS = new Material(false, false, false, false);
    public static final Material ROCK = new Material(false, true, true, false);
    public static final Material WOOD = new Material(false, true, true, false);
    /** Glass. */
    public static final Material field_151592_s = new Material(false, true, true, false);

    private final boolean liquid;
    private final boolean solid;
    private final boolean blocksMovement;
    private final boolean replaceable;

    public Material(boolean liquid, boolean solid, boolean blocksMovement, boolean replaceable) {
        this.liquid = liquid;
        this.solid = solid;
        this.blocksMovement = blocksMovement;
        this.replaceable = replaceable;
    }

    public boolean isLiquid() { return liquid; }
    public boolean isSolid() { return solid; }
    public boolean blocksMovement() { return blocksMovement; }
    public boolean isReplaceable() { return replaceable; }
}
