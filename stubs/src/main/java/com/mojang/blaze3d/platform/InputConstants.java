// Stand-in for Minecraft's InputConstants: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Key {
    }
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** There is no window to ask: no key is held. */
    public static boolean m_84830_(long window, int key) { return false; }
}
