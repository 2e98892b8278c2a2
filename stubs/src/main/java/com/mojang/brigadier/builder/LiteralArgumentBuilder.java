// Stand-in for Brigadier's LiteralArgumentBuilder: only the members corewithstuff calls.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
