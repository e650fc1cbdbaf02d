// Stand-in for Mojang Brigadier's ArgumentType (host API): reads an argument's value (here from one word).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
