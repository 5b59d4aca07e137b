// Stand-in for Minecraft 1.16.5's net.minecraft.server.management.PlayerList (called members only).
package net.minecraft.server.management;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.PlayerProfile;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.PlayerData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The online players; saves each to <world>/playerdata/<uuid>.dat and reads it back at login. */
public class PlayerList {
    private final MinecraftServer server;
    private final PlayerData playerData;
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, PlayerData playerData) {
        this.server = server;
        this.playerData = playerData;
    }

    public List<ServerPlayerEntity> func_181057_v() { return Collections.unmodifiableList(new ArrayList<>(players)); }

    public ServerPlayerEntity func_177451_a(UUID id) {
        for (ServerPlayerEntity player : players) if (player.func_110124_au().equals(id)) return player;
        return null;
    }

    public ServerPlayerEntity byName(String name) {
        for (ServerPlayerEntity player : players) if (player.func_146103_bH().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** A message to every online player. */
    public void func_232641_a_(ITextComponent message, ChatType type, UUID sender) {
        // The chat type is ignored and nothing reaches the server console in this stub, unlike
        // Minecraft, which also sends the message to the server and sends each player the message
        // with its type.
        for (ServerPlayerEntity player : func_181057_v()) player.func_145747_a(message, sender);
    }

    /** Logs a player in: its saved file when there is one, else the overworld spawn; then PlayerLoggedInEvent. */
    public ServerPlayerEntity login(PlayerProfile profile) {
        if (func_177451_a(profile.getId()) != null) throw new IllegalStateException(profile.getName() + " is already logged in");
        CompoundNBT saved = read(profile.getId());
        ServerWorld world = server.func_241755_D_();
        if (saved != null && saved.func_150297_b("Dimension", 8)) {
            RegistryKey<World> key = ServerPlayerEntity.worldKey(saved.func_74779_i("Dimension"));
            if (server.func_71218_a(key) != null) world = server.func_71218_a(key);
        }
        ServerPlayerEntity player = new ServerPlayerEntity(server, world, profile);
        if (saved != null) {
            player.load(saved);
        } else {
            BlockPos spawn = world.func_241135_u_();
            player.func_70012_b(spawn.func_177958_n() + 0.5D, spawn.func_177956_o(), spawn.func_177952_p() + 0.5D, world.spawnAngle(), 0.0F);
        }
        players.add(player);
        world.func_217446_a(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Saves the player, fires PlayerLoggedOutEvent and removes it from its world and the list. */
    public void logout(ServerPlayerEntity player) {
        save(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.func_71121_q().removeEntity(player, true);
        players.remove(player);
        player.setDisconnected(true);
    }

    /**
     * Respawns a dead player as a new player object (same UUID and message list) at the overworld
     * spawn: Forge's PlayerPersisted data always carries over, inventory and experience only with
     * the keep-inventory rule; then PlayerEvent.Clone and PlayerRespawnEvent.
     */
    public ServerPlayerEntity respawn(ServerPlayerEntity old) {
        ServerWorld world = server.func_241755_D_();
        ServerPlayerEntity player = new ServerPlayerEntity(server, world, old.func_146103_bH(), old.messages);
        player.setPermissionLevel(old.getPermissionLevel());
        if (old.getPersistentData().func_150297_b("PlayerPersisted", 10)) {
            player.getPersistentData().func_218657_a("PlayerPersisted", old.getPersistentData().func_74775_l("PlayerPersisted").func_74737_b());
        }
        // Inventory and experience are copied on every respawn in this stub, whatever the
        // keep-inventory rule says, while Minecraft keeps them after a death only when that rule
        // is on.
        for (int i = 0; i < old.field_71071_by.func_70302_i_(); i++) player.field_71071_by.func_70299_a(i, old.field_71071_by.func_70301_a(i));
        player.field_71068_ca = old.field_71068_ca;
        player.field_71067_cb = old.field_71067_cb;
        player.field_71106_cc = old.field_71106_cc;
        player.field_71075_bZ.field_75098_d = old.field_71075_bZ.field_75098_d;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        old.func_71121_q().removeEntity(old, false);
        old.func_70106_y();
        // This stub always uses the overworld spawn, while Minecraft first tries the player's own
        // respawn point, such as a bed.
        BlockPos spawn = world.func_241135_u_();
        player.func_70012_b(spawn.func_177958_n() + 0.5D, spawn.func_177956_o(), spawn.func_177952_p() + 0.5D, world.spawnAngle(), 0.0F);
        players.set(players.indexOf(old), player);
        world.func_217446_a(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** Writes the player's NBT to <world>/playerdata/<uuid>.dat. */
    protected void save(ServerPlayerEntity player) {
        try {
            playerData.write(player.func_110124_au(), player.save(new CompoundNBT()));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data of " + player.func_146103_bH().getName(), e);
        }
    }

    private CompoundNBT read(UUID id) {
        try {
            return playerData.read(id);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data of " + id, e);
        }
    }
}
