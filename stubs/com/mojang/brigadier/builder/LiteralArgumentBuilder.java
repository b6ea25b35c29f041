// Stand-in for Mojang's Brigadier com.mojang.brigadier.builder.LiteralArgumentBuilder: a fixed word in a command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() { return literal; }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public CommandNode<S> build() {
        // Here a plain CommandNode with null type; Brigadier builds a LiteralCommandNode.
        return withChildren(new CommandNode<>(literal, null, getCommand()));
    }
}
