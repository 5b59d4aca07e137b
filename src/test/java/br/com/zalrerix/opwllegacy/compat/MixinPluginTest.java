package br.com.zalrerix.opwllegacy.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Set;

import launcher.Launcher;

import org.junit.jupiter.api.Test;

/** Without mineminenomi, only the mixins on Minecraft itself apply. */
class MixinPluginTest {
    @Test
    void onlyTheAlwaysMixinsApply() throws Exception {
        Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-mixins")));
        assertEquals(Set.of("BoundaryTravelHookMixin"), MixinsApplied.to("net.minecraft.entity.player.ServerPlayerEntity"));
        assertEquals(Set.of("ChunkFutureAccessMixin"), MixinsApplied.to("net.minecraft.world.server.ServerChunkProvider"));
        assertEquals(Set.of("ChunkSerializerStorageMixin"), MixinsApplied.to("net.minecraft.world.chunk.storage.ChunkSerializer"));
        assertEquals(Set.of("NewWorldSettingsMixin"), MixinsApplied.to("net.minecraft.client.gui.screen.WorldOptionsScreen"));
        assertEquals(Set.of("RedLineWriteMixin"), MixinsApplied.to("net.minecraft.world.chunk.ChunkPrimer"));
        assertEquals(Set.of("RedLineWriteMixin"), MixinsApplied.to("net.minecraft.world.gen.WorldGenRegion"));
        assertEquals(Set.of(), MixinsApplied.to("net.minecraft.server.management.PlayerList"));
        assertEquals(Set.of(), MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase"));
    }
}
