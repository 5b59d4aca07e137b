/*
 * Works out, once per island, which nearby islands a player's log pose points to on arrival, and
 * records the arrival in the navigation compound. arrive looks up the origin for the seed and
 * builds its frontier list under DiscoveryFrontiers if none is stored yet. It then marks the
 * origin and its frontier as Recognized, and through LegacyTravelData marks the origin visited and
 * saves the same destinations as remembered routes. routes reads a stored frontier back, and
 * distanceSquared supplies the sort key, shortening gaps across a wrapping border.
 */
package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraftforge.common.util.Constants;

public final class LegacyDiscoveryFrontier {
    private LegacyDiscoveryFrontier() {}

    public static List<String> arrive(CompoundNBT nav, long seed, String originId) {
        IslandDefinition origin = IslandCatalog.byId(seed, originId).orElse(null);
        // An origin id unknown for this seed leaves nav untouched and yields no routes.
        if (origin == null) return Collections.emptyList();
        if (!nav.func_150297_b("DiscoveryFrontiers", Constants.NBT.TAG_COMPOUND)) nav.func_218657_a("DiscoveryFrontiers", new CompoundNBT());
        CompoundNBT frontiers = nav.func_74775_l("DiscoveryFrontiers");
        // The list is built only when absent, so later arrivals keep the first result even after
        // those islands have been visited.
        if (!frontiers.func_150297_b(originId, Constants.NBT.TAG_LIST)) {
            // Pick the three nearest islands not yet recognized or visited.
            List<IslandDefinition> nearby = new ArrayList<>(IslandCatalog.all(seed));
            // Recognized islands are dropped as soon as their key exists, while Visited ones are
            // dropped only when their flag is true.
            nearby.removeIf(island -> island.id().equals(originId)
                    || "mariejois".equals(island.id()) || "nether_gateway".equals(island.id())
                    || nav.func_74775_l("Recognized").func_74764_b(island.id()) || nav.func_74775_l("Visited").func_74767_n(island.id()));
            nearby.sort(Comparator.comparingDouble((IslandDefinition island) -> distanceSquared(origin, island))
                    .thenComparing(IslandDefinition::id));
            ListNBT selected = new ListNBT();
            for (int index = 0; index < Math.min(3, nearby.size()); index++) selected.add(StringNBT.func_229705_a_(nearby.get(index).id()));
            frontiers.func_218657_a(originId, selected);
        }
        if (!nav.func_150297_b("Recognized", Constants.NBT.TAG_COMPOUND)) nav.func_218657_a("Recognized", new CompoundNBT());
        nav.func_74775_l("Recognized").func_74757_a(originId, true);
        for (String id : routes(nav, originId)) nav.func_74775_l("Recognized").func_74757_a(id, true);
        LegacyTravelData.visit(nav, originId);
        nav.func_74778_a("LastIsland", originId);
        // rememberRoutes keeps any entry already saved for this source, so only the first
        // arrival's frontier is written there.
        LegacyTravelData.rememberRoutes(nav, originId, routes(nav, originId));
        return routes(nav, originId);
    }

    public static List<String> routes(CompoundNBT nav, String origin) {
        ListNBT list = nav.func_74775_l("DiscoveryFrontiers").func_150295_c(origin, Constants.NBT.TAG_STRING);
        List<String> result = new ArrayList<>();
        // At most three entries are read, and a missing or wrongly typed key gives an empty list.
        for (int index = 0; index < Math.min(3, list.size()); index++) result.add(list.func_150307_f(index));
        return result;
    }

    private static double distanceSquared(IslandDefinition from, IslandDefinition to) {
        WorldOptions options = WorldOptions.active();
        double dx = Math.abs((double) from.centerX() - to.centerX());
        double dz = Math.abs((double) from.centerZ() - to.centerZ());
        if (options.borderWrapping()) {
            // Take the shorter way around a wrapping world border.
            dx = Math.min(dx, Math.max(0.0, options.worldRadius() * 2.0 - dx));
            dz = Math.min(dz, Math.max(0.0, options.worldHalfHeight() * 2.0 - dz));
        }
        return dx * dx + dz * dz;
    }
}
