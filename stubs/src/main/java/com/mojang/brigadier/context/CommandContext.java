// Stand-in for Brigadier's CommandContext: only the members corewithstuff calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
