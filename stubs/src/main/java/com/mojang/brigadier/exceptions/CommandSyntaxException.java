// Stand-in for Brigadier's CommandSyntaxException: only the members corewithstuff calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Messages here are bare strings, and getMessage gives no input or cursor context, unlike
     * Brigadier's.
     */
    public CommandSyntaxException(String message) { super(message, null, false, false); }

    /** The message without the input context. */
    public com.mojang.brigadier.Message getRawMessage() { return () -> getMessage(); }
}
