package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.IslandLayer;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;

public final class LegacyLogPoseTravelPolicy {
    public static final int CHANNEL_TICKS = 100;
    /**
     * 1200 ticks, one minute at 20 ticks per second; LegacyTravelData clamps stored cooldowns to
     * this.
     */
    public static final int COOLDOWN_TICKS = 20 * 60;

    private LegacyLogPoseTravelPolicy() {}

    public static long requiredResidenceTicks(IslandDefinition island, WorldOptions options) {
        // Branches are tried in order, so sky, sea-floor, underwater and Calm Belt islands take
        // the special time even when they sit in the Grand Line or Red Line.
        int minutes = (island.layer() == IslandLayer.SKY || island.layer() == IslandLayer.SEA_FLOOR
                || island.layer() == IslandLayer.UNDERWATER || island.region() == RegionType.CALM_BELT)
                ? options.fastTravelSpecialMinutes()
            : island.region() == RegionType.RED_LINE || (island.region() == RegionType.GRAND_LINE && island.centerX() < 0)
                ? options.fastTravelNewWorldMinutes()
            : island.region() == RegionType.GRAND_LINE
                ? options.fastTravelParadiseMinutes()
                : options.fastTravelBlueMinutes();
        // Minutes become ticks in long arithmetic: 5 minutes gives 5 × 20 × 60 = 6000.
        return minutes * 20L * 60L;
    }

    public static String sourceReason(boolean owned, int complete, int requiredQuests, long residence, long required) {
        if (!owned) return "source_not_owned";
        if (complete < requiredQuests) return "quests_incomplete";
        if (residence < required) return "residence_incomplete";
        return "";
    }

    public static String targetReason(boolean visited, boolean connected, boolean interactionAllowed, boolean progressionAllowed) {
        if (!visited) return "destination_undiscovered";
        if (!connected) return "destination_unconnected";
        if (!interactionAllowed) return "destination_protected";
        if (!progressionAllowed) return "haki_required";
        return "";
    }

    public static boolean matchesLayer(IslandLayer layer, int originalY, int columnTopSource, int verticalVersion) {
        if (verticalVersion < 2) return true;
        if (layer == IslandLayer.SEA_FLOOR || layer == IslandLayer.UNDERWATER) return originalY <= -17;
        // Example: with columnTopSource 100 a sky point must lie between 143 and 164.
        if (layer == IslandLayer.SKY) return originalY >= 143 && originalY <= columnTopSource + 64;
        // Other layers always accept up to at least 159; a column top of 120 raises the cap to
        // 184.
        return originalY >= 31 && originalY <= Math.max(159, columnTopSource + 64);
    }
}
