// Stand-in for Minecraft's KeyMapping: only the members corewithstuff calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final String category;
    private final int defaultKey;
    private final InputConstants.Key key;
    private int clickCount;
    /** Every key mapping made, as the game keeps them (ALL); the keyboard handler clicks them. */
    private static final java.util.List<KeyMapping> ALL = new java.util.ArrayList<>();

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, key, category);
    }

    /**
     * The context is ignored here; Forge's KeyMapping keeps it to settle key conflicts.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.defaultKey = key;
        this.key = key == -1 ? InputConstants.f_84822_ : new InputConstants.Key("key.keyboard." + key, type, key);
        this.category = category;
        ALL.add(this);
    }

    /** click: a press of the key counts one click on each mapping bound to it, until it is consumed. */
    static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : ALL) if (m.key.m_84868_() == key.m_84868_() && m.key.m_84873_() == key.m_84873_()) m.clickCount++;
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
