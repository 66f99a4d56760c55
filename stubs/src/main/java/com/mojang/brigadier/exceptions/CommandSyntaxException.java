// Stand-in for Mojang brigadier's CommandSyntaxException: a typed command line that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * A plain message, unlike brigadier's exception type and Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
