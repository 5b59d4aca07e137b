// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.enums.HakiType (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.enums;

public enum HakiType { BUSOSHOKU, KENBUNSHOKU }
