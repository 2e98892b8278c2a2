// Stand-in for Brigadier's SuggestionProvider: only the members corewithstuff calls.
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<T> {
}
