// Stand-in for Mojang logging's LogUtils: only the members corewithstuff calls.
package com.mojang.logging;

public class LogUtils {
}
