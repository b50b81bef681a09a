/* Plain stand-in for Brigadier's LiteralArgumentBuilder (not Brigadier's code): one fixed word. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public String parse(String input, CommandContext<S> context) {
        if (input.equals(literal)) {
            return "";
        }
        // Extra spaces after the word are trimmed away here, while Brigadier takes exactly one
        // space between words.
        return input.startsWith(literal + " ") ? input.substring(literal.length() + 1).trim() : null;
    }
}
