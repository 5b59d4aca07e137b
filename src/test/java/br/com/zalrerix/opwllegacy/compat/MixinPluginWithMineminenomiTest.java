package br.com.zalrerix.opwllegacy.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Set;

import launcher.Launcher;

import org.junit.jupiter.api.Test;

/** With mineminenomi 0.10.12 loaded, its mixins apply as well. */
class MixinPluginWithMineminenomiTest {
    @Test
    void nativeMixinsApply() throws Exception {
        Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-mixins")).loadingMineminenomi());
        assertEquals(Set.of("BoundaryTravelHookMixin"), MixinsApplied.to("net.minecraft.entity.player.ServerPlayerEntity"));
        assertEquals(Set.of("NativePlayerListSaveInvoker"), MixinsApplied.to("net.minecraft.server.management.PlayerList"));
        assertEquals(Set.of("NativeCommonConfigMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.config.CommonConfig"));
        assertEquals(Set.of("NativeCrewIdentityMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.api.crew.Crew"));
        assertEquals(Set.of("NativeEntityStatsAccess", "NativeEntityStatsMixin"),
                MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase"));
        assertEquals(Set.of("NativeFruitInactivityMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.events.devilfruits.OneFruitPerWorldEvents"));
        assertEquals(Set.of("NativeFruitRespawnMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.api.helpers.DevilFruitHelper"));
        assertEquals(Set.of("NativeStatsStorageMixin"), MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability$1"));
    }
}
