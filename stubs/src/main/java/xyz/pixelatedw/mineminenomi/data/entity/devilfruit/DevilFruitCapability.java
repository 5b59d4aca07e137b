// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;

public class DevilFruitCapability {
    private static final Map<LivingEntity, IDevilFruit> FRUITS = new WeakHashMap<>();
    public static final Capability<IDevilFruit> INSTANCE = new Capability<>("mineminenomi:devil_fruit",
            new Capability.IStorage<IDevilFruit>() {
        public INBT writeNBT(Capability<IDevilFruit> capability, IDevilFruit instance, Direction side) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74778_a("devilFruit", instance.getDevilFruit().map(ResourceLocation::toString).orElse(""));
            tag.func_74757_a("hasYamiPower", instance.hasYamiPower());
            tag.func_74757_a("isAwakened", instance.hasAwakenedFruit());
            return tag;
        }

        public void readNBT(Capability<IDevilFruit> capability, IDevilFruit instance, Direction side, INBT nbt) {
            CompoundNBT tag = (CompoundNBT) nbt;
            String fruit = tag.func_74779_i("devilFruit");
            instance.setDevilFruit(fruit.isEmpty() ? null : new ResourceLocation(fruit));
            instance.setYamiPower(tag.func_74767_n("hasYamiPower"));
            instance.setAwakenedFruit(tag.func_74767_n("isAwakened"));
        }
    });

    public static synchronized IDevilFruit get(LivingEntity entity) {
        return FRUITS.computeIfAbsent(entity, ignored -> new DevilFruitBase());
    }
}
