// Stand-in for Mojang Brigadier's ArgumentBuilder (host API): a node of the command tree, its children and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private @Nullable Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public @Nullable Command<S> getCommand() {
        return command;
    }

    /** Stand-in only: whether this node takes {@code word}, putting an argument's value into {@code into}. */
    public abstract boolean parse(String word, Map<String, Object> into) throws CommandSyntaxException;
}
