// Stand-in for Minecraft's Screenshot: only the members corewithstuff calls.
package net.minecraft.client;

public class Screenshot {
    /** Saves the render target as screenshots/<name> under the game dir (no GPU: a blank image of its size). */
    public static void m_92295_(java.io.File gameDir, String name, com.mojang.blaze3d.pipeline.RenderTarget target, java.util.function.Consumer<net.minecraft.network.chat.Component> messages) {
        // Throws on a null name; the game names by time.
        java.io.File file = new java.io.File(new java.io.File(gameDir, "screenshots"), name);
        try (com.mojang.blaze3d.platform.NativeImage image = new com.mojang.blaze3d.platform.NativeImage(target.f_83915_, target.f_83916_, false)) {
            file.getParentFile().mkdirs();
            image.m_85056_(file);
            messages.accept(net.minecraft.network.chat.Component.m_237110_("screenshot.success", file.getName()));
        } catch (java.io.IOException e) {
            messages.accept(net.minecraft.network.chat.Component.m_237110_("screenshot.failure", e.getMessage()));
        }
    }
}
