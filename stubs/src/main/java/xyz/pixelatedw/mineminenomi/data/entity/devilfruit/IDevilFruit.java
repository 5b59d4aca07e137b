// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;
import net.minecraft.util.ResourceLocation;

public interface IDevilFruit {
    Optional<ResourceLocation> getDevilFruit();
    void setDevilFruit(ResourceLocation fruit);
    void removeDevilFruit();
    boolean hasYamiPower();
    void setYamiPower(boolean value);
    void clearMorphs();
    void setAwakenedFruit(boolean value);
    boolean hasAwakenedFruit();
    boolean hasAnyDevilFruit();
}
