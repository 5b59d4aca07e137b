/*
 * Copies the island pack's bundled overworld region files into a save's region folder, once, for
 * saves using the single-layer settings. install reads the WorldOptions from the server's chunk
 * generator and returns early if the marker file exists. Otherwise it checks each manifest row's
 * size and SHA-256 against the bundled bytes and writes each missing region. The marker JSON is
 * written only after the loop. Any exception inside the try surfaces as one IllegalStateException.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;

/**
 * Single-layer installer for saves with vertical version below 2: copies the bundled overworld
 * regions of the pack, unchanged, into the save's region folder once and leaves a marker. Other
 * layers are skipped. Chunks are not moved, so imported islands need the historical layout, whose
 * translation is zero. An existing region file is never overwritten.
 */
final class LegacyV1RegionInstaller {
    /**
     * Sits in the save root; install skips whenever this file exists, whatever it contains.
     */
    private static final String MARKER = "opwllegacy-islands-installed.json";
    private static final String MANIFEST = "data/opwllegacy/migration_reports_v2/island_pack_manifest.csv";

    private LegacyV1RegionInstaller() {}

    static void install(MinecraftServer server) {
        // The cast sits before the try, so a generator of another type ends in a
        // ClassCastException rather than the wrapped error below.
        WorldOptions options = ((OnePieceChunkGenerator) server.func_240793_aU_()
            .func_230418_z_().func_236225_f_()).worldOptions();
        Path root = server.func_240776_a_(FolderName.field_237253_i_).toAbsolutePath().normalize();
        Path marker = root.resolve(MARKER);
        try {
            IslandRegionInstaller.checked(root, marker);
            // A marker means the regions were installed before; nothing is copied again.
            if (Files.isRegularFile(marker)) return;
            byte[] manifest = IslandRegionInstaller.resourceBytes(MANIFEST);
            List<String> lines = new String(manifest, StandardCharsets.UTF_8).lines().collect(Collectors.toList());
            // An empty manifest or any other header aborts before any file is written.
            if (lines.isEmpty() || !"layer,file,size,sha256".equals(lines.get(0))) throw new IOException("Bad pack manifest header");
            JsonObject regions = new JsonObject();
            // With imported islands off, the loop runs over nothing, yet a marker with an empty
            // region map is still written. The marker check above then skips every later start.
            for (String line : options.importedIslands() ? lines.subList(1, lines.size()) : List.<String>of()) {
                String[] row = line.split(",", -1);
                // The -1 limit keeps trailing empty fields, so "overworld,r.0.0.mca,12," splits
                // into four parts and fails later, at the hash check. File names must look like
                // r.-1.2.mca.
                if (row.length != 4 || !row[1].matches("r\\.-?\\d+\\.-?\\d+\\.mca")) throw new IOException("Bad pack manifest row: " + line);
                // Rows of other layers are still validated above before they are skipped, so a
                // malformed row in any layer aborts the install.
                if (!"overworld".equals(row[0])) continue;
                if (options.layoutVersion() > 1)
                    throw new IOException("Single-layer saves take imported islands only in the historical layout");
                byte[] region = IslandRegionInstaller.resourceBytes("data/opwllegacy/extracted_islands/layers/overworld/region/" + row[1]);
                // A size field that is not a number throws NumberFormatException, which the catch
                // below wraps like any other failure.
                if (region.length != Long.parseLong(row[2]) || !IslandRegionInstaller.sha(region).equals(row[3]))
                    throw new IOException("Source pack verification failed: overworld/" + row[1]);
                Path target = root.resolve("region").resolve(row[1]);
                IslandRegionInstaller.checked(root, target);
                // A kept file is left out of the marker's region map, so the map and the logged
                // count cover only files copied in this run.
                if (Files.exists(target)) {
                    OnePieceWorldLikeLegacy.LOGGER.warn("Keeping existing world region {}", target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                // CREATE_NEW fails, rather than replacing the file, if one appeared after the
                // exists check.
                Files.write(target, region, StandardOpenOption.CREATE_NEW);
                regions.addProperty("region/" + row[1], row[3]);
            }
            JsonObject installed = new JsonObject();
            installed.addProperty("format", 1);
            installed.addProperty("optionsFingerprint", options.installationFingerprint());
            installed.addProperty("sourceManifestSha256", IslandRegionInstaller.sha(manifest));
            installed.add("regions", regions);
            // Written last, so an interrupted copy is completed on the next start.
            Files.write(marker, new GsonBuilder().setPrettyPrinting().create().toJson(installed)
                .getBytes(StandardCharsets.UTF_8));
            OnePieceWorldLikeLegacy.LOGGER.info("Installed single-layer island pack: {} regions", regions.size());
        } catch (Exception e) {
            throw new IllegalStateException("OPWL Legacy island installation failed; "
                + "no existing save may be overwritten", e);
        }
    }
}
