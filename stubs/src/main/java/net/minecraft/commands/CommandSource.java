// Stand-in for Minecraft's CommandSource: only the members corewithstuff calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** A source that drops what it is told. */
    CommandSource f_80164_ = message -> { };

    void m_213846_(Component message);
}
