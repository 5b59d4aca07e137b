// Stand-in for Minecraft 1.16.5's net.minecraft.command.CommandSource (called members only).
package net.minecraft.command;

import java.util.function.Consumer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import org.apache.logging.log4j.LogManager;

/** Who runs a command: server, entity (null for the console), operator level and where replies go. */
public class CommandSource {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String name;
    private final Consumer<ITextComponent> output;

    public CommandSource(MinecraftServer server, Entity entity, int permissionLevel, String name,
            Consumer<ITextComponent> output) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.output = output;
    }

    public MinecraftServer func_197028_i() { return server; }
    public Entity func_197022_f() { return entity; }
    public boolean func_197034_c(int level) { return permissionLevel >= level; }

    /** The player running the command; a syntax error for any other source. */
    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (entity instanceof ServerPlayerEntity) return (ServerPlayerEntity) entity;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Feedback to the source; with log, also to the server log. */
    public void func_197030_a(ITextComponent message, boolean log) {
        output.accept(message);
        if (log) LogManager.getLogger().info("[{}: {}]", name, message.getString());
    }

    /** An error to the source, in red. */
    public void func_197021_a(ITextComponent message) {
        output.accept(message instanceof IFormattableTextComponent
                ? ((IFormattableTextComponent) message).func_240699_a_(TextFormatting.RED) : message);
    }
}
