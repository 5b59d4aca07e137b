/*
 * Registers the mod's Brigadier commands: island travel and claim info, crews, stats, factions,
 * admin claim edits and starter-island choice. Every root is gated by activeServer or active,
 * which check LegacyRuntimeEvents.isWorld and reject fake players; opwladmin also needs permission
 * level 2 and claim mode. Command bodies call into LegacyClaims, LegacyCrews, LegacyProgression,
 * LegacyLogPose and LegacyRuntimeData, and most pass a boolean outcome through result for a shared
 * success or denied reply. The starter flow saves a nonce-tagged pending mark in the player's
 * account before queuing a teleport, and the teleport callbacks re-read that mark.
 */
package br.com.zalrerix.opwllegacy.command;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPose;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPoseTravel;
import br.com.zalrerix.opwllegacy.logpose.LogPoseNetwork;
import br.com.zalrerix.opwllegacy.runtime.LegacyClaims;
import br.com.zalrerix.opwllegacy.runtime.LegacyCrews;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeEvents;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.LegacyStarterLayout;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Static holder for command registration; the private constructor keeps it from being
 * instantiated.
 */
public final class RuntimeCommands {
    private RuntimeCommands() {
    }

    /**
     * Forge event entry point that hands the event's dispatcher to the overload below, so both
     * paths build the same command tree.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        // Running the bare island root shows the same current-island report as "island info".
        dispatcher.register(Commands.func_197057_a("island")
                .requires(RuntimeCommands::activeServer)
                .executes(context -> info(context.getSource()))
                .then(Commands.func_197057_a("map").executes(context -> {
                    ServerPlayerEntity player = context.getSource().func_197035_h();
                    // The network screen opens only while the player holds a log pose; otherwise a
                    // failure message is sent and 0 is returned.
                    if (!LegacyLogPose.held(player)) {
                        context.getSource().func_197021_a(new TranslationTextComponent("message.opwllegacy.map.hold"));
                        return 0;
                    }
                    LogPoseNetwork.open(player);
                    return 1;
                }))
                .then(Commands.func_197057_a("info").executes(context -> info(context.getSource())))
                .then(Commands.func_197057_a("list").executes(context -> {
                    ServerPlayerEntity player = context.getSource().func_197035_h();
                    // Lists every catalog island for the seed that LegacyLogPose derives from the
                    // player, one "id - name" line each.
                    for (IslandDefinition island : IslandCatalog.all(LegacyLogPose.seed(player))) {
                        context.getSource().func_197030_a(new StringTextComponent(island.getId() + " - " + island.getName()), false);
                    }
                    return 1;
                }))
                .then(Commands.func_197057_a("top").executes(context -> top(context.getSource())))
                .then(Commands.func_197057_a("tp")
                        .then(Commands.func_197056_a("island", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions can be requested by a source that is not a
                                    // player, so the entity type is checked instead of using a
                                    // player lookup that fails; non-player sources get no
                                    // suggestions.
                                    if (context.getSource().func_197022_f() instanceof ServerPlayerEntity) {
                                        ServerPlayerEntity player = (ServerPlayerEntity) context.getSource().func_197022_f();
                                        for (IslandDefinition island : IslandCatalog.all(LegacyLogPose.seed(player))) {
                                            // Prefix match against the text typed so far, so
                                            // typing "or" offers only ids that start with "or"; an
                                            // empty remainder offers every id.
                                            if (island.getId().startsWith(builder.getRemaining())) {
                                                builder.suggest(island.getId());
                                            }
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    ServerPlayerEntity player = context.getSource().func_197035_h();
                                    String id = StringArgumentType.getString(context, "island");
                                    // Players with permission level 2 or in creative mode take the
                                    // administrative travel path, everyone else the public one;
                                    // either call reports whether the trip was queued, and result
                                    // turns that into the reply.
                                    boolean queued = player.func_211513_k(2) || player.func_184812_l_()
                                            ? LegacyLogPoseTravel.requestAdministrativeTravel(player, id)
                                            : LegacyLogPoseTravel.requestPublicTravel(player, id);
                                    return result(context.getSource(), queued);
                                })))
                .then(Commands.func_197057_a("trust")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c()).executes(context -> result(context.getSource(), LegacyClaims.trust(context.getSource().func_197035_h(), EntityArgument.func_197089_d(context, "player").func_110124_au(), true)))))
                .then(Commands.func_197057_a("untrust")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c()).executes(context -> result(context.getSource(), LegacyClaims.trust(context.getSource().func_197035_h(), EntityArgument.func_197089_d(context, "player").func_110124_au(), false))))));
        // Registering the same "island" literal again merges the settings child into the existing
        // island node rather than replacing it, because Brigadier merges children that share a
        // name; the requirement is repeated on this builder.
        dispatcher.register(Commands.func_197057_a("island")
                .requires(RuntimeCommands::activeServer)
                .then(GameplaySettingsCommands.settings()));

        // The returned node is kept so the short alias can reuse its root command and redirect to
        // its children.
        LiteralCommandNode<CommandSource> crew = dispatcher.register(crew("opwlcrew"));
        // The short alias is added only when the native mod is absent and nothing else already
        // owns "crew", so another mod's crew command is never replaced. Alone it shows the crew
        // info, as the main root does.
        if (!MineMineNoMiCompat.nativeModPresent() && dispatcher.getRoot().getChild("crew") == null) {
            // executes copies the root's bare behaviour and redirect forwards any further input,
            // so "crew invite x" is parsed as "opwlcrew invite x".
            dispatcher.register(Commands.func_197057_a("crew").requires(RuntimeCommands::active).executes(crew.getCommand()).redirect(crew));
        }

        dispatcher.register(Commands.func_197057_a("opwlstats").requires(RuntimeCommands::active).executes(context -> {
            ServerPlayerEntity player = context.getSource().func_197035_h();
            // A different message key is used when the compat layer reports the native mod as
            // available for this player; the arguments passed are the same either way.
            String key = MineMineNoMiCompat.available(player)
                    ? "message.opwllegacy.runtime.native_stats"
                    : "message.opwllegacy.runtime.stats";
            // The third value is the base limit plus dominion, rounded after adding: a base limit
            // of 1200.4 and dominion of 50.3 give 1250.7, shown as 1251.
            context.getSource().func_197030_a(new TranslationTextComponent(key,
                    Math.round(LegacyProgression.baseDoriki(player)), Math.round(LegacyProgression.dominion(player)),
                    Math.round(LegacyProgression.baseLimit(player) + LegacyProgression.dominion(player)),
                    LegacyProgression.belly(player)), false);
            return 1;
        }));
        dispatcher.register(Commands.func_197057_a("faction").requires(RuntimeCommands::active)
                .executes(context -> {
                    // With no argument, the command only prints the player's current faction.
                    ServerPlayerEntity player = context.getSource().func_197035_h();
                    context.getSource().func_197030_a(new TranslationTextComponent(
                            "message.opwllegacy.runtime.faction",
                            LegacyProgression.faction(player)), false);
                    return 1;
                })
                .then(Commands.func_197056_a("faction", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // These three words are only hints; any single word reaches
                            // setFaction, whose return value decides success or denial.
                            for (String value : new String[]{"pirate", "marine", "civilian"}) {
                                builder.suggest(value);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> result(context.getSource(),
                                LegacyProgression.setFaction(context.getSource().func_197035_h(),
                                        StringArgumentType.getString(context, "faction"))))));

        // The whole admin root is hidden unless the source has permission level 2, the overworld
        // passes the runtime check and that world's options enable claim mode.
        dispatcher.register(Commands.func_197057_a("opwladmin")
                .requires(source -> source.func_197034_c(2) && activeServer(source) && WorldOptions.forLevel(serverLevel(source)).claimMode())
                .then(Commands.func_197057_a("review").executes(context -> {
                    // The review is run with a true flag and always reported as a success.
                    LegacyClaims.review(serverLevel(context.getSource()), true);
                    return result(context.getSource(), true);
                }))
                .then(Commands.func_197057_a("score")
                        .then(Commands.func_197056_a("island", StringArgumentType.word())
                                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                        .then(Commands.func_197056_a("points", DoubleArgumentType.doubleArg(0.0, 1.0E12))
                                                .executes(context -> {
                                                    ServerWorld level = serverLevel(context.getSource());
                                                    String id = StringArgumentType.getString(context, "island");
                                                    // The id is checked against the catalog built from
                                                    // the overworld seed before anything is written; an
                                                    // unknown id is denied and leaves claims untouched.
                                                    if (!IslandCatalog.byId(level.func_72905_C(), id).isPresent()) {
                                                        return result(context.getSource(), false);
                                                    }
                                                    LegacyClaims.adminScore(level, id, EntityArgument.func_197089_d(context, "player").func_110124_au(),
                                                            DoubleArgumentType.getDouble(context, "points"));
                                                    return result(context.getSource(), true);
                                                })))))
                .then(Commands.func_197057_a("owner")
                        .then(Commands.func_197056_a("island", StringArgumentType.word())
                                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                        .executes(context -> {
                                            ServerWorld level = serverLevel(context.getSource());
                                            String id = StringArgumentType.getString(context, "island");
                                            if (!IslandCatalog.byId(level.func_72905_C(), id).isPresent()) {
                                                return result(context.getSource(), false);
                                            }
                                            // The owner written is the target's crew id as
                                            // returned by LegacyCrews.team, not the player's UUID.
                                            LegacyClaims.adminOwner(level, id, LegacyCrews.team(level, EntityArgument.func_197089_d(context, "player").func_110124_au()));
                                            return result(context.getSource(), true);
                                        }))))
                .then(Commands.func_197057_a("clear")
                        .then(Commands.func_197056_a("island", StringArgumentType.word())
                                .executes(context -> {
                                    ServerWorld level = serverLevel(context.getSource());
                                    String id = StringArgumentType.getString(context, "island");
                                    if (!IslandCatalog.byId(level.func_72905_C(), id).isPresent()) {
                                        return result(context.getSource(), false);
                                    }
                                    // An empty owner clears the claim; the info command shows an
                                    // empty owner as "-".
                                    LegacyClaims.adminOwner(level, id, "");
                                    return result(context.getSource(), true);
                                }))));
        dispatcher.register(Commands.func_197057_a("starter").requires(RuntimeCommands::active)
                .executes(context -> {
                    // With no argument, the command only prints help text.
                    context.getSource().func_197030_a(new TranslationTextComponent("message.opwllegacy.runtime.starter_help"), false);
                    return 1;
                })
                .then(Commands.func_197056_a("blue", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // Suggested directions only; starter checks the word again, since any
                            // word can be typed.
                            for (String blue : new String[]{"east", "north", "south", "west"}) {
                                builder.suggest(blue);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> starter(context.getSource(), StringArgumentType.getString(context, "blue"))))
                .then(Commands.func_197057_a("reroll")
                        .requires(source -> source.func_197034_c(2))
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c()).executes(context -> {
                            ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
                            // The target must be in a runtime world, otherwise the reroll is
                            // denied without touching the account.
                            if (!LegacyRuntimeEvents.isWorld(target.func_71121_q())) {
                                return result(context.getSource(), false);
                            }
                            // Any queued layer transfer for the target is cancelled before the
                            // starter keys are removed.
                            LayerWorlds.cancel(target.func_110124_au());
                            LegacyRuntimeData data = LegacyRuntimeData.get(target.func_71121_q());
                            CompoundNBT account = data.player(target.func_110124_au());
                            // Removing the chosen island, the pending nonce and its expiry lets
                            // the target run the starter command again, since starter refuses
                            // while "Starter" exists or the pending time lies in the future.
                            account.func_82580_o("Starter");
                            account.func_82580_o("StarterPending");
                            account.func_82580_o("StarterPendingUntil");
                            // Marks the runtime data as changed so the edited account is saved.
                            data.changed();
                            return result(context.getSource(), true);
                        }))));
    }

    /**
     * Builds the crew tree under the given root name; each action returns a boolean that result
     * reports.
     */
    private static LiteralArgumentBuilder<CommandSource> crew(String root) {
        return Commands.func_197057_a(root).requires(RuntimeCommands::active)
                .executes(context -> crewInfo(context.getSource()))
                .then(Commands.func_197057_a("info").executes(context -> crewInfo(context.getSource())))
                .then(Commands.func_197057_a("create")
                        .then(Commands.func_197056_a("name", StringArgumentType.greedyString())
                                .executes(context -> result(context.getSource(),
                                        LegacyCrews.create(context.getSource().func_197035_h(),
                                                StringArgumentType.getString(context, "name"))))))
                .then(Commands.func_197057_a("invite")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .executes(context -> {
                                    ServerPlayerEntity captain = context.getSource().func_197035_h();
                                    ServerPlayerEntity target = EntityArgument.func_197089_d(context, "player");
                                    boolean success = LegacyCrews.invite(captain, target);
                                    // The target is told about the invite only when
                                    // LegacyCrews.invite succeeds; the message carries the
                                    // captain's profile name and is sent with the captain's UUID
                                    // as sender.
                                    if (success) {
                                        target.func_145747_a(new TranslationTextComponent(
                                                "message.opwllegacy.runtime.crew_invited",
                                                captain.func_146103_bH().getName()), captain.func_110124_au());
                                    }
                                    return result(context.getSource(), success);
                                })))
                .then(Commands.func_197057_a("accept").executes(context -> result(context.getSource(),
                        LegacyCrews.accept(context.getSource().func_197035_h()))))
                .then(Commands.func_197057_a("leave").executes(context -> result(context.getSource(),
                        LegacyCrews.leave(context.getSource().func_197035_h()))))
                .then(Commands.func_197057_a("kick")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .executes(context -> result(context.getSource(),
                                        LegacyCrews.kick(context.getSource().func_197035_h(),
                                                EntityArgument.func_197089_d(context, "player").func_110124_au())))))
                .then(Commands.func_197057_a("transfer")
                        .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                                .executes(context -> result(context.getSource(),
                                        LegacyCrews.transfer(context.getSource().func_197035_h(),
                                                EntityArgument.func_197089_d(context, "player").func_110124_au())))))
                .then(Commands.func_197057_a("disband").executes(context -> result(context.getSource(),
                        LegacyCrews.disband(context.getSource().func_197035_h()))));
    }

    /**
     * Always resolves the server's overworld, whatever dimension the source is in; the admin
     * commands and activeServer rely on it, and admin seeds come from this level.
     */
    private static ServerWorld serverLevel(CommandSource source) {
        return source.func_197028_i().func_71218_a(World.field_234918_g_);
    }

    /**
     * Unlike active, this does not require an entity, so the console passes the check; subcommands
     * that need a player still fail for it when they look the player up.
     */
    private static boolean activeServer(CommandSource source) {
        return serverLevel(source) != null && LegacyRuntimeEvents.isWorld(serverLevel(source))
                && !(source.func_197022_f() instanceof FakePlayer);
    }

    /**
     * Requires a real player entity whose own level passes the runtime check, so console and
     * command-block sources are refused.
     */
    private static boolean active(CommandSource source) {
        return source.func_197022_f() instanceof ServerPlayerEntity && !(source.func_197022_f() instanceof FakePlayer)
                && LegacyRuntimeEvents.isWorld(((ServerPlayerEntity) source.func_197022_f()).func_71121_q());
    }

    /**
     * Shared reply: a success message or a failure message, and 1 or 0 as the Brigadier command
     * result.
     */
    private static int result(CommandSource source, boolean success) {
        if (success) {
            source.func_197030_a(new TranslationTextComponent("message.opwllegacy.runtime.success"), false);
        } else {
            source.func_197021_a(new TranslationTextComponent("message.opwllegacy.runtime.denied"));
        }
        return success ? 1 : 0;
    }

    /**
     * Looks up the player's crew id by UUID and shows its display name and member count.
     */
    private static int crewInfo(CommandSource source) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        String team = LegacyCrews.team(player.func_71121_q(), player.func_110124_au());
        source.func_197030_a(new TranslationTextComponent("message.opwllegacy.runtime.crew_info",
                LegacyCrews.display(player.func_71121_q(), team), LegacyCrews.members(player.func_71121_q(), team).size()), false);
        return 1;
    }

    private static int info(CommandSource source) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        // The island is found from the player's position by LegacyLogPose; when none is found the
        // request is denied.
        Optional<IslandDefinition> current = LegacyLogPose.current(player);
        if (!current.isPresent()) {
            return result(source, false);
        }
        IslandDefinition island = current.get();
        String owner = LegacyClaims.owner(player.func_71121_q(), island.getId());
        // The score shown is the calling player's own crew score on that island, rounded to a
        // whole number.
        source.func_197030_a(new TranslationTextComponent("message.opwllegacy.runtime.island_info", island.getName(),
                owner.isEmpty() ? "-" : LegacyCrews.display(player.func_71121_q(), owner),
                Math.round(LegacyClaims.score(player.func_71121_q(), island.getId(), LegacyCrews.team(player.func_71121_q(), player.func_110124_au())))), false);
        return 1;
    }

    private static int top(CommandSource source) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        Optional<IslandDefinition> current = LegacyLogPose.current(player);
        if (!current.isPresent()) {
            return result(source, false);
        }
        // Scores are read straight from saved data: the "Claims" section holds one compound per
        // island id, and each holds a "Scores" compound of crew id to points. A missing entry
        // reads as an empty compound, so the ranking prints nothing and still returns 1.
        CompoundNBT scores = LegacyRuntimeData.get(player.func_71121_q()).section("Claims")
                .func_74775_l(current.get().getId()).func_74775_l("Scores");
        List<String> teams = new ArrayList<>(scores.func_150296_c());
        // Negating the score sorts highest first, and ties fall back to alphabetical crew id:
        // scores a=5, b=9, c=5 give the order b, a, c.
        teams.sort(Comparator.comparingDouble((String team) -> -scores.func_74769_h(team)).thenComparing(team -> team));
        // At most ten lines are printed, numbered from 1.
        for (int index = 0; index < Math.min(10, teams.size()); index++) {
            String team = teams.get(index);
            source.func_197030_a(new StringTextComponent((index + 1) + ". " + LegacyCrews.display(player.func_71121_q(), team)
                    + " : " + Math.round(scores.func_74769_h(team))), false);
        }
        return 1;
    }

    private static int starter(CommandSource source, String blue) throws CommandSyntaxException {
        ServerPlayerEntity player = source.func_197035_h();
        // The direction is checked again because the argument accepts any word.
        if (!Arrays.asList("east", "north", "south", "west").contains(blue)) {
            return result(source, false);
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        CompoundNBT account = data.player(player.func_110124_au());
        long now = System.currentTimeMillis();
        // Denied if a starter is already set or a pending request has not expired; once the expiry
        // time has passed, a new request may overwrite the old mark.
        if (account.func_74764_b("Starter") || account.func_74763_f("StarterPendingUntil") > now) {
            return result(source, false);
        }
        Optional<IslandDefinition> island = LegacyStarterLayout.select(LegacyLogPose.seed(player), blue);
        if (!island.isPresent()) {
            return result(source, false);
        }
        // The nonce ties the teleport callbacks to this request; the pending mark expires after ten minutes.
        String nonce = UUID.randomUUID().toString();
        // The mark is written and saved before the teleport is queued so the check callback, which
        // re-reads the account, can find it.
        account.func_74778_a("StarterPending", nonce);
        account.func_74772_a("StarterPendingUntil", now + 600000L);
        data.changed();
        // The check runs against fresh account data and passes only if the player is still in a
        // runtime world, has no starter yet, the nonce still belongs to this request and the mark
        // has not expired; a later request's new nonce makes an older check fail.
        boolean queued = LayerWorlds.teleport(player, island.get(), candidate -> {
            CompoundNBT fresh = LegacyRuntimeData.get(candidate.func_71121_q()).player(candidate.func_110124_au());
            return LegacyRuntimeEvents.isWorld(candidate.func_71121_q()) && !fresh.func_74764_b("Starter") && nonce.equals(fresh.func_74779_i("StarterPending"))
                    && fresh.func_74763_f("StarterPendingUntil") > System.currentTimeMillis();
        }, arrived -> {
            // On arrival the island id is recorded as the player's starter, and the pending keys
            // are removed and saved.
            LegacyRuntimeData freshData = LegacyRuntimeData.get(arrived.func_71121_q());
            CompoundNBT fresh = freshData.player(arrived.func_110124_au());
            fresh.func_74778_a("Starter", island.get().getId());
            fresh.func_82580_o("StarterPending");
            fresh.func_82580_o("StarterPendingUntil");
            freshData.changed();
        });
        // If the teleport was not queued, the pending mark is removed at once so the player can
        // retry without waiting for it to expire.
        if (!queued) {
            account.func_82580_o("StarterPending");
            account.func_82580_o("StarterPendingUntil");
            data.changed();
        }
        return result(source, queued);
    }
}
