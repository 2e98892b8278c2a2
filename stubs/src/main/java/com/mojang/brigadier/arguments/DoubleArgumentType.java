// Stand-in for Brigadier's DoubleArgumentType: only the members corewithstuff calls.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
