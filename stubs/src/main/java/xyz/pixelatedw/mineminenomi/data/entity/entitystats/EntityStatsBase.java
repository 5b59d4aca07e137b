// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.entitystats;

import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import xyz.pixelatedw.mineminenomi.config.CommonConfig;

public class EntityStatsBase implements IEntityStats {
    private LivingEntity owner;
    private double doriki;
    private long belly;
    private String faction = "civilian";
    private float busoshokuHakiExp, kenbunshokuHakiExp;

    public EntityStatsBase(LivingEntity owner) { this.owner = owner; }

    public double getDoriki() { return doriki; }
    // Both writes clamp to the configured limit.
    public void setDoriki(double value) { doriki = Math.min(value, CommonConfig.INSTANCE.getDorikiLimit()); }
    public void alterDoriki(double delta) { doriki = Math.max(0, Math.min(doriki + delta, CommonConfig.INSTANCE.getDorikiLimit())); }
    public long getBelly() { return belly; }
    public void setBelly(long value) { belly = value; }
    public ResourceLocation getFaction() { return new ResourceLocation("mineminenomi", faction); }
    public void setFaction(String value) { faction = value; }
    public float getHakiExp(boolean observation) { return observation ? kenbunshokuHakiExp : busoshokuHakiExp; }
    public void setHakiExp(boolean observation, float value) {
        if (observation) kenbunshokuHakiExp = value; else busoshokuHakiExp = value;
    }
}
