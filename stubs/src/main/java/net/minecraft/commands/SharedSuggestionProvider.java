// Stand-in for Minecraft's SharedSuggestionProvider: only the members corewithstuff calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
