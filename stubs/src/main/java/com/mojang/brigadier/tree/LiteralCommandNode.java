// Stand-in for Mojang brigadier's LiteralCommandNode: one word of a command, its command and the words that may follow.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
    private final String literal;
    private final Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public String getLiteral() { return literal; }

    public Command<S> getCommand() { return command; }

    public LiteralCommandNode<S> getChild(String name) { return children.get(name); }

    public Collection<LiteralCommandNode<S>> getChildren() { return children.values(); }

    /**
     * Replaces a same-named child; brigadier merges the new node's children into the old one.
     */
    public void addChild(LiteralCommandNode<S> node) { children.put(node.getLiteral(), node); }
}
