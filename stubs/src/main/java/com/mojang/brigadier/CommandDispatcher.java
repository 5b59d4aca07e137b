// Stand-in for brigadier's com.mojang.brigadier.CommandDispatcher (called members only).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses a typed line for a source and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal at the root, merging into an existing one of the same name; gives the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw reader.error(context.getNodes().isEmpty() ? "Unknown command" : "Incorrect argument for command");
        }
        if (context.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        // Runs only the one command that parsing reached and returns its result; brigadier's
        // dispatcher also walks child contexts for redirects, applies redirect modifiers and
        // forks, and reports each result to a result consumer, none of which this stub does.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        State<S> state = parseNodes(root, new StringReader(input), new State<>(), source);
        // All parsed arguments, including those read before a redirect, go into this single
        // context, whereas brigadier hands the redirect target a child context that holds only the
        // arguments parsed after the redirect.
        CommandContext<S> context = new CommandContext<>(source, state.arguments, state.command, state.nodes);
        return new ParseResults<>(context, state.reader, state.exceptions);
    }

    /** Tries each usable child that may match at the reader; keeps the branch that got furthest without errors. */
    private State<S> parseNodes(CommandNode<S> node, StringReader original, State<S> state, S source) {
        State<S> best = null;
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            State<S> next = state.copy();
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (child instanceof ArgumentCommandNode) {
                    next.arguments.put(child.getName(), value);
                }
            } catch (CommandSyntaxException invalid) {
                errors.put(child, invalid);
                continue;
            }
            next.command = child.getCommand();
            next.nodes.add(child);
            State<S> result;
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                result = parseNodes(child.getRedirect() == null ? child : child.getRedirect(), reader, next, source);
            } else {
                next.reader = reader;
                result = next;
            }
            if (best == null || result.betterThan(best)) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        state.reader = original;
        state.exceptions = errors;
        return state;
    }

    private static final class State<S> {
        final Map<String, Object> arguments = new HashMap<>();
        final List<CommandNode<S>> nodes = new ArrayList<>();
        Command<S> command;
        StringReader reader;
        Map<CommandNode<S>, CommandSyntaxException> exceptions = Collections.emptyMap();

        State<S> copy() {
            State<S> copy = new State<>();
            copy.arguments.putAll(arguments);
            copy.nodes.addAll(nodes);
            copy.command = command;
            return copy;
        }

        boolean betterThan(State<S> other) {
            if (reader.canRead() != other.reader.canRead()) {
                return !reader.canRead();
            }
            return exceptions.isEmpty() && !other.exceptions.isEmpty();
        }
    }
}
