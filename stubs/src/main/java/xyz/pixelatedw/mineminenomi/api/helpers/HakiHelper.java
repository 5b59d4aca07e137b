// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.helpers.HakiHelper (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.enums.HakiType;
import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;

public class HakiHelper {
    // Declared from the lowest rank up; each rank needs a fifth more of the Haki limit.
    public enum HakiRank { NONE, BEGINNER, ADEPT, EXPERT, MASTER }

    public static HakiRank getHakiRank(HakiType type, LivingEntity entity) {
        float exp = EntityStatsCapability.get(entity).getHakiExp(type == HakiType.KENBUNSHOKU);
        int rank = (int) Math.floor(exp / 20.0F);
        return HakiRank.values()[Math.max(0, Math.min(rank, HakiRank.values().length - 1))];
    }
}
