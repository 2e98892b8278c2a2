// Stand-in for Brigadier's SuggestionsBuilder: only the members corewithstuff calls.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
