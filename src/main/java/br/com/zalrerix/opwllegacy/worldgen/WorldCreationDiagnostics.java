/*
 * Logs one info line with the new world's options and the JVM and OS context, then a second line
 * about the file store holding the server folder. Failures in the storage lookup are logged
 * instead of thrown, so those three exception types never abort world creation.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;

public final class WorldCreationDiagnostics {
    private WorldCreationDiagnostics() {}

    public static void log(MinecraftServer server, WorldOptions options) {
        Runtime runtime = Runtime.getRuntime();
        // Map dimensions are logged as twice the radius and twice the half height, so a radius of
        // 5000 shows as 10000. Used heap is the committed total minus the free part. Integer
        // division by 1048576 truncates to whole MiB, so 1572864 bytes shows as 1.
        OnePieceWorldLikeLegacy.LOGGER.info(
                "OPWL creation context: layout={}, vertical={}, map={}x{}, imports={}, Java={}, OS={} {}, heap used/max={} / {} MiB",
                options.layoutVersion(),
                options.verticalVersion(),
                options.worldRadius() * 2,
                options.worldHalfHeight() * 2,
                options.importedIslands(),
                System.getProperty("java.version"),
                System.getProperty("os.name"),
                System.getProperty("os.arch"),
                (runtime.totalMemory() - runtime.freeMemory()) / 1048576L,
                runtime.maxMemory() / 1048576L);
        try {
            // The path is made absolute and normalized before the file store is looked up.
            Path root = server.func_240776_a_(FolderName.field_237253_i_).toAbsolutePath().normalize();
            FileStore storage = Files.getFileStore(root);
            OnePieceWorldLikeLegacy.LOGGER.info(
                    "OPWL creation storage: filesystem={}, usable={} MiB",
                    storage.type(), storage.getUsableSpace() / 1048576L);
        } catch (IOException | SecurityException | UnsupportedOperationException unavailable) {
            // toString keeps the exception class name next to its message.
            OnePieceWorldLikeLegacy.LOGGER.info("OPWL creation storage information unavailable: {}", unavailable.toString());
        }
    }
}
