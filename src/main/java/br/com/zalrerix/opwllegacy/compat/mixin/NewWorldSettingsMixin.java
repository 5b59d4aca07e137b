/*
 * Runs each new world's generator settings, as built by the world-options screen, through
 * LegacyCreationSettings.forNewWorld before they are used.
 */
package br.com.zalrerix.opwllegacy.compat.mixin;

import br.com.zalrerix.opwllegacy.worldgen.LegacyCreationSettings;

import net.minecraft.client.gui.screen.WorldOptionsScreen;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldOptionsScreen.class)
public abstract class NewWorldSettingsMixin {
    @Inject(method = "makeSettings", at = @At("RETURN"), cancellable = true)
    private void opwllegacy$newWorldSettings(boolean bonusChest,
                                             CallbackInfoReturnable<DimensionGeneratorSettings> callback) {
        DimensionGeneratorSettings current = callback.getReturnValue();
        DimensionGeneratorSettings normalized = LegacyCreationSettings.forNewWorld(current);
        // This is an identity check, so the result is replaced only when forNewWorld returns a
        // different object.
        if (normalized != current) callback.setReturnValue(normalized);
    }
}
