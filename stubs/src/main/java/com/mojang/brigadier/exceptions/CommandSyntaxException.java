// Stand-in for Brigadier's CommandSyntaxException: only the members corewithstuff calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
