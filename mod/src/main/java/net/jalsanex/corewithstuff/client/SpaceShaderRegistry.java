/*
 * Builds the space sky ShaderInstance from the corewithstuff:space_sky resources when the client's
 * shader registration event fires, then hands it to SpaceSkyRenderer.installShader. Until that
 * callback runs, the renderer holds no shader and draws nothing.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the space sky shader through Forge's shader registration event. */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpaceShaderRegistry {

    private SpaceShaderRegistry() {}

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        // The vertex format must be the one drawFullscreenTriangle fills. An IOException from
        // loading propagates out of the handler.
        ShaderInstance shader = new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("corewithstuff", "space_sky"),
                DefaultVertexFormat.f_85814_
        );
        event.registerShader(shader, SpaceSkyRenderer::installShader);
    }
}
