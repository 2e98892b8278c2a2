// Stand-in for Minecraft's InputConstants: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** A key or mouse button: its translation name, kind and code. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        public Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() { return type; }

        public int m_84873_() { return value; }

        public net.minecraft.network.chat.Component m_84875_() { return net.minecraft.network.chat.Component.m_237115_(name); }
    }

    public static final Key f_84822_ = new Key("key.keyboard.unknown", Type.KEYSYM, -1);
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** There is no window to ask: a key is down while the host's keyboard holds it. */
    public static boolean m_84830_(long window, int key) { return standin.Sides.heldKeys.contains(key); }
}
