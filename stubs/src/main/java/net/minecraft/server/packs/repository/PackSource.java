// Stand-in for Minecraft's PackSource: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public interface PackSource {
    /** Decorates a pack's title with where it comes from. */
    Component m_10540_(Component name);

    /** Whether packs from this source are selected without the player choosing them. */
    boolean m_245251_();
}
