/*
 * Static client entry points: open shows the designer screen for a menu id and its JSON, and
 * result forwards a server reply to that screen only if it is the current screen, otherwise
 * dropping it.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class CwsGuiDesignerClient {
    private CwsGuiDesignerClient() {
    }

    public static void open(ResourceLocation id, String json) {
        Minecraft.m_91087_().m_91152_(new CwsGuiDesignerScreen(id, json));
    }

    public static void result(boolean success, String message) {
        if (Minecraft.m_91087_().f_91080_ instanceof CwsGuiDesignerScreen screen) {
            screen.acceptServerResult(success, message);
        }
    }
}
