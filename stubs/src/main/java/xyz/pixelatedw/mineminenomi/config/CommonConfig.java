// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.config.CommonConfig (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.config;

public class CommonConfig {
    public static final CommonConfig INSTANCE = new CommonConfig();

    public int getDorikiLimit() { return 10_000; }
    public int getHakiExpLimit() { return 100; }
    public boolean hasOneFruitPerWorldSimpleLogic() { return false; }
    public boolean hasOneFruitPerWorldExtendedLogic() { return false; }
    public int getInventoryLimitForFruits() { return 3; }
    public int getDaysForInactivity() { return 30; }
}
