// Stand-in for DataFixerUpper's Codec: only the members corewithstuff calls.
package com.mojang.serialization;

public class Codec<T> {
}
