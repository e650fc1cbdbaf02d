// Stand-in for Mojang Brigadier's BoolArgumentType (host API): true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * One word only; Brigadier's reads a StringReader, taking quoted true or false too.
     */
    @Override
    public Boolean parse(String word) throws CommandSyntaxException {
        if (word.equals("true") || word.equals("false")) return Boolean.parseBoolean(word);
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + word + "'");
    }
}
