/*
 * Cancels selected CommonConfig getters at their head and returns fixed values whenever
 * opwllegacy$enabled holds; otherwise the config's own code runs. @Pseudo lets the mixin load when
 * the target class is absent, while require = 1 on each handler makes application fail if a getter
 * is missing from a present class. Every handler shares the same gate, so all the values switch on
 * and off together.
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
 * Replace selected native config reads with fixed values.
 *
 * <p>Only the targeted getters are overridden, and only while a server is
 * running with the MMNM rules enabled in WorldOptions.
 */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.config.CommonConfig", remap = false)
public abstract class NativeCommonConfigMixin {

    /**
     * The server is checked first so that WorldOptions.active() is only called while a server
     * exists. With no current server, every getter falls through to its native value.
     */
    private static boolean opwllegacy$enabled() {
        return ServerLifecycleHooks.getCurrentServer() != null && WorldOptions.active().mmnmRules();
    }

    @Inject(method = "getDorikiLimit", at = @At("HEAD"), cancellable = true,
            remap = false, require = 1)
    private void opwllegacy$baseDorikiLimit(CallbackInfoReturnable<Integer> callback) {
        if (opwllegacy$enabled()) {
            // Fixed Doriki cap of 100,000. NativeEntityStatsMixin replaces this getter's calls in
            // alterDoriki and setDoriki with a per-player limit, so this value only reaches other
            // callers.
            callback.setReturnValue(100_000);
        }
    }

    @Inject(method = "getHakiExpLimit", at = @At("HEAD"), cancellable = true,
            remap = false, require = 1)
    private void opwllegacy$hakiLimit(CallbackInfoReturnable<Integer> callback) {
        if (opwllegacy$enabled()) {
            callback.setReturnValue(500);
        }
    }

    /**
     * One handler serves both one-fruit-per-world checks and forces each one to report true.
     */
    @Inject(method = {"hasOneFruitPerWorldSimpleLogic",
            "hasOneFruitPerWorldExtendedLogic"}, at = @At("HEAD"),
            cancellable = true, remap = false, require = 1)
    private void opwllegacy$uniqueFruits(CallbackInfoReturnable<Boolean> callback) {
        if (opwllegacy$enabled()) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "getInventoryLimitForFruits", at = @At("HEAD"),
            cancellable = true, remap = false, require = 1)
    private void opwllegacy$inventoryFruitLimit(CallbackInfoReturnable<Integer> callback) {
        if (opwllegacy$enabled()) {
            callback.setReturnValue(1);
        }
    }

    @Inject(method = "getDaysForInactivity", at = @At("HEAD"),
            cancellable = true, remap = false, require = 1)
    private void opwllegacy$fruitInactivity(CallbackInfoReturnable<Integer> callback) {
        if (opwllegacy$enabled()) {
            callback.setReturnValue(7);
        }
    }
}
