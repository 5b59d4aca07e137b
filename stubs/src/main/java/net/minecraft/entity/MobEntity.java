// Stand-in for Minecraft 1.16.5's net.minecraft.entity.MobEntity (called members only).
package net.minecraft.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;

import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.IServerWorld;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSetAttackTargetEvent;

public class MobEntity extends LivingEntity {
    private final Map<EquipmentSlotType, Float> dropChances = new HashMap<>();
    private boolean persistenceRequired;

    public MobEntity(EntityType<? extends MobEntity> type, World world) {
        super(type, world);
    }

    /** First spawn set-up; the stand-in has nothing to roll. */
    public ILivingEntityData func_213386_a(IServerWorld world, DifficultyInstance difficulty, SpawnReason reason,
            ILivingEntityData data, CompoundNBT tag) {
        return data;
    }

    public void func_184642_a(EquipmentSlotType slot, float chance) { dropChances.put(slot, chance); }

    /** Equipment drops by its drop chance. */
    @Override
    protected void collectDrops(DamageSource source, List<ItemEntity> drops) {
        for (EquipmentSlotType slot : EquipmentSlotType.values()) {
            ItemStack stack = getItemBySlot(slot);
            // Unlike the game, this ignores whether the mob was recently hit, looting and the
            // vanishing curse. It also empties every slot, even when the item does not drop.
            if (!stack.func_190926_b() && func_70681_au().nextFloat() < dropChances.getOrDefault(slot, 0.085F)) {
                drops.add(new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_(), func_226281_cx_(), stack));
            }
            func_184201_a(slot, ItemStack.field_190927_a);
        }
    }

    public void func_70624_b(LivingEntity target) {
        // The target is only posted as an event and not kept, whereas the game stores it on the
        // mob.
        MinecraftForge.EVENT_BUS.post(new LivingSetAttackTargetEvent(this, target));
    }

    public void func_110163_bv() { persistenceRequired = true; }
    public boolean func_104002_bU() { return persistenceRequired; }

    @Override
    protected void writeAdditional(CompoundNBT tag) {
        super.writeAdditional(tag);
        tag.func_74757_a("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditional(CompoundNBT tag) {
        super.readAdditional(tag);
        persistenceRequired = tag.func_74767_n("PersistenceRequired");
    }
}
