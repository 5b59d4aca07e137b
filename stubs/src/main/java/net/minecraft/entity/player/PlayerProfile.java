// Stand-in for the player profile Minecraft 1.16.5's PlayerEntity.func_146103_bH() returns (id and name).
package net.minecraft.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class PlayerProfile {
    private final UUID id;
    private final String name;

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The offline-mode profile of a name: a UUID derived from the name. */
    public static PlayerProfile offline(String name) {
        return new PlayerProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
}
