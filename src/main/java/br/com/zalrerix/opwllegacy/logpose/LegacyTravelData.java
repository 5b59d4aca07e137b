package br.com.zalrerix.opwllegacy.logpose;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraftforge.common.util.Constants;

public final class LegacyTravelData {
    /**
     * 72000 ticks, one hour at 20 ticks per second.
     */
    public static final long MAX_RESIDENCE = 20 * 60 * 60;

    private LegacyTravelData() {}

    private static CompoundNBT compound(CompoundNBT nav, String key) {
        // A missing or wrongly typed entry is replaced with an empty compound before it is
        // returned.
        if (!nav.func_150297_b(key, Constants.NBT.TAG_COMPOUND)) nav.func_218657_a(key, new CompoundNBT());
        return nav.func_74775_l(key);
    }

    public static void visit(CompoundNBT nav, String island) {
        if (validId(island)) compound(nav, "Visited").func_74757_a(island, true);
    }

    public static long residence(CompoundNBT nav, String island) {
        // Stored values outside 0 to MAX_RESIDENCE are clamped on read, and unvisited islands
        // report 0.
        return nav.func_74775_l("Visited").func_74767_n(island)
                ? Math.max(0L, Math.min(MAX_RESIDENCE, nav.func_74775_l("ResidenceTicks").func_74763_f(island)))
                : 0L;
    }

    public static void addResidence(CompoundNBT nav, String island, int ticks) {
        if (ticks <= 0 || !nav.func_74775_l("Visited").func_74767_n(island)) return;
        // Each call adds at most 10 ticks: passing 25 to an island at 71995 gives min(72000,
        // 72005) = 72000.
        compound(nav, "ResidenceTicks").func_74772_a(island,
                Math.min(MAX_RESIDENCE, residence(nav, island) + Math.min(10, ticks)));
    }

    public static long cooldown(CompoundNBT nav) {
        return Math.max(0L, Math.min(LegacyLogPoseTravelPolicy.COOLDOWN_TICKS, nav.func_74763_f("TravelCooldownTicks")));
    }

    public static void setCooldown(CompoundNBT nav, long ticks) {
        nav.func_74772_a("TravelCooldownTicks", Math.max(0L, Math.min(LegacyLogPoseTravelPolicy.COOLDOWN_TICKS, ticks)));
    }

    public static void rememberRoutes(CompoundNBT nav, String source, List<String> destinations) {
        // Routes are written once per source; later calls never overwrite them.
        if (!validId(source) || nav.func_74775_l("Routes").func_150297_b(source, Constants.NBT.TAG_LIST)) return;
        ListNBT saved = new ListNBT();
        for (String id : destinations) {
            // Invalid ids, the source itself and duplicates are skipped, and saving stops at three
            // entries.
            if (validId(id) && !source.equals(id) && saved.size() < 3
                    && saved.stream().noneMatch(value -> value.func_150285_a_().equals(id))) {
                saved.add(StringNBT.func_229705_a_(id));
            }
        }
        compound(nav, "Routes").func_218657_a(source, saved);
    }

    public static List<String> routes(CompoundNBT nav, String source) {
        List<String> result = new ArrayList<>();
        ListNBT saved = nav.func_74775_l("Routes").func_150295_c(source, Constants.NBT.TAG_STRING);
        // Only the first three stored entries are checked, so one filtered out is not replaced by
        // a fourth.
        for (int index = 0; index < Math.min(3, saved.size()); index++) {
            String id = saved.func_150307_f(index);
            if (validId(id) && !source.equals(id) && !result.contains(id)) result.add(id);
        }
        return result;
    }

    public static boolean connected(CompoundNBT nav, String source, String target) {
        return validId(source) && validId(target) && !source.equals(target)
                && (routes(nav, source).contains(target) || routes(nav, target).contains(source)
                || LegacyDiscoveryFrontier.routes(nav, source).contains(target)
                || LegacyDiscoveryFrontier.routes(nav, target).contains(source));
    }

    private static boolean validId(String value) {
        return value != null && !value.trim().isEmpty() && value.length() <= 128;
    }
}
