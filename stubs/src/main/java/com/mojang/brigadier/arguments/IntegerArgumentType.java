// Stand-in for Brigadier's IntegerArgumentType: only the members corewithstuff calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
