// Stand-in for Minecraft's RenderStateShard: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class RenderStateShard {
    /**
     * Each of these shards sets up and clears nothing, unlike the game's, which change cull,
     * depth, blending, write-mask, lightmap and overlay state.
     */
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", () -> { }, () -> { });
    protected static final RenderStateShard f_110113_ = new RenderStateShard("lequal_depth_test", () -> { }, () -> { });
    protected static final RenderStateShard f_110114_ = new RenderStateShard("color_depth_write", () -> { }, () -> { });
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", () -> { }, () -> { });
    protected static final RenderStateShard f_110136_ = new RenderStateShard("lightning_transparency", () -> { }, () -> { });
    protected static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency", () -> { }, () -> { });
    protected static final RenderStateShard f_110152_ = new RenderStateShard("lightmap", () -> { }, () -> { });
    protected static final RenderStateShard f_110154_ = new RenderStateShard("overlay", () -> { }, () -> { });
    protected static final RenderStateShard f_173104_ = new RenderStateShard("rendertype_lightning_shader", () -> { }, () -> { });

    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final java.util.function.Supplier<ShaderInstance> shader;

        public ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader) {
            super("shader", () -> com.mojang.blaze3d.systems.RenderSystem.setShader(shader), () -> { });
            this.shader = shader;
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final net.minecraft.resources.ResourceLocation texture;

        public TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored, where the game sets the texture's filter from them.
            super("texture", () -> com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture), () -> { });
            this.texture = texture;
        }
    }
}
