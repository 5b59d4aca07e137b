// Stand-in for Minecraft 1.16.5's net.minecraft.loot.LootParameters (called members only).
package net.minecraft.loot;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.vector.Vector3d;

public final class LootParameters {
    /** The entity the loot is for ("this"). */
    public static final LootParameter<Entity> field_216281_a = new LootParameter<>("this_entity");
    /** Where the loot is rolled. */
    public static final LootParameter<Vector3d> field_237457_g_ = new LootParameter<>("origin");

    private LootParameters() {}
}
