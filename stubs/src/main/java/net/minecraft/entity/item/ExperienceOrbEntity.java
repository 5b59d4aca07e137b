// Stand-in for Minecraft 1.16.5's net.minecraft.entity.item.ExperienceOrbEntity (called members only).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.World;

public class ExperienceOrbEntity extends Entity {
    private int value;

    public ExperienceOrbEntity(EntityType<? extends ExperienceOrbEntity> type, World world) {
        super(type, world);
    }

    public ExperienceOrbEntity(World world, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, world);
        func_70107_b(x, y, z);
        this.value = value;
    }

    /**
     * This stub saves Value as an int, while the game writes it as a short along with Health and
     * Age.
     */
    @Override
    protected void writeAdditional(CompoundNBT tag) { tag.func_74768_a("Value", value); }

    @Override
    protected void readAdditional(CompoundNBT tag) { value = tag.func_74762_e("Value"); }
}
