// Stand-in for Minecraft 1.16.5's net.minecraft.command.Commands (called members only).
package net.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;
import org.apache.logging.log4j.LogManager;

/** The server's command manager: the dispatcher and running a typed line. */
public class Commands {
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSource, T> func_197056_a(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSource> dispatcher() { return dispatcher; }

    /** Runs a line ("/" optional) for the source; errors become a red message to it. Returns the result, 0 on error. */
    public int run(CommandSource source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException error) {
            source.func_197021_a(new StringTextComponent(error.getMessage()));
        } catch (RuntimeException error) {
            LogManager.getLogger().error("Command '{}' failed", command, error);
            source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command: " + error));
        }
        return 0;
    }

    /** Sends the command tree to a player (nothing to send in the stand-in: the player's client reads the dispatcher). */
    public void func_197051_a(ServerPlayerEntity player) {
    }
}
