// Stand-in for Minecraft's KeyMapping: only the members corewithstuff calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final String category;
    private final int defaultKey;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, key, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.defaultKey = key;
        this.key = key == -1 ? InputConstants.f_84822_ : new InputConstants.Key("key.keyboard." + key, type, key);
        this.category = category;
    }

    /** Each press counts as one click until it is consumed. */
    public void m_7249_(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public InputConstants.Key getKey() { return key; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's name. */
    public net.minecraft.network.chat.Component m_90863_() { return key.m_84875_(); }
}
