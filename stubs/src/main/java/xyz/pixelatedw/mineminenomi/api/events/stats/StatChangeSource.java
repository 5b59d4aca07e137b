// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.events.stats.StatChangeSource (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.events.stats;

public enum StatChangeSource { NATURAL, COMMAND, DEATH, STORE }
