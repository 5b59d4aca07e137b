/*
 * Answers whether a group has imported content on a given vertical layer. The answer comes from a
 * bundled CSV manifest that is read on first use and cached as an unmodifiable map from group id
 * to its set of layer numbers.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImportedLayerIndex {
    private static volatile Map<String, Set<Integer>> layers;

    private ImportedLayerIndex() {}

    public static boolean hasLayer(String group, int layer) {
        return index().getOrDefault(group, Collections.emptySet()).contains(layer);
    }

    private static synchronized Map<String, Set<Integer>> index() {
        // A failed load throws before layers is assigned, so the next call retries the read
        // instead of caching the failure.
        if (layers != null) return layers;
        Map<String, Set<Integer>> result = new HashMap<>();
        try (InputStream stream = BundledWorldResources.open("data/opwllegacy/migration_reports_v2/island_chunk_manifest.csv")) {
            if (stream == null) throw new IOException("Missing layered island manifest");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // The header must match exactly. The chunk x and z columns are ignored, and
                // repeated layer and group pairs collapse into one set entry.
                if (!"layer,group_id,target_chunk_x,target_chunk_z".equals(line)) throw new IOException("Bad layer index header");
                while ((line = reader.readLine()) != null) {
                    String[] row = line.split(",");
                    int layer = layerIndex(row[0]);
                    result.computeIfAbsent(row[1], ignored -> new HashSet<>()).add(layer);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load imported layer metadata", e);
        }
        layers = Collections.unmodifiableMap(result);
        return layers;
    }

    /**
     * Accepts word or numeric forms: "minus2" or "-2" give -2, "minus1" or "-1" give -1, and
     * "plus1" or "1" give 1. Any other text, such as "plus2", gives 0.
     */
    public static int layerIndex(String layer) {
        return "minus2".equals(layer) || "-2".equals(layer) ? -2 : "minus1".equals(layer) || "-1".equals(layer) ? -1 : "plus1".equals(layer) || "1".equals(layer) ? 1 : 0;
    }
}
