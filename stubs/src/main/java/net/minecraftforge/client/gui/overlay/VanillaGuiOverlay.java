// Stand-in for Forge's VanillaGuiOverlay: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    CHAT_PANEL("chat_panel");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.type = new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation("minecraft", id));
    }

    public NamedGuiOverlay type() { return type; }
}
