// Stand-in for Forge's EntityRenderersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
