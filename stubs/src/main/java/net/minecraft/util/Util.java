// Stand-in for Minecraft 1.16.5's net.minecraft.util.Util (called members only).
package net.minecraft.util;

import java.util.UUID;

public final class Util {
    /** The nil UUID used as "no sender" for system messages. */
    public static final UUID field_240973_b_ = new UUID(0L, 0L);

    private Util() {}
}
