// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.entitystats.IEntityStats (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

import net.minecraft.util.ResourceLocation;

public interface IEntityStats {
    double getDoriki();
    void setDoriki(double value);
    void alterDoriki(double delta);
    long getBelly();
    void setBelly(long value);
    ResourceLocation getFaction();
    void setFaction(String faction);
    float getHakiExp(boolean observation);
}
