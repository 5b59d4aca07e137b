/*
 * Registers the /opwllegacy command, which is available to a source only while the server's
 * overworld is a legacy world. Its islands, locate and tp subcommands look islands up in
 * IslandCatalog with that overworld's seed, so ids and positions follow the world seed. tp hands
 * the chosen island to LegacyLogPoseTravel and needs permission level 2.
 */
package br.com.zalrerix.opwllegacy.command;

import br.com.zalrerix.opwllegacy.event.LegacyEvents;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPoseTravel;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;

public final class LegacyCommands {
    private LegacyCommands() {
    }

    /**
     * The requires checks decide whether a source may see and run a node, so a non-legacy
     * overworld hides the whole command and sources below level 2 do not get tp.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.func_197057_a("opwllegacy")
                .requires(source -> legacyOverworld(source) != null)
                .then(Commands.func_197057_a("islands").executes(LegacyCommands::list))
                .then(Commands.func_197057_a("locate").then(Commands.func_197056_a("id", StringArgumentType.word())
                        .executes(LegacyCommands::locate)))
                .then(Commands.func_197057_a("tp")
                        .requires(source -> source.func_197034_c(2))
                        .then(Commands.func_197056_a("id", StringArgumentType.word())
                                .executes(LegacyCommands::teleport))));
    }

    /**
     * Lists every island id for the seed, comma-separated after the count, and returns the count
     * as the command result, e.g. three islands give 3.
     */
    private static int list(CommandContext<CommandSource> context) {
        List<IslandDefinition> islands = IslandCatalog.all(
                legacyOverworld(context.getSource()).func_72905_C());
        String ids = islands.stream().map(IslandDefinition::getId)
                .collect(Collectors.joining(", "));
        context.getSource().func_197030_a(new StringTextComponent(
                "Islands (" + islands.size() + "): " + ids), false);
        return islands.size();
    }

    /**
     * An unknown id returns 0 with an error; a known one prints its name, center X and Z, region
     * and the dimension LayerWorlds gives for the island.
     */
    private static int locate(CommandContext<CommandSource> context) {
        String id = StringArgumentType.getString(context, "id");
        IslandDefinition island = IslandCatalog.byId(
                legacyOverworld(context.getSource()).func_72905_C(), id).orElse(null);
        if (island == null) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "Unknown island id: " + id));
            return 0;
        }
        context.getSource().func_197030_a(new StringTextComponent(
                island.getName() + " is at " + island.getCenterX() + ", "
                        + island.getCenterZ() + " ("
                        + island.getRegion() + "; " + LayerWorlds.dimensionFor(island) + ")"), false);
        return 1;
    }

    private static int teleport(
            CommandContext<CommandSource> context) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "id");
        IslandDefinition island = IslandCatalog.byId(
                legacyOverworld(context.getSource()).func_72905_C(), id).orElse(null);
        if (island == null) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "Unknown island id: " + id));
            return 0;
        }
        // The sender must be a player; otherwise this lookup throws the CommandSyntaxException the
        // method declares, and the command fails.
        ServerPlayerEntity player = context.getSource().func_197035_h();
        ServerWorld level = legacyOverworld(context.getSource());
        if (level == null) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "OPWL Legacy overworld is not active."));
            return 0;
        }
        // A player below permission level 2 gets 0 with no message; otherwise the result is 1 only
        // when LegacyLogPoseTravel accepts the travel request.
        if (!player.func_211513_k(2)) return 0;
        return LegacyLogPoseTravel.requestAdministrativeTravel(player, island.id()) ? 1 : 0;
    }

    /**
     * Returns the overworld only when LegacyEvents marks it as a legacy world, else null; the
     * requires guard and every subcommand look the world up through here.
     */
    private static ServerWorld legacyOverworld(CommandSource source) {
        ServerWorld level = source.func_197028_i().func_71218_a(
                World.field_234918_g_);
        return LegacyEvents.isLegacyWorld(level) ? level : null;
    }
}
