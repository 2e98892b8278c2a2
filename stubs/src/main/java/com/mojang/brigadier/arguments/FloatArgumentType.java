// Stand-in for Brigadier's FloatArgumentType: only the members corewithstuff calls.
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
