/*
 * Hands the client a new MixerTextEditScreen built for the given block entity; the class only
 * holds this static helper and cannot be instantiated.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;
import net.jalsanex.corewithstuff.client.gui.MixerTextEditScreen;

public final class ClientBlockMixerHooks {
    private ClientBlockMixerHooks() {}

    public static void openTextEditScreen(BlockMixerBlockEntity blockEntity) {
        Minecraft.m_91087_().m_91152_(new MixerTextEditScreen(blockEntity));
    }
}
