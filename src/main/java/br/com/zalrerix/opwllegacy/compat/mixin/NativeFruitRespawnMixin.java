/*
 * Cancels DevilFruitHelper.canDevilFruitRespawn at its head and returns false while a server is
 * running and WorldOptions.active().mmnmRules() holds. Otherwise the native method decides.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.WorldOptions;

import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Disable native devil fruit respawn while MMNM rules are active.
 */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.api.helpers.DevilFruitHelper",
        remap = false)
public abstract class NativeFruitRespawnMixin {

    @Inject(method = "canDevilFruitRespawn", at = @At("HEAD"), remap = false,
            cancellable = true, require = 1)
    private static void opwllegacy$fruitLives(CallbackInfoReturnable<Boolean> callback) {
        // The server check comes first, so WorldOptions.active() is not consulted without a
        // running server.
        if (ServerLifecycleHooks.getCurrentServer() != null
                && WorldOptions.active().mmnmRules()) {
            callback.setReturnValue(false);
        }
    }
}
