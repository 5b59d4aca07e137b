// Stand-in for Minecraft 1.16.5's player abilities (PlayerEntity.field_71075_bZ; called members only).
package net.minecraft.entity.player;

public class PlayerAbilities {
    /** Invulnerable. */
    public boolean invulnerable;
    /** Creative mode. */
    public boolean field_75098_d;
}
