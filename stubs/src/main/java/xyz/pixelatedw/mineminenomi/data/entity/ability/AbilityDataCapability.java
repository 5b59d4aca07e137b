// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.LivingEntity;

public class AbilityDataCapability {
    private static final Map<LivingEntity, IAbilityData> DATA = new WeakHashMap<>();

    public static synchronized IAbilityData get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, ignored -> new AbilityDataBase());
    }
}
