// Stand-in for Forge's RegisterShadersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterShadersEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.server.packs.resources.ResourceProvider resourceProvider;

    public RegisterShadersEvent(net.minecraft.server.packs.resources.ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public net.minecraft.server.packs.resources.ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    /** Hands the loaded shader to its consumer, as the game does once loading is done. */
    public void registerShader(net.minecraft.client.renderer.ShaderInstance shader,
                               java.util.function.Consumer<net.minecraft.client.renderer.ShaderInstance> onLoaded) {
        // Called at once, not after all shaders load.
        onLoaded.accept(shader);
    }
}
