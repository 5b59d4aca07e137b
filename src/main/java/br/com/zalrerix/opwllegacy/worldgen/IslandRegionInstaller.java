/*
 * Installs the bundled layered island region files into a world save when the generator's vertical
 * version is 2 or higher, and hands older versions to the v1 installer. There are three paths. If
 * the marker exists, it only rechecks the saved identity and the presence of every expected chunk
 * slot. If a plan is left in the stage folder, it validates and finishes that interrupted publish.
 * Otherwise it requires empty target folders, rewrites each packed chunk into staged Anvil files
 * at its translated position, records SHA-256 hashes in a plan, and moves the staged layer folders
 * into place. Index supplies the expected region and slot set that every path checks against.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.util.Constants;

/**
 * Installs the bundled layered island regions into the world save, relocating
 * each chunk to its projected position. A marker identifies an existing
 * installation; otherwise every target region must be absent.
 */
public final class IslandRegionInstaller {
    /**
     * Pretty-printed Gson instance; only writeJson uses it, for the plan and marker files.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resource folder holding the pack manifest and chunk manifest CSVs that Index reads and
     * hashes.
     */
    private static final String RESOURCE = "data/opwllegacy/migration_reports_v2/";
    /**
     * Marker file in the world root. Its presence selects the verify-only path, and its content is
     * the plan of the install that completed.
     */
    private static final String MARKER = "opwllegacy-layered-islands-installed.json";
    /**
     * Layer names in processing order. relative maps "overworld" to the save's own region folder
     * and each other layer to a dimension folder.
     */
    private static final String[] LAYERS = {"minus2", "minus1", "overworld", "plus1"};

    private IslandRegionInstaller() {}

    /**
     * Entry point run with the live server. Every failure inside the try block is rethrown as an
     * IllegalStateException, so a caller never sees a partly installed world as a success.
     */
    public static void install(MinecraftServer server) {
        // The cast requires the server's generator to be a OnePieceChunkGenerator. This lookup
        // runs before the try block, so its failures are not wrapped.
        WorldOptions options = ((OnePieceChunkGenerator) server.func_240793_aU_()
            .func_230418_z_().func_236225_f_()).worldOptions();
        // Below vertical version 2 the older installer does all the work and nothing below runs.
        if (options.verticalVersion() < 2) {
            LegacyV1RegionInstaller.install(server);
            return;
        }
        // The root is absolute and normalized so that checked can compare other normalized paths
        // against it with startsWith.
        Path root = server.func_240776_a_(FolderName.field_237253_i_).toAbsolutePath().normalize();
        Path marker = root.resolve(MARKER);
        Path stage = root.resolve(".opwllegacy-layer-stage");
        try {
            // Both paths must lie inside the world folder and must not pass through links before
            // anything reads them.
            checked(root, marker); checked(root, stage);
            // Index loads and hashes the manifests. All three paths below compare against its
            // expected slots and hashes.
            Index index = new Index(options);
            if (Files.isRegularFile(marker)) {
                JsonObject old = readJson(marker);
                validateIdentity(old, options, index);
                index.validatePresence(root);
                // A stage folder can survive a crash after the marker was written; it is removed
                // here once the installed slots have verified.
                if (Files.exists(stage)) deleteStage(root, stage);
                OnePieceWorldLikeLegacy.LOGGER.info(
                    "Verified layered island installation without reimport: {} chunks", index.total);
                return;
            }
            Path pending = stage.resolve("install-plan.json");
            // A plan on disk is only written after validatePrepared accepted the staged files, so
            // finding one means staging had finished. publish skips layers that were already
            // moved, after checking their hashes.
            if (Files.isRegularFile(pending)) {
                JsonObject recovered = readJson(pending);
                validateIdentity(recovered, options, index);
                validatePrepared(root, stage, recovered, index);
                publish(root, stage, recovered);
                index.validatePresence(root);
                // The marker is written only after every expected slot is confirmed in the
                // published files, so a marker never precedes a complete install.
                writeJson(root, marker, recovered);
                deleteStage(root, stage);
                OnePieceWorldLikeLegacy.LOGGER.warn(
                    "Recovered complete interrupted layered island installation");
                return;
            }

            // A fresh install refuses to start if any layer's region folder contains even one
            // entry. Absent or empty folders are accepted.
            for (String layer : LAYERS) {
                Path region = region(root, layer);
                checked(root, region);
                if (Files.isDirectory(region)) {
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(region)) {
                        if (files.iterator().hasNext()) throw new IOException(
                            "Refusing to overwrite existing world data: " + region);
                    }
                }
            }
            // A leftover stage without a plan comes from a crash during preparation; it is
            // discarded and staging restarts from scratch.
            deleteStage(root, stage);
            Files.createDirectories(stage);
            // The third constructor argument enables access order: each get or put moves that key
            // to the end, so the first key is the least recently used writer. At most 128 files
            // are open at once.
            LinkedHashMap<String, Writer> writers = new LinkedHashMap<>(128, 0.75F, true);
            // Records every target region ever opened, in first-use order. Evicted writers stay
            // listed, so each region gets one hash entry in the plan.
            Set<String> touched = new LinkedHashSet<>();
            int sourceRegions = 0, sourceChunks = 0;
            long started = System.nanoTime();
            // With imported islands off, no chunk is written, Index.expected is empty, and the
            // plan ends up with no regions.
            if (options.importedIslands()) {
                OnePieceWorldLikeLegacy.LOGGER.info(
                    "Preparing lossless layered islands: {} source regions, {} chunks",
                    index.pack.size(), index.total);
            }
            try {
                if (options.importedIslands()) {
                    for (PackEntry entry : index.pack) {
                        // Each source region is read whole into memory; resourceBytes caps it at
                        // 256 MiB.
                        byte[] pack = resourceBytes("data/opwllegacy/extracted_islands/layers/"
                            + entry.layer + "/region/" + entry.file);
                        // Size and SHA-256 must both match the manifest row before any chunk of
                        // this file is decoded.
                        if (pack.length != entry.bytes || !sha(pack).equals(entry.hash)) {
                            throw new IOException("Source pack verification failed: "
                                + entry.layer + "/" + entry.file);
                        }
                        int[] source = parseRegion(entry.file);
                        // An Anvil header holds 1024 four-byte location entries, one per chunk
                        // slot; a zero entry marks an empty slot.
                        for (int slot = 0; slot < 1024; slot++) {
                            int location = integer(pack, slot * 4);
                            if (location == 0) continue;
                            // Slot index is z * 32 + x within the region. For example, region
                            // r.-1.2.mca slot 33 gives source chunk x = -32 + 1 = -31 and z = 64 +
                            // 1 = 65.
                            int sourceX = source[0] * 32 + slot % 32;
                            int sourceZ = source[1] * 32 + slot / 32;
                            // Each non-empty source slot must appear in the chunk manifest, which
                            // gives its group and therefore its translation.
                            String group = index.groups.get(entry.layer).get(chunkKey(sourceX, sourceZ));
                            if (group == null) throw new IOException("Chunk absent from source manifest: "
                                + entry.file + "/" + slot);
                            WorldMapLayout.ChunkOffset translation = WorldMapLayout.translationForGroup(group, options);
                            int targetX = sourceX + translation.dxChunks();
                            int targetZ = sourceZ + translation.dzChunks();
                            // floorDiv keeps negative chunks in the right region: chunk -1 lands
                            // in region -1, whereas plain division would give 0.
                            String targetName = "r." + Math.floorDiv(targetX, 32) + "."
                                + Math.floorDiv(targetZ, 32) + ".mca";
                            String targetKey = entry.layer + "/" + targetName;
                            Writer writer = writers.get(targetKey);
                            if (writer == null) {
                                // The evicted writer is closed, which syncs it to disk. If its
                                // region is needed again, a new Writer reopens the file and
                                // rebuilds its used slots from the header.
                                if (writers.size() >= 128) {
                                    String oldest = writers.keySet().iterator().next();
                                    writers.remove(oldest).close();
                                }
                                writer = new Writer(stage.resolve(entry.layer).resolve("region")
                                    .resolve(targetName));
                                writers.put(targetKey, writer);
                                touched.add(targetKey);
                            }
                            // Target slot uses floorMod, so targetX = -1 and targetZ = 33 give 1 *
                            // 32 + 31 = 63.
                            writer.put(Math.floorMod(targetZ, 32) * 32 + Math.floorMod(targetX, 32),
                                relocate(pack, location, sourceX, sourceZ, targetX, targetZ));
                            sourceChunks++;
                        }
                        sourceRegions++;
                        // Progress is logged every 32 source regions and once more at the last
                        // one.
                        if (sourceRegions % 32 == 0 || sourceRegions == index.pack.size()) {
                            OnePieceWorldLikeLegacy.LOGGER.info(
                                "Layered island preparation: {}/{} source regions, {}/{} chunks, {} seconds",
                                sourceRegions, index.pack.size(),
                                sourceChunks, index.total,
                                (System.nanoTime() - started) / 1_000_000_000L);
                        }
                    }
                }
            } finally {
                // Runs on success and on failure, so every writer still cached is synced and
                // closed before the plan hashes the files or the error propagates.
                for (Writer writer : writers.values()) writer.close();
            }

            // The plan stores the identity fields that validateIdentity compares on later starts,
            // plus one hash per region keyed by its published relative path.
            JsonObject plan = new JsonObject();
            plan.addProperty("format", 2);
            plan.addProperty("optionsFingerprint", options.installationFingerprint());
            plan.addProperty("sourceManifestSha256", index.manifestHash);
            plan.addProperty("chunks", index.total);
            plan.addProperty("chunkManifestSha256", index.chunkManifestHash);
            plan.addProperty("projectionSha256", index.projectionHash);
            JsonObject regions = new JsonObject();
            // A touched key such as "minus1/r.0.0.mca" becomes the plan key
            // "dimensions/opwllegacy/deep_upper/region/r.0.0.mca". Its hash is taken from the
            // staged file.
            for (String key : touched) regions.addProperty(relative(key),
                sha(stage.resolve(key.substring(0, key.indexOf('/'))).resolve("region")
                    .resolve(key.substring(key.indexOf('/') + 1))));
            plan.add("regions", regions);
            // Validation comes before the plan is written, so an on-disk plan always describes
            // staged data that already passed these checks.
            validatePrepared(root, stage, plan, index);
            // Order matters. The plan is written first so a crash during publish is recoverable.
            // Presence is then checked, the marker written, and the stage deleted last.
            writeJson(root, pending, plan);
            publish(root, stage, plan);
            index.validatePresence(root);
            // The marker holds the same content as the plan, so the verify path checks identity
            // against the exact install that completed.
            writeJson(root, marker, plan);
            deleteStage(root, stage);
            OnePieceWorldLikeLegacy.LOGGER.info(
                "Installed lossless layered island pack: {} chunks, {} regions, options {}",
                index.total, regions.size(), options.installationFingerprint());
        } catch (Exception e) {
            throw new IllegalStateException("OPWL Legacy layered island installation failed; "
                + "no existing save may be overwritten", e);
        }
    }

    /**
     * Compares a saved plan or marker with the current options and manifests. The first test
     * catches a different generator or pack; the second catches a changed chunk manifest or
     * projection file. A missing field fails with a Gson or null exception, which install wraps.
     */
    private static void validateIdentity(JsonObject old, WorldOptions options, Index index)
        throws IOException {
        if (old.get("format").getAsInt() != 2
            || !old.get("optionsFingerprint").getAsString().equals(options.installationFingerprint())
            || !old.get("sourceManifestSha256").getAsString().equals(index.manifestHash)
            || old.get("chunks").getAsLong() != index.total) {
            throw new IOException("Saved layered world identity differs from the selected generator/pack");
        }
        if (!old.get("chunkManifestSha256").getAsString().equals(index.chunkManifestHash)
            || !old.get("projectionSha256").getAsString().equals(index.projectionHash)) {
            throw new IOException("Saved layered world chunk mapping differs from its installed projection");
        }
    }

    /**
     * Moves each staged layer's region folder onto the world's folder with a rename. Layers with
     * no planned region are skipped. A non-empty target is taken to be a move already done by an
     * interrupted run and is only hash-checked.
     */
    private static void publish(Path root, Path stage, JsonObject plan) throws Exception {
        JsonObject regions = plan.getAsJsonObject("regions");
        // Rechecks the stage layout and that each layer's staged or published files match the plan
        // before anything is moved.
        validatePublicationDirectories(root, stage, regions);
        for (String layer : LAYERS) {
            Path target = region(root, layer);
            Path source = stage.resolve(layer).resolve("region");
            checked(root, target); checked(root, source);
            boolean needed = false;
            // A layer is needed when any plan key starts with that layer's published region
            // prefix.
            for (Map.Entry<String, JsonElement> e : regions.entrySet())
                if (e.getKey().startsWith(relative(layer + "/"))) needed = true;
            if (!needed) continue;
            if (Files.isDirectory(target)) {
                boolean empty;
                try (DirectoryStream<Path> files = Files.newDirectoryStream(target)) {
                    empty = !files.iterator().hasNext();
                }
                // An empty target folder is removed so the move can put the staged folder in its
                // place.
                if (empty) Files.delete(target);
                else { validateHashes(root, regions, layer); continue; }
            }
            // Creates parent folders such as dimensions/opwllegacy/sky so the rename has somewhere
            // to land.
            Files.createDirectories(target.getParent());
            try {
                // An atomic rename is tried first; if the file system cannot do it, a plain move
                // is used instead.
                Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(source, target);
            }
            // After the move, every planned file of this layer must exist at its published path
            // with the planned hash.
            validateHashes(root, regions, layer);
        }
    }

    /**
     * The plan's region keys must equal Index.expected's keys exactly. Each expected region is
     * then read from the stage if it is still there, otherwise from the published folder, and
     * every expected slot is checked.
     */
    private static void validatePrepared(Path root, Path stage, JsonObject plan, Index index) throws Exception {
        JsonObject regions = plan.getAsJsonObject("regions");
        Set<String> planned = new HashSet<>();
        for (Map.Entry<String, JsonElement> entry : regions.entrySet())
            planned.add(entry.getKey());
        if (!planned.equals(index.expected.keySet()))
            throw new IOException("Prepared region set does not cover exactly the expected imported chunks");
        validatePublicationDirectories(root, stage, regions);
        for (Map.Entry<String, BitSet> e : index.expected.entrySet()) {
            Path staged = stagedPath(stage, e.getKey());
            Path published = root.resolve(e.getKey()).normalize();
            checked(root, staged); checked(root, published);
            // During recovery some layers may already have been moved, so the staged copy may be
            // gone while the published one holds the data.
            Path file = Files.isRegularFile(staged) ? staged : published;
            if (!Files.isRegularFile(file)) throw new IOException("Missing prepared/recovered region: " + file);
            validateSlots(file, e.getValue());
        }
    }

    /**
     * The stage may hold only install-plan.json and layer folders, each containing nothing but a
     * region folder. Then, for each layer, the files named in the plan must match, by name set and
     * hash, the staged folder, the published folder, or both.
     */
    private static void validatePublicationDirectories(Path root, Path stage, JsonObject regions)
        throws Exception {
        checked(root, stage);
        if (Files.exists(stage, LinkOption.NOFOLLOW_LINKS)) {
            if (!Files.isDirectory(stage, LinkOption.NOFOLLOW_LINKS))
                throw new IOException("Invalid installer stage directory: " + stage);
            try (DirectoryStream<Path> entries = Files.newDirectoryStream(stage)) {
                for (Path entry : entries) {
                    checked(root, entry);
                    String name = entry.getFileName().toString();
                    if ("install-plan.json".equals(name)
                        && Files.isRegularFile(entry, LinkOption.NOFOLLOW_LINKS)) continue;
                    if (!Arrays.asList(LAYERS).contains(name)
                        || !Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS))
                        throw new IOException("Unexpected installer stage entry: " + entry);
                    try (DirectoryStream<Path> children = Files.newDirectoryStream(entry)) {
                        for (Path child : children) {
                            checked(root, child);
                            if (!"region".equals(child.getFileName().toString())
                                || !Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS))
                                throw new IOException("Unexpected installer layer entry: " + child);
                        }
                    }
                }
            }
        }
        for (String layer : LAYERS) {
            String prefix = relative(layer + "/");
            Map<String, String> planned = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : regions.entrySet()) {
                if (!entry.getKey().startsWith(prefix)) continue;
                String file = entry.getKey().substring(prefix.length());
                // Called only for its check: any plan key whose file name is not r.X.Z.mca throws.
                parseRegion(file);
                planned.put(file, entry.getValue().getAsString());
            }
            // Both folders are always checked, so a non-empty folder that disagrees with the plan
            // fails even when the other one matches.
            boolean staged = validateRegionDirectory(root, stage.resolve(layer).resolve("region"), planned);
            boolean published = validateRegionDirectory(root, region(root, layer), planned);
            // A layer that has planned files but no matching folder on either side means the
            // interrupted data is gone.
            if (!planned.isEmpty() && !staged && !published)
                throw new IOException("Missing interrupted installer layer: " + layer);
        }
    }

    /**
     * Returns false when the folder is absent or empty. Returns true only when its file names
     * equal the plan's exactly and every hash matches. Anything else throws, including files in a
     * layer that has no planned entries.
     */
    private static boolean validateRegionDirectory(Path root, Path directory,
                                                   Map<String, String> planned) throws Exception {
        checked(root, directory);
        if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) return false;
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS))
            throw new IOException("Invalid installer region directory: " + directory);
        Set<String> present = new HashSet<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path file : files) {
                checked(root, file);
                if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS))
                    throw new IOException("Unexpected nested installer entry: " + file);
                present.add(file.getFileName().toString());
            }
        }
        if (present.isEmpty()) return false;
        if (!present.equals(planned.keySet()))
            throw new IOException("Interrupted installer region files differ from its plan: " + directory);
        for (Map.Entry<String, String> entry : planned.entrySet()) {
            Path file = directory.resolve(entry.getKey());
            if (!sha(file).equals(entry.getValue()))
                throw new IOException("Interrupted installer region hash differs: " + file);
        }
        return true;
    }

    /**
     * Maps a published plan key back to its staged file. "region/r.1.2.mca" becomes
     * stage/overworld/region/r.1.2.mca, and a dimension key keeps only the file name after its
     * last slash.
     */
    private static Path stagedPath(Path stage, String key) throws IOException {
        if (key.startsWith("region/")) return stage.resolve("overworld").resolve(key);
        for (String layer : LAYERS) if (key.startsWith(relative(layer + "/")))
            return stage.resolve(layer).resolve("region").resolve(key.substring(key.lastIndexOf('/') + 1));
        throw new IOException("Unsafe prepared region path");
    }

    /**
     * Structural check only, with no decompression. The file must be at least two header sectors
     * long and a whole number of 4096-byte sectors, and every expected slot must point at a
     * plausible payload.
     */
    private static void validateSlots(Path file, BitSet slots) throws IOException {
        long length = Files.size(file);
        if (length < 8_192L || length % 4_096L != 0L)
            throw new IOException("Truncated installed region " + file);
        byte[] header = new byte[4096];
        try (RandomAccessFile input = new RandomAccessFile(file.toFile(), "r")) {
            input.readFully(header);
            for (int slot = slots.nextSetBit(0); slot >= 0; slot = slots.nextSetBit(slot + 1)) {
                // The high 24 bits of an entry give the start sector, the low 8 bits the sector
                // count. For example, 0x00000301 means sector 3, one sector, covering bytes 12288
                // to 16383.
                int location = integer(header, slot * 4), sector = location >>> 8;
                int sectors = location & 255;
                // Sectors 0 and 1 are the header, so payloads must start at sector 2 or later and
                // end within the file.
                if (sector < 2 || sectors == 0 || ((long) sector + sectors) * 4_096L > length)
                    throw new IOException("Missing/truncated imported chunk " + file + "/" + slot);
                input.seek(sector * 4_096L);
                int chunkLength = input.readInt(), compression = input.readUnsignedByte();
                // The stored length counts the compression byte plus the data, so it fits in
                // sectors * 4096 - 4. Compression types 1 to 3 are accepted.
                if (chunkLength < 1 || chunkLength > sectors * 4_096 - 4
                    || compression < 1 || compression > 3)
                    throw new IOException("Invalid installed chunk payload " + file + "/" + slot);
            }
        }
    }

    /**
     * Confirms that every planned file of one layer is present at its published path with the
     * planned SHA-256.
     */
    private static void validateHashes(Path root, JsonObject regions, String layer) throws Exception {
        String prefix = relative(layer + "/");
        for (Map.Entry<String, JsonElement> e : regions.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            Path file = root.resolve(e.getKey()).normalize();
            checked(root, file);
            if (!Files.isRegularFile(file) || !sha(file).equals(e.getValue().getAsString()))
                throw new IOException("Incomplete/different interrupted install: " + file);
        }
    }

    /**
     * Turns "layer/file" into a world-relative path. For example, "plus1/r.2.-3.mca" becomes
     * "dimensions/opwllegacy/sky/region/r.2.-3.mca". The input must contain a slash.
     */
    private static String relative(String layered) {
        int slash = layered.indexOf('/');
        String layer = layered.substring(0, slash), file = layered.substring(slash + 1);
        return "overworld".equals(layer) ? "region/" + file
            : "dimensions/opwllegacy/" + dimensionName(layer) + "/region/" + file;
    }

    /**
     * Any layer other than minus2 or minus1 maps to "sky"; relative never sends overworld here.
     */
    private static String dimensionName(String layer) {
        return "minus2".equals(layer) ? "deep_lower" : "minus1".equals(layer)
            ? "deep_upper" : "sky";
    }

    /**
     * Passing an empty file name yields the layer's region folder itself, such as "region/" for
     * overworld.
     */
    private static Path region(Path root, String layer) {
        return root.resolve(relative(layer + "/")).normalize();
    }

    /** Refuses links/junctions so a save folder cannot redirect imported writes. */
    static void checked(Path root, Path path) throws IOException {
        // The path must be strictly inside root. Each existing component from the path up to root,
        // root included, must be neither a symbolic link nor an "other" file type, and must
        // resolve under root's real path. Components that do not exist yet are skipped, so paths
        // about to be created can be checked.
        Path target = path.toAbsolutePath().normalize();
        if (!target.startsWith(root) || target.equals(root))
            throw new IOException("Unsafe installer target " + path);
        Path realRoot = root.toRealPath();
        for (Path current = target; current != null && current.startsWith(root); current = current.getParent()) {
            if (!Files.exists(current, LinkOption.NOFOLLOW_LINKS)) continue;
            BasicFileAttributes attrs = Files.readAttributes(current,
                BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (attrs.isSymbolicLink() || attrs.isOther()
                || !current.toRealPath().startsWith(realRoot))
                throw new IOException("Installer refuses links, junctions and paths outside its world: "
                    + current);
        }
    }

    /**
     * Collects files as they are visited and folders after their contents, so children always come
     * before their parents. Deletion starts only after the whole walk, so a link found anywhere
     * makes checked throw before anything is removed.
     */
    private static void deleteStage(Path root, Path stage) throws IOException {
        checked(root, stage);
        if (!Files.exists(stage)) return;
        List<Path> children = new ArrayList<>();
        Files.walkFileTree(stage, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                throws IOException { checked(root, dir); return FileVisitResult.CONTINUE; }
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                throws IOException { checked(root, file); children.add(file); return FileVisitResult.CONTINUE; }
            @Override public FileVisitResult postVisitDirectory(Path dir, IOException e)
                throws IOException { if (e != null) throw e; children.add(dir); return FileVisitResult.CONTINUE; }
        });
        for (Path path : children) { checked(root, path); Files.delete(path); }
    }

    /**
     * Parses UTF-8 JSON; content that is not a JSON object fails in Gson.
     */
    private static JsonObject readJson(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /**
     * Writes the JSON to a uniquely named temporary sibling, created with CREATE_NEW, then renames
     * it onto the destination. A crash leaves the old file in place instead of a truncated one.
     */
    private static void writeJson(Path root, Path path, JsonObject object) throws IOException {
        checked(root, path);
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + "." + UUID.randomUUID() + ".tmp");
        checked(root, tmp);
        Files.write(tmp, JSON.toJson(object).getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
        try { Files.move(tmp, path, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException unsupported) { Files.move(tmp, path); }
    }

    /**
     * Reads a bundled resource fully into memory and aborts once it passes 256 MiB. A null stream
     * means the resource is absent.
     */
    static byte[] resourceBytes(String path) throws IOException {
        try (InputStream input = BundledWorldResources.open(path);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            if (input == null) throw new IOException("Missing resource " + path);
            byte[] buffer = new byte[65_536];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                if (output.size() > 256 * 1024 * 1024)
                    throw new IOException("Region resource too large");
            }
            return output.toByteArray();
        }
    }

    /**
     * Decodes one chunk from a source region and checks its data version and stored coordinates.
     * It shifts chunk and block coordinates to the target, then re-encodes the tag with zlib for
     * Writer, which stores it as compression type 2.
     */
    private static byte[] relocate(byte[] pack, int location, int fromX, int fromZ,
                                   int toX, int toZ) throws IOException {
        // For example, location 0x00000502 gives sector 5, two sectors, byte offset 20480.
        int sector = location >>> 8, sectors = location & 255, offset = sector * 4_096;
        if (sector < 2 || sectors == 0 || offset + 5 > pack.length
            || offset + sectors * 4_096 > pack.length)
            throw new IOException("Invalid source Anvil location");
        // packed is the length field, which counts the type byte. Kind 2 is read as zlib, kind 1
        // as gzip, and any other kind is rejected.
        int packed = integer(pack, offset), kind = pack[offset + 4] & 255;
        if (packed < 1 || packed > sectors * 4_096 - 4 || offset + 4 + packed > pack.length)
            throw new IOException("Invalid source chunk length");
        // The compressed data starts after the 4-byte length and 1-byte type, so it is packed - 1
        // bytes long.
        InputStream compressed = new ByteArrayInputStream(pack, offset + 5, packed - 1);
        InputStream source = kind == 2 ? new InflaterInputStream(compressed)
            : kind == 1 ? new GZIPInputStream(compressed) : null;
        if (source == null) throw new IOException("Unsupported source compression");
        CompoundNBT tag;
        try (DataInputStream nbt = new DataInputStream(source)) {
            // The NBT read is bounded by a 16 MiB size tracker.
            tag = CompressedStreamTools.func_152456_a(nbt, new NBTSizeTracker(16_777_216L));
        }
        CompoundNBT level = tag.func_74775_l("Level");
        // The data version must equal this fixed value. The stored xPos and zPos must equal the
        // coordinates derived from the region name and slot, so a misplaced chunk is caught before
        // it moves.
        if (tag.func_74762_e("DataVersion") != 2586
            || level.func_74762_e("xPos") != fromX || level.func_74762_e("zPos") != fromZ)
            throw new IOException("Source chunk coordinates/version mismatch");
        level.func_74768_a("xPos", toX); level.func_74768_a("zPos", toZ);
        // Block shift is the chunk shift times 16. For example, moving from chunk 10 to chunk 7
        // gives dx = -48.
        int dx = (toX - fromX) * 16, dz = (toZ - fromZ) * 16;
        // Block entities and scheduled block and liquid ticks store absolute x and z, so each is
        // shifted; y is left as is.
        for (String key : new String[] {"TileEntities", "TileTicks", "LiquidTicks"}) {
            ListNBT list = level.func_150295_c(key, Constants.NBT.TAG_COMPOUND);
            for (int index = 0; index < list.size(); index++) {
                CompoundNBT value = list.func_150305_b(index);
                value.func_74768_a("x", value.func_74762_e("x") + dx);
                value.func_74768_a("z", value.func_74762_e("z") + dz);
            }
        }
        // Entity positions are not rewritten here, so any chunk that carries entities aborts the
        // install.
        if (!level.func_150295_c("Entities", Constants.NBT.TAG_COMPOUND).isEmpty())
            throw new IOException("Unexpected entity payload needs an explicit positional migration");
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Closing the stream finishes the deflater, so the compressed data is complete before it
        // is copied out.
        try (DataOutputStream output = new DataOutputStream(new DeflaterOutputStream(encoded))) {
            CompressedStreamTools.func_74800_a(tag, output);
        }
        return encoded.toByteArray();
    }

    /**
     * Reads a big-endian 32-bit integer, the byte order of Anvil headers and length fields.
     */
    private static int integer(byte[] value, int offset) {
        return (value[offset] & 255) << 24 | (value[offset + 1] & 255) << 16
            | (value[offset + 2] & 255) << 8 | (value[offset + 3] & 255);
    }

    /**
     * Accepts only r.X.Z.mca with optionally negative integers; for example, "r.-1.2.mca" gives
     * {-1, 2}. A number too large for int fails in parseInt.
     */
    private static int[] parseRegion(String file) throws IOException {
        if (!file.matches("r\\.-?\\d+\\.-?\\d+\\.mca"))
            throw new IOException("Invalid region name");
        String[] parts = file.split("\\.");
        return new int[] {Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /**
     * Puts x in the high 32 bits and z, taken as unsigned, in the low 32, so each (x, z) pair has
     * its own key. For example, (1, -1) gives 0x00000001FFFFFFFF.
     */
    private static long chunkKey(int x, int z) { return ((long) x << 32) ^ (z & 0xffff_ffffL); }

    static String sha(byte[] bytes) throws IOException {
        try { return hex(MessageDigest.getInstance("SHA-256").digest(bytes)); }
        catch (NoSuchAlgorithmException e) { throw new IOException(e); }
    }

    /**
     * Streams the file through a 1 MiB buffer, so large region files are hashed without loading
     * them whole.
     */
    private static String sha(Path file) throws IOException {
        try (InputStream input = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[1 << 20];
            int count;
            while ((count = input.read(buffer)) != -1) digest.update(buffer, 0, count);
            return hex(digest.digest());
        } catch (NoSuchAlgorithmException e) { throw new IOException(e); }
    }

    /**
     * Lower-case hex: 64 characters for a SHA-256 digest, the form the manifest regex and plan
     * comparisons expect.
     */
    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(64);
        for (byte value : bytes) out.append(String.format(Locale.ROOT, "%02x", value & 255));
        return out.toString();
    }

    /**
     * One validated pack-manifest row. The layer must be known, the file name must parse, the hash
     * must be 64 lower-case hex digits, and the size must be at least two sectors.
     */
    private static final class PackEntry {
        final String layer, file, hash; final long bytes;
        PackEntry(String[] row) throws IOException {
            layer = row[0]; file = row[1]; bytes = Long.parseLong(row[2]); hash = row[3];
            parseRegion(file);
            if (!Arrays.asList(LAYERS).contains(layer) || !hash.matches("[0-9a-f]{64}")
                || bytes < 8_192L) throw new IOException("Invalid pack manifest entry");
        }
    }

    private static final class Index {
        /**
         * Per layer, maps a source chunk key to its group id from the chunk manifest.
         */
        final Map<String, Map<Long, String>> groups = new HashMap<>();
        /**
         * Maps each published relative region path to the set of slots that imported chunks must
         * occupy there.
         */
        final Map<String, BitSet> expected = new HashMap<>();
        final List<PackEntry> pack = new ArrayList<>();
        /**
         * total counts chunk-manifest rows and therefore the chunks to be installed; it stays 0
         * when imported islands are off.
         */
        final String manifestHash, chunkManifestHash, projectionHash; long total;

        /**
         * All three resource hashes and the pack manifest are loaded in every case, so identity
         * checks work even without imported islands. The chunk manifest is parsed only when
         * imported islands are on.
         */
        Index(WorldOptions options) throws IOException {
            for (String layer : LAYERS) groups.put(layer, new HashMap<>());
            byte[] manifestBytes = resourceBytes(RESOURCE + "island_pack_manifest.csv");
            manifestHash = sha(manifestBytes);
            byte[] chunkBytes = resourceBytes(RESOURCE + "island_chunk_manifest.csv");
            chunkManifestHash = sha(chunkBytes);
            // Only the hash of the layout file is taken here; it is stored in the plan as
            // projectionSha256.
            projectionHash = sha(resourceBytes("data/opwllegacy/world_layout/compact_v12.csv"));
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(manifestBytes), StandardCharsets.UTF_8))) {
                if (!"layer,file,size,sha256".equals(reader.readLine()))
                    throw new IOException("Bad layered pack header");
                for (String line; (line = reader.readLine()) != null;) {
                    // The -1 limit keeps trailing empty fields, so a row with a missing last field
                    // still has four parts and is rejected by PackEntry's checks.
                    String[] row = line.split(",", -1);
                    if (row.length != 4) throw new IOException("Bad layered pack row");
                    pack.add(new PackEntry(row));
                }
            }
            if (!options.importedIslands()) return;
            try (InputStream input = new ByteArrayInputStream(chunkBytes)) {
                if (input == null) throw new IOException("Missing layered chunk manifest");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                    if (!"layer,group_id,target_chunk_x,target_chunk_z".equals(reader.readLine()))
                        throw new IOException("Bad layered chunk header");
                    for (String line; (line = reader.readLine()) != null; ) {
                        String[] row = line.split(",", -1);
                        if (row.length != 4 || !groups.containsKey(row[0]))
                            throw new IOException("Invalid chunk layer row");
                        int sourceX = Integer.parseInt(row[2]), sourceZ = Integer.parseInt(row[3]);
                        // put returns the earlier group when the same source chunk repeats within
                        // a layer, which is rejected.
                        if (groups.get(row[0]).put(chunkKey(sourceX, sourceZ), row[1]) != null)
                            throw new IOException("Duplicate layered source chunk");
                        WorldMapLayout.ChunkOffset translation = WorldMapLayout.translationForGroup(row[1], options);
                        int chunkX = sourceX + translation.dxChunks(),
                            chunkZ = sourceZ + translation.dzChunks();
                        // This target computation must agree with the one in install, or
                        // validatePrepared's key comparison fails.
                        String key = relative(row[0] + "/r." + Math.floorDiv(chunkX, 32) + "."
                            + Math.floorDiv(chunkZ, 32) + ".mca");
                        BitSet slots = expected.computeIfAbsent(key, ignored -> new BitSet(1_024));
                        int slot = Math.floorMod(chunkZ, 32) * 32 + Math.floorMod(chunkX, 32);
                        // Two source chunks translated onto the same target slot are rejected
                        // here, before any file is written.
                        if (slots.get(slot)) throw new IOException("Translated imported chunks overlap");
                        slots.set(slot);
                        total++;
                    }
                }
            }
        }

        /**
         * Requires every expected region to be a regular file at its published path, with every
         * expected slot holding a plausible payload.
         */
        void validatePresence(Path root) throws IOException {
            for (Map.Entry<String, BitSet> e : expected.entrySet()) {
                Path file = root.resolve(e.getKey());
                checked(root, file);
                if (!Files.isRegularFile(file)) throw new IOException("Missing installed region " + file);
                validateSlots(file, e.getValue());
            }
        }
    }

    /**
     * Writes chunk payloads into one staged Anvil file, appending each at the end so earlier
     * sectors are never rewritten.
     */
    private static final class Writer implements Closeable {
        /**
         * used holds the slots filled so far; nextSector is the first free 4096-byte sector after
         * the header.
         */
        final RandomAccessFile output; final BitSet used = new BitSet(1_024); int nextSector = 2;
        Writer(Path file) throws IOException {
            Files.createDirectories(file.getParent());
            output = new RandomAccessFile(file.toFile(), "rw");
            // A new file gets two zeroed header sectors, the location and timestamp tables.
            if (output.length() == 0L) output.setLength(8_192L);
            if (output.length() < 8_192L || output.length() % 4_096L != 0L)
                throw new IOException("Invalid staged region on writer reopen");
            // On reopen after eviction, new payloads are appended after the existing end of the
            // file.
            nextSector = (int) (output.length() / 4_096L);
            byte[] header = new byte[4_096];
            output.seek(0L);
            output.readFully(header);
            // used is rebuilt from non-zero location entries, so duplicate detection still works
            // across eviction and reopen.
            for (int slot = 0; slot < 1_024; slot++)
                if (integer(header, slot * 4) != 0) used.set(slot);
        }
        void put(int slot, byte[] bytes) throws IOException {
            if (used.get(slot)) throw new IOException("Duplicate target Anvil slot");
            // The sector count includes the 4-byte length and 1-byte type, rounded up. For
            // example, 10000 bytes need (10005 + 4095) / 4096 = 3 sectors.
            used.set(slot); int sectors = (bytes.length + 5 + 4_095) / 4_096;
            // A location entry only has 8 bits for the count and 24 bits for the start sector.
            if (sectors > 255 || nextSector > 16_777_215)
                throw new IOException("Anvil payload exceeds format limits");
            // The length field counts the compression type byte as well as the data.
            output.seek(nextSector * 4_096L); output.writeInt(bytes.length + 1);
            // Padding to the sector boundary keeps the length a multiple of 4096, which the reopen
            // check and validateSlots require.
            output.writeByte(2); output.write(bytes); output.setLength(((long) nextSector + sectors) * 4_096L);
            output.seek(slot * 4L); output.writeInt(nextSector << 8 | sectors);
            // The slot's timestamp entry in the second header sector is set to zero.
            output.seek(4_096L + slot * 4L); output.writeInt(0); nextSector += sectors;
        }
        /**
         * Syncs to disk before closing, so the file contents are durable before they are hashed
         * and moved.
         */
        @Override public void close() throws IOException { output.getFD().sync(); output.close(); }
    }
}
