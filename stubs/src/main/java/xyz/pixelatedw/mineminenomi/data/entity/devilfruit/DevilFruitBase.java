// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitBase (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;
import net.minecraft.util.ResourceLocation;

public class DevilFruitBase implements IDevilFruit {
    private ResourceLocation fruit;
    private boolean yami, awakened;

    public Optional<ResourceLocation> getDevilFruit() { return Optional.ofNullable(fruit); }
    public void setDevilFruit(ResourceLocation value) { fruit = value; }
    public void removeDevilFruit() { fruit = null; yami = false; awakened = false; }
    public boolean hasYamiPower() { return yami; }
    public void setYamiPower(boolean value) { yami = value; }
    /**
     * Empty in this stub, so no morph is removed, unlike the mod, which clears them.
     */
    public void clearMorphs() {}
    public void setAwakenedFruit(boolean value) { awakened = value; }
    public boolean hasAwakenedFruit() { return awakened; }
    public boolean hasAnyDevilFruit() { return fruit != null || yami; }
}
