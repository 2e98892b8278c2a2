// Stand-in for Minecraft's CommandSource: only the members corewithstuff calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
