// Stand-in for Mojang Brigadier's LiteralArgumentBuilder (host API): a node matching one fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> into) {
        return literal.equals(word);
    }
}
