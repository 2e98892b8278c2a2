// Stand-in for Minecraft's Lighting: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

/** GUI item lighting setup; nothing is drawn here. */
public class Lighting {
    public static void m_84931_() { }

    public static void m_84930_() { }
}
