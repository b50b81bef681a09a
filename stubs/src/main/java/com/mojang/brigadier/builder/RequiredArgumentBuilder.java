/* Plain stand-in for Brigadier's RequiredArgumentBuilder (not Brigadier's code): a named argument. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    /** The only argument type here, the greedy string, takes all of the rest. */
    @Override
    public String parse(String input, CommandContext<S> context) {
        context.putArgument(name, type.parse(input));
        return "";
    }
}
