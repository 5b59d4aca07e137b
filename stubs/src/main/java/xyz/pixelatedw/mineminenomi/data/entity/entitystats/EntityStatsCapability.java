// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.util.Direction;
import net.minecraftforge.common.capabilities.Capability;

/**
 * Keeps one stats object per living entity in a weak map, made on first get, and copies doriki,
 * belly and faction to and from NBT.
 */
public class EntityStatsCapability {
    private static final Map<LivingEntity, IEntityStats> STATS = new WeakHashMap<>();
    // The storage is this file's first anonymous class, EntityStatsCapability$1.
    public static final Capability<IEntityStats> INSTANCE = new Capability<>("mineminenomi:entity_stats",
            new Capability.IStorage<IEntityStats>() {
        public INBT writeNBT(Capability<IEntityStats> capability, IEntityStats instance, Direction side) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74780_a("doriki", instance.getDoriki());
            tag.func_74772_a("belly", instance.getBelly());
            tag.func_74778_a("faction", instance.getFaction().func_110623_a());
            return tag;
        }

        public void readNBT(Capability<IEntityStats> capability, IEntityStats instance, Direction side, INBT nbt) {
            CompoundNBT tag = (CompoundNBT) nbt;
            instance.setDoriki(tag.func_74769_h("doriki"));
            instance.setBelly(tag.func_74763_f("belly"));
            if (tag.func_74764_b("faction")) instance.setFaction(tag.func_74779_i("faction"));
        }
    });

    public static synchronized IEntityStats get(LivingEntity entity) {
        return STATS.computeIfAbsent(entity, EntityStatsBase::new);
    }
}
