// Stand-in for Minecraft's MutableComponent: only the members corewithstuff calls (styles kept as plain data).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key != null ? key : text);
        // Minecraft resolves a translatable through the language and fills its arguments in. Here
        // key "a.b" with args "X", "Y" gives "a.b[X, Y]".
        if (key != null && args.length > 0) {
            sb.append('[');
            for (int i = 0; i < args.length; i++) sb.append(i > 0 ? ", " : "").append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            sb.append(']');
        }
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent m_130948_(Style s) { this.style = s; return this; }

    public MutableComponent m_130940_(ChatFormatting f) { this.style = style.m_131157_(f); return this; }

    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) m_130940_(f);
        return this;
    }

    @Override
    public String toString() { return getString(); }
}
