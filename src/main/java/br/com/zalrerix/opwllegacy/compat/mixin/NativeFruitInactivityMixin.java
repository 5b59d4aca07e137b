package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keep Mine Mine no Mi inactivity from influencing OPWLLegacy worlds.
 *
 * <p>Only the inactivity days read during join handling are replaced; the
 * rest of the native join logic runs unchanged.
 */
@Pseudo
@Mixin(targets = "xyz.pixelatedw.mineminenomi.events.devilfruits.OneFruitPerWorldEvents",
        remap = false)
public abstract class NativeFruitInactivityMixin {

    /**
     * Both reads of this getter in onEntityJoinWorld return zero on a OnePiece
     * world with MMNM rules; otherwise the native value is read reflectively.
     */
    @Redirect(method = "onEntityJoinWorld",
            at = @At(value = "INVOKE",
                    target = "Lxyz/pixelatedw/mineminenomi/config/CommonConfig;"
                            + "getDaysForInactivity()I"),
            remap = false, require = 2, expect = 2)
    private static int opwllegacy$offlineLedgerOwnsExpiry(@Coerce Object config) {
        // Zero is returned only when a server is running, its generator is a OnePiece one and MMNM
        // rules are on.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null
                && server.func_240793_aU_().func_230418_z_().func_236225_f_()
                        instanceof OnePieceChunkGenerator
                && WorldOptions.active().mmnmRules()) {
            return 0;
        }
        try {
            // The redirect removed the original call, so the getter must be invoked by hand on the
            // received instance.
            return ((Number) config.getClass().getMethod("getDaysForInactivity")
                    .invoke(config)).intValue();
        } catch (ReflectiveOperationException failure) {
            // A renamed or removed getter fails loudly instead of quietly giving a default.
            throw new IllegalStateException(
                    "Audited native inactivity getter changed", failure);
        }
    }
}
