// Stand-in for Brigadier's CommandDispatcher: only the members corewithstuff calls.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
