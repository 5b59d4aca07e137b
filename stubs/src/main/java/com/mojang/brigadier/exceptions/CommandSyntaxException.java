// Stand-in for brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (called members only).
package com.mojang.brigadier.exceptions;

/** A command line or argument that cannot be parsed, or a command refusing its input. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage) {
        this(rawMessage, null, -1);
    }

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message text without the position. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The message with, when known, the position and the text leading up to it. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int at = Math.min(cursor, input.length());
        return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "")
                + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
