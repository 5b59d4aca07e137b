// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.world.OFPWWorldData (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.api.OneFruitEntry;

/**
 * One static fruit list: an update replaces entries with that key, and a loss just removes them.
 */
public class OFPWWorldData {
    private static final OFPWWorldData INSTANCE = new OFPWWorldData();
    private final List<OneFruitEntry> entries = new ArrayList<>();

    public static OFPWWorldData get() { return INSTANCE; }

    public List<OneFruitEntry> getOneFruitEntries() { return entries; }

    public void lostOneFruit(ResourceLocation fruit, LivingEntity entity, String reason) {
        entries.removeIf(entry -> entry.getKey().equals(fruit));
    }

    public Boolean updateOneFruit(ResourceLocation fruit, UUID owner, OneFruitEntry.Status status, String reason) {
        entries.removeIf(entry -> entry.getKey().equals(fruit));
        return entries.add(new OneFruitEntry(fruit, owner, status));
    }
}
