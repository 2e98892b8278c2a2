// Stand-in for Minecraft's InputConstants: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Key {
    }
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
