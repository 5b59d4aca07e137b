// Stand-in for Minecraft 1.16.5's net.minecraft.util.EntityPredicates (called members only).
package net.minecraft.util;

import java.util.function.Predicate;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;

public final class EntityPredicates {
    /** Entities that are not spectating players. */
    public static final Predicate<Entity> field_180132_d = e -> !(e instanceof PlayerEntity) || !((PlayerEntity) e).func_175149_v();

    private EntityPredicates() {}
}
