// Stand-in for brigadier's com.mojang.brigadier.tree.ArgumentCommandNode (called members only).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.function.Predicate;

public final class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
            CommandNode<S> redirect, SuggestionProvider<S> customSuggestions) {
        super(command, requirement, redirect);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Brigadier lets a runtime exception thrown by the argument type propagate; this stub
        // instead moves the cursor back to where the argument began and rethrows it as a syntax
        // error.
        try {
            return type.parse(reader);
        } catch (RuntimeException invalid) {
            reader.setCursor(start);
            throw reader.error(String.valueOf(invalid.getMessage()));
        }
    }

    @Override
    public String toString() {
        return "<argument " + name + ":" + type.getClass().getSimpleName() + ">";
    }
}
