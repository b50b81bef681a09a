/*
 * Plain stand-in for Brigadier's CommandDispatcher (not Brigadier's code): walks the registered
 * tree word by word and runs the command of the node where the input ends.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns nothing, unlike Brigadier, which returns the built node and merges a root of the
     * same name into the existing one; here such a root is just appended, and the first registered
     * one that matches wins.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            String left = null;
            for (ArgumentBuilder<S, ?> candidate : nodes) {
                left = candidate.parse(rest, context);
                if (left != null) {
                    node = candidate;
                    break;
                }
            }
            if (left == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            rest = left;
            nodes = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }
}
