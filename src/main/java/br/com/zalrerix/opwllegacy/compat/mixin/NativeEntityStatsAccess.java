/*
 * Mixin accessors on EntityStatsBase that expose its owner field and a setter writing the doriki
 * field.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import net.minecraft.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the native stats owner and the raw Doriki field. */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase",
        remap = false)
public interface NativeEntityStatsAccess {
    @Accessor(value = "owner", remap = false)
    LivingEntity opwllegacy$statsOwner();

    /**
     * An accessor setter assigns the field directly, bypassing setDoriki and its limit.
     */
    @Accessor(value = "doriki", remap = false)
    void opwllegacy$restoreSerializedDoriki(double doriki);
}
