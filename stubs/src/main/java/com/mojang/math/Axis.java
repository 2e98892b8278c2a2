// Stand-in for Minecraft's Axis: only the members corewithstuff calls.
package com.mojang.math;

public class Axis {
}
