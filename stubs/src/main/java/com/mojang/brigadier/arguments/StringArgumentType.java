// Stand-in for Brigadier's StringArgumentType: only the members corewithstuff calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
