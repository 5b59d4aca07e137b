// Stand-in for Minecraft 1.16.5's net.minecraft.entity.monster.AbstractRaiderEntity (called members only).
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.world.World;

/**
 * Unlike Minecraft, no patroller or monster superclass sits between.
 */
public abstract class AbstractRaiderEntity extends MobEntity implements IMob {
    private boolean canJoinRaid = true;

    protected AbstractRaiderEntity(EntityType<? extends AbstractRaiderEntity> type, World world) {
        super(type, world);
    }

    public void func_213644_t(boolean canJoin) { canJoinRaid = canJoin; }
}
