/*
 * Handles the client shader registration event on the mod bus by loading three shader programs
 * from the corewithstuff namespace and handing each instance to the matching PlanetLayerRenderer
 * install method. All three use the same vertex format, f_85822_, so the shader definitions must
 * match it. An IOException from any load propagates out of the handler, and any shaders after it
 * in the order opaque, alpha, additive are not registered.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.PlanetLayerRenderer;

@Mod.EventBusSubscriber(
        modid = "corewithstuff",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class PlanetLayerShaderRegistry {

    private PlanetLayerShaderRegistry() {
    }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        register(event, "planet_layer_opaque", PlanetLayerRenderer::installOpaqueShader);
        register(event, "planet_layer_alpha", PlanetLayerRenderer::installAlphaShader);
        register(event, "planet_layer_additive", PlanetLayerRenderer::installAdditiveShader);
    }

    private static void register(
            RegisterShadersEvent event,
            String name,
            Consumer<ShaderInstance> installer
    ) throws IOException {
        // The name is resolved under the mod namespace, for example
        // corewithstuff:planet_layer_alpha.
        ShaderInstance shader = new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("corewithstuff", name),
                DefaultVertexFormat.f_85822_
        );
        // The installer goes to the event along with the shader, so PlanetLayerRenderer receives
        // its instance through that callback rather than from this class.
        event.registerShader(shader, installer);
    }
}
