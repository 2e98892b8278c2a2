// Stand-in for Brigadier's StringReader: only the members corewithstuff calls.
package com.mojang.brigadier;

public class StringReader {
}
