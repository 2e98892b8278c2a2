// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members corewithstuff calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
