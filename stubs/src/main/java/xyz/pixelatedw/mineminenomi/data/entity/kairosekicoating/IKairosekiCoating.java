// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.data.entity.kairosekicoating.IKairosekiCoating (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.data.entity.kairosekicoating;

public interface IKairosekiCoating {
    boolean isFullyCoated();
    void setFullyCoated(boolean value);
}
