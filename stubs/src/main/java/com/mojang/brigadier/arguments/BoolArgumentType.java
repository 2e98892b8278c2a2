// Stand-in for Brigadier's BoolArgumentType: only the members corewithstuff calls.
package com.mojang.brigadier.arguments;

public class BoolArgumentType {
}
