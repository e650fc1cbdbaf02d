// Stand-in for Mojang Brigadier's CommandSyntaxException (host API): a command line that cannot run, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
