// Stand-in for Minecraft 1.16.5's net.minecraft.entity.item.BoatEntity (called members only).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.World;

public class BoatEntity extends Entity {
    public enum Type { OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, DARK_OAK }

    private Type boatType = Type.OAK;

    public BoatEntity(EntityType<? extends BoatEntity> type, World world) {
        super(type, world);
    }

    public BoatEntity(World world, double x, double y, double z) {
        this(EntityType.BOAT, world);
        func_70107_b(x, y, z);
    }

    public void func_184458_a(Type type) { boatType = type; }

    /** Any damage breaks the boat. */
    @Override
    public boolean func_70097_a(net.minecraft.util.DamageSource source, float amount) {
        if (field_70128_L) return false;
        // In the game damage builds up until it passes 40 or a creative player hits the boat, and
        // the boat item then drops; this stub does neither.
        func_70106_y();
        return true;
    }

    @Override
    public boolean func_70067_L() { return !field_70128_L; }

    @Override
    protected void writeAdditional(CompoundNBT tag) { tag.func_74778_a("Type", boatType.name()); }

    @Override
    protected void readAdditional(CompoundNBT tag) {
        // The game saves lowercase type names and reads unknown ones as oak, while valueOf here
        // throws on them.
        if (tag.func_150297_b("Type", 8)) boatType = Type.valueOf(tag.func_74779_i("Type"));
    }
}
