// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.kairosekicoating.KairosekiCoatingCapability (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.kairosekicoating;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.entity.Entity;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Gives each entity, through a weak map, one coating flag that starts false.
 */
public class KairosekiCoatingCapability {
    private static final Map<Entity, IKairosekiCoating> COATINGS = new WeakHashMap<>();

    public static synchronized LazyOptional<IKairosekiCoating> get(Entity entity) {
        IKairosekiCoating coating = COATINGS.computeIfAbsent(entity, ignored -> new IKairosekiCoating() {
            private boolean coated;
            public boolean isFullyCoated() { return coated; }
            public void setFullyCoated(boolean value) { coated = value; }
        });
        return LazyOptional.of(() -> coating);
    }
}
