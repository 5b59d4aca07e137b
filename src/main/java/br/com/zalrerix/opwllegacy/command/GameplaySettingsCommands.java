/*
 * Builds the "settings" command branch for sources with permission level 2: with no argument it
 * lists every setting, each subcommand alone reports one value, and adding a value changes it.
 * Each GameplaySettings.Rule generates one subcommand whose value goes to GameplaySettings.set,
 * while keepinventory and fruitlives go through LegacyWorldRules instead. All reads and writes
 * target the overworld whichever dimension the sender is in, and each handler returns 1 after
 * feedback or 0 after an error message.
 */
package br.com.zalrerix.opwllegacy.command;

import br.com.zalrerix.opwllegacy.GameplaySettings;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.runtime.LegacyWorldRules;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.StringJoiner;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

final class GameplaySettingsCommands {
    private GameplaySettingsCommands() {}

    static LiteralArgumentBuilder<CommandSource> settings() {
        LiteralArgumentBuilder<CommandSource> settings = Commands.func_197057_a("settings")
                .requires(source -> source.func_197034_c(2))
                .executes(context -> list(context.getSource()));
        // Each iteration captures its own rule, so every lambda reports and sets the rule it was
        // registered under.
        for (GameplaySettings.Rule rule : GameplaySettings.Rule.values()) {
            settings.then(Commands.func_197057_a(rule.command)
                    .executes(context -> report(context.getSource(), rule.command,
                            rule.value(WorldOptions.forLevel(world(context.getSource()))), false))
                    .then(Commands.func_197056_a("value", rule.argument).executes(context -> {
                        CommandSource source = context.getSource();
                        // The argument node uses the rule's own type, so Brigadier already rejects
                        // out-of-range input such as questcount 9; set can still throw because it
                        // re-parses every override already in the saved section, and that message
                        // goes back to the sender.
                        try {
                            GameplaySettings.set(world(source), rule,
                                    context.getArgument("value", Object.class));
                        } catch (IllegalArgumentException invalid) {
                            return error(source, invalid.getMessage());
                        }
                        // The value shown is read back through WorldOptions.forLevel after the
                        // change rather than echoed from the input.
                        return report(source, rule.command,
                                rule.value(WorldOptions.forLevel(world(source))), true);
                    })));
        }
        settings.then(Commands.func_197057_a("keepinventory")
                .executes(context -> report(context.getSource(), "keepinventory",
                        inventory(world(context.getSource())), false))
                .then(Commands.func_197056_a("mode", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // Completion offers the known modes matching the typed prefix, e.g.
                            // "o" suggests only "one_piece" and an empty prefix suggests all
                            // three; the word itself is free, so other text still reaches
                            // setKeepInventory.
                            for (String mode : new String[] {"true", "false", "one_piece"}) {
                                if (mode.startsWith(builder.getRemaining())) builder.suggest(mode);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> {
                            CommandSource source = context.getSource();
                            String mode = StringArgumentType.getString(context, "mode");
                            // An IllegalArgumentException from setKeepInventory is turned into an
                            // error reply with result 0 instead of a command crash.
                            try {
                                LegacyWorldRules.setKeepInventory(world(source), mode);
                            } catch (IllegalArgumentException invalid) {
                                return error(source, invalid.getMessage());
                            }
                            return report(source, "keepinventory",
                                    inventory(world(source)), true);
                        })));
        settings.then(Commands.func_197057_a("fruitlives")
                .executes(context -> report(context.getSource(), "fruitlives",
                        Boolean.toString(LegacyWorldRules.fruitLivesEnabled(
                                world(context.getSource()))), false))
                .then(Commands.func_197056_a("enabled", BoolArgumentType.bool())
                        .executes(context -> {
                            // The flag arrives already parsed as a boolean; there is no catch here
                            // and the reply echoes the parsed value directly.
                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                            LegacyWorldRules.setFruitLives(
                                    world(context.getSource()), enabled);
                            return report(context.getSource(), "fruitlives",
                                    Boolean.toString(enabled), true);
                        })));
        return settings;
    }

    /**
     * Joins every rule as command=value in enum order, then appends keepinventory and fruitlives,
     * and sends it all as one line with the change flag off.
     */
    private static int list(CommandSource source) {
        ServerWorld world = world(source);
        WorldOptions options = WorldOptions.forLevel(world);
        StringJoiner values = new StringJoiner(", ");
        for (GameplaySettings.Rule rule : GameplaySettings.Rule.values()) {
            values.add(rule.command + "=" + rule.value(options));
        }
        values.add("keepinventory=" + inventory(world));
        values.add("fruitlives=" + LegacyWorldRules.fruitLivesEnabled(world));
        return send(source, values.toString(), false);
    }

    private static int report(CommandSource source, String option, String value, boolean changed) {
        return send(source, option + " = " + value, changed);
    }

    /**
     * The flag is passed as the feedback's logging argument, true only for changes, and the
     * constant 1 becomes the command's result.
     */
    private static int send(CommandSource source, String text, boolean changed) {
        source.func_197030_a(new StringTextComponent(text), changed);
        return 1;
    }

    /**
     * Sends the message as failure feedback and returns 0 so the command counts as unsuccessful.
     */
    private static int error(CommandSource source, String message) {
        source.func_197021_a(new StringTextComponent(message));
        return 0;
    }

    /**
     * Always resolves the server's overworld, never the sender's current level.
     */
    private static ServerWorld world(CommandSource source) {
        return source.func_197028_i().func_71218_a(World.field_234918_g_);
    }

    private static String inventory(ServerWorld world) {
        return LegacyWorldRules.keepInventoryMode(world);
    }
}
