/*
 * Redirects the Forge travel-to-dimension check inside ServerPlayerEntity.teleportTo so that a
 * move already approved by AsyncWorldTravel.approvedTravel goes ahead without asking Forge.
 * require = 1 makes Mixin fail to apply if that call is not found in teleportTo.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.worldgen.AsyncWorldTravel;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Let travel already approved by AsyncWorldTravel skip Forge's
 * travel-to-dimension check.
 *
 * <p>Any other travel is still decided by Forge's hook.
 */
@Mixin(ServerPlayerEntity.class)
public abstract class BoundaryTravelHookMixin {

    @Redirect(method = "teleportTo(Lnet/minecraft/world/server/ServerWorld;DDDFF)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/common/ForgeHooks;"
                            + "onTravelToDimension(Lnet/minecraft/entity/Entity;"
                            + "Lnet/minecraft/util/RegistryKey;)Z",
                    remap = false),
            require = 1)
    private boolean opwllegacy$honorPreflight(Entity entity, RegistryKey<World> target) {
        // Order matters: when approvedTravel returns true, the || short-circuits and
        // ForgeHooks.onTravelToDimension is not called, so its event does not fire for that
        // teleport. Otherwise Forge's result alone decides.
        return AsyncWorldTravel.approvedTravel(entity, target)
                || ForgeHooks.onTravelToDimension(entity, target);
    }
}
