// Stand-in for Mojang brigadier's ArgumentBuilder: collects a node's command and the nodes below it.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    /**
     * Kept unbuilt until build() here; brigadier builds the child at once, so later changes to it
     * are lost there.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }

    public abstract LiteralCommandNode<S> build();
}
