// Stand-in for Minecraft 1.16.5's net.minecraft.entity.monster.ZombieEntity (called members only).
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.world.World;

public class ZombieEntity extends MobEntity implements IMob {
    private boolean breakDoors;

    public ZombieEntity(EntityType<? extends ZombieEntity> type, World world) {
        super(type, world);
    }

    /**
     * Only a flag here, while the game also adds or removes the door-breaking goal.
     */
    public void func_146070_a(boolean enabled) { breakDoors = enabled; }
}
