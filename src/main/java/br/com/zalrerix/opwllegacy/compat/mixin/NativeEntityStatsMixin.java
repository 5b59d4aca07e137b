/*
 * Replaces the CommonConfig.getDorikiLimit call inside alterDoriki and setDoriki with a limit
 * chosen from the shadowed owner field. The redirect ignores the config object it receives, so the
 * native getter does not run at those call sites. @Coerce lets that parameter be typed as Object,
 * since the config type is named only by string.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;

import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Use the per-player Doriki limit in place of the native config limit.
 */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase",
        remap = false)
public abstract class NativeEntityStatsMixin {

    @Shadow(remap = false)
    private LivingEntity owner;

    @Redirect(method = {"alterDoriki", "setDoriki"},
            at = @At(value = "INVOKE",
                    target = "Lxyz/pixelatedw/mineminenomi/config/CommonConfig;"
                            + "getDorikiLimit()I",
                    remap = false),
            remap = false, require = 1)
    private int opwllegacy$personalLimit(@Coerce Object config) {
        // Server players get MineMineNoMiCompat.effectiveDorikiLimit for that player. Any other
        // owner, including a null owner, falls back to baseDorikiLimit.
        return owner instanceof ServerPlayerEntity
                ? MineMineNoMiCompat.effectiveDorikiLimit((ServerPlayerEntity) owner)
                : MineMineNoMiCompat.baseDorikiLimit();
    }
}
