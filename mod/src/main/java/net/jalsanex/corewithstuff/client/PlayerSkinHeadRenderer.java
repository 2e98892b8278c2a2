/*
 * Draws a player's face by name, finding the skin first on the local player and then among
 * PlayerInfo entries from m_91403_(), with names compared case-insensitively. draw reports whether
 * a skin was found. drawOrInitial falls back to a bordered square with the name's first letter, or
 * "?" when the name is null or blank. Lookups are not cached, so each call searches again.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

public final class PlayerSkinHeadRenderer {

    private PlayerSkinHeadRenderer() {
    }

    public static boolean draw(GuiGraphics graphics, String playerName, int x, int y, int size) {
        ResourceLocation skin = skinFor(playerName);
        if (skin == null) {
            return false;
        }
        // Size is passed as at least 1, so zero or negative sizes do not reach the face renderer.
        PlayerFaceRenderer.m_280354_(graphics, skin, x, y, Math.max(1, size));
        return true;
    }

    public static void drawOrInitial(GuiGraphics graphics, Font font, String playerName, int x, int y, int size) {
        if (draw(graphics, playerName, x, y, size)) {
            return;
        }

        // Fallback square: a filled background, then one-pixel border lines along all four edges.
        int safeSize = Math.max(1, size);
        graphics.m_280509_(x, y, x + safeSize, y + safeSize, 0xFF263343);
        graphics.m_280509_(x, y, x + safeSize, y + 1, 0xFF526A84);
        graphics.m_280509_(x, y + safeSize - 1, x + safeSize, y + safeSize, 0xFF526A84);
        graphics.m_280509_(x, y, x + 1, y + safeSize, 0xFF526A84);
        graphics.m_280509_(x + safeSize - 1, y, x + safeSize, y + safeSize, 0xFF526A84);

        String initial = playerName == null || playerName.isBlank() ? "?" : String.valueOf(playerName.charAt(0)).toUpperCase();
        // The letter grows with squares larger than 16 pixels and is never scaled below 1; size 32
        // gives scale 2, size 10 gives 1. It is drawn centred after translating to the square's
        // centre, lifted by half the font height.
        float scale = Math.max(1.0F, safeSize / 16.0F);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + safeSize / 2.0F, y + safeSize / 2.0F, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280137_(font, initial, 0, -font.f_92710_ / 2, 0xFFFFFFFF);
        graphics.m_280168_().m_85849_();
    }

    private static ResourceLocation skinFor(String playerName) {
        // Names are trimmed before comparing, so " Steve " matches Steve. A null or blank name
        // returns null, which makes draw return false.
        String wanted = playerName == null ? "" : playerName.trim();
        if (wanted.isBlank()) {
            return null;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return null;
        }
        // The local player is checked first, so their own face resolves even when m_91403_() is
        // null.
        if (minecraft.f_91074_ != null
                && minecraft.f_91074_.m_36316_() != null
                && minecraft.f_91074_.m_36316_().getName() != null
                && minecraft.f_91074_.m_36316_().getName().equalsIgnoreCase(wanted)) {
            return minecraft.f_91074_.m_108560_();
        }
        if (minecraft.m_91403_() == null) {
            return null;
        }
        // Any exception during the scan is swallowed and treated as no skin, so callers fall back
        // instead of failing.
        try {
            for (PlayerInfo info : minecraft.m_91403_().m_105142_()) {
                if (info == null || info.m_105312_() == null || info.m_105312_().getName() == null) {
                    continue;
                }
                if (info.m_105312_().getName().equalsIgnoreCase(wanted)) {
                    return info.m_105337_();
                }
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }
}
