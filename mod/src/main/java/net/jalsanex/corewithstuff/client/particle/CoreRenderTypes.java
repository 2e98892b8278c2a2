/*
 * Holds one particle render type. Its begin method sets up additive blending and turns depth
 * writes off; its end method draws and then puts the blend function and depth mask back to their
 * defaults.
 */
package net.jalsanex.corewithstuff.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/** Particle render types of the mod. */
public final class CoreRenderTypes {

    /**
     * Particle-sheet sprites blended additively (source alpha, one) without depth writes, so
     * overlapping glows brighten each other.
     */
    public static final ParticleRenderType ADDITIVE_GLOW = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            // With depth writes off, a glow drawn first does not hide glows drawn behind it later.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // The builder is started in quad mode with the format f_85813_, which the particles
            // then fill.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            // These restore the default state so render types drawn afterwards are neither
            // additive nor missing their depth writes.
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "corewithstuff:additive_glow";
        }
    };

    private CoreRenderTypes() {
    }
}
