// Stand-in for Brigadier's Suggestions: only the members corewithstuff calls.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
