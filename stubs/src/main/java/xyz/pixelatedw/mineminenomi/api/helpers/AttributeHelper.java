// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.helpers.AttributeHelper (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;

public class AttributeHelper {
    public static void updateHPAttribute(PlayerEntity player) {}
    public static void updateToughnessAttribute(LivingEntity entity) {}
}
