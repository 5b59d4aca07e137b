// Stand-in for brigadier's com.mojang.brigadier.builder.ArgumentBuilder (called members only).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

/** Collects a node's command, requirement, redirect and children; T is the concrete builder. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> children = new RootCommandNode<>();
    Command<S> command;
    Predicate<S> requirement = source -> true;
    CommandNode<S> redirect;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        if (redirect != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        children.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Continues parsing with target's children after this node. */
    public T redirect(CommandNode<S> target) {
        if (!children.getChildren().isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.redirect = target;
        return getThis();
    }

    /** Adds the collected children to the built node. */
    <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : children.getChildren()) {
            node.addChild(child);
        }
        return node;
    }
}
