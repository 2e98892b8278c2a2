// Stand-in for Forge's RegisterGuiOverlaysEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus event: HUD layers are registered in the order they are drawn. */
public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;
    /** The overlays registered, by id, in drawing order. */
    public final java.util.Map<String, IGuiOverlay> overlays = new java.util.LinkedHashMap<>();

    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
    }

    /** Registers the overlay above all others (drawn last). */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.put(modId + ":" + id, overlay);
    }
}
