// Stand-in for Forge's RenderGuiOverlayEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraftforge.client.gui.overlay.NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(net.minecraftforge.client.gui.overlay.NamedGuiOverlay overlay) { this.overlay = overlay; }

    public net.minecraftforge.client.gui.overlay.NamedGuiOverlay getOverlay() { return overlay; }

    /** Fired before a HUD layer is drawn; cancelling skips it. */
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(net.minecraftforge.client.gui.overlay.NamedGuiOverlay overlay) { super(overlay); }

        @Override
        public boolean isCancelable() { return true; }
    }

    /** Fired after a HUD layer is drawn. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(net.minecraftforge.client.gui.overlay.NamedGuiOverlay overlay) { super(overlay); }
    }
}
