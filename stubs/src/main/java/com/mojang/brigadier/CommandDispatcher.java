// Stand-in for Mojang Brigadier's CommandDispatcher (host API): the command tree, and parsing and running a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds a top-level command (the stand-in keeps the builders as the tree's nodes). */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Follows the words of {@code input} down the tree (at each node literals first, then arguments,
     * each parsed from one word) and runs the command of the node it ends on.
     *
     * @throws CommandSyntaxException when a word fits no child (an argument's own parse error if one
     *                                was tried) or the last node has no command
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        final Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split(" +")) {
            final List<ArgumentBuilder<S, ?>> children = node.getArguments().stream()
                    .sorted(Comparator.comparing(c -> !(c instanceof LiteralArgumentBuilder))).toList();
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : children) {
                try {
                    if (child.parse(word, arguments)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
