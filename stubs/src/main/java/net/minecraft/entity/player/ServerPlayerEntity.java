// Stand-in for Minecraft 1.16.5's net.minecraft.entity.player.ServerPlayerEntity (called members only).
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.command.CommandSource;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerConnection;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayerEntity extends PlayerEntity {
    /** Where every message a player receives goes as plain text (besides {@link #messages}). */
    public static Consumer<String> MESSAGE_SINK = System.out::println;
    /** Every message this player received, as plain text. */
    public final List<String> messages;
    public final PlayerConnection field_71135_a = new PlayerConnection(this);
    private final MinecraftServer server;
    private boolean disconnected;
    private int permissionLevel = 4;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, PlayerProfile profile) {
        this(server, world, profile, new ArrayList<>());
    }

    /** A player continuing the given message list (a respawned player). */
    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, PlayerProfile profile, List<String> messages) {
        super(world, profile);
        this.server = server;
        this.messages = messages;
    }

    @Override
    public MinecraftServer func_184102_h() { return server; }
    public ServerWorld func_71121_q() { return (ServerWorld) field_70170_p; }

    // ---- messages ----
    @Override
    public void func_145747_a(ITextComponent text, UUID sender) { receive(text); }

    @Override
    public void func_146105_b(ITextComponent text, boolean actionBar) { receive(text); }

    private void receive(ITextComponent text) {
        String line = text.getString();
        messages.add(line);
        MESSAGE_SINK.accept(line);
    }

    // ---- permissions and state ----
    /** Operator level: 4 (the single-player host) unless a test sets another. */
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean func_211513_k(int level) { return getPermissionLevel() >= level; }
    public boolean func_193105_t() { return disconnected; }
    public void setDisconnected(boolean value) { disconnected = value; }

    public CommandSource getCommandSource() {
        return new CommandSource(server, this, getPermissionLevel(), func_146103_bH().getName(), this::receive);
    }

    /** The bed/anchor respawn position; the stand-in has none. */
    public BlockPos func_241140_K_() { return null; }

    // ---- teleport ----
    public void func_200619_a(ServerWorld target, double x, double y, double z, float yaw, float pitch) {
        teleportTo(target, x, y, z, yaw, pitch);
    }

    /**
     * Moves this player, to another world too: Forge's travel hook is asked first (once), then the
     * player leaves its world, joins the target and PlayerChangedDimensionEvent is fired.
     */
    public void teleportTo(ServerWorld target, double x, double y, double z, float yaw, float pitch) {
        stopRiding();
        ServerWorld from = func_71121_q();
        if (target == from) {
            field_71135_a.func_147364_a(x, y, z, yaw, pitch);
            return;
        }
        if (!ForgeHooks.onTravelToDimension(this, target.func_234923_W_())) return;
        func_184226_ay();
        from.removeEntity(this, true);
        revive();
        field_70170_p = target;
        func_70012_b(x, y, z, yaw, pitch);
        target.func_217446_a(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.func_234923_W_(), target.func_234923_W_()));
    }

    // ---- saving ----
    @Override
    protected void writeAdditional(CompoundNBT tag) {
        super.writeAdditional(tag);
        tag.func_74778_a("Dimension", func_71121_q().func_234923_W_().func_240901_a_().toString());
    }

    /** The world key a saved "Dimension" string names. */
    public static RegistryKey<World> worldKey(String id) {
        return RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(id));
    }
}
