/*
 * Chooses which elevator screen, if any, to open on the client.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.client.gui.ElevatorConfigScreen;
import net.jalsanex.corewithstuff.client.gui.ElevatorSelectionScreen;

public class ClientAccess {
    /**
     * Crouching opens the config screen even when isEmpty is true; otherwise the selection screen
     * opens only when isEmpty is true.
     */
    public static void openElevatorScreen(ElevatorBlockEntity elevator, boolean isCrouching, boolean isEmpty) {
        if (isCrouching) Minecraft.m_91087_().m_91152_(new ElevatorConfigScreen(elevator));
        else if (isEmpty) Minecraft.m_91087_().m_91152_(new ElevatorSelectionScreen(elevator));
    }
}
