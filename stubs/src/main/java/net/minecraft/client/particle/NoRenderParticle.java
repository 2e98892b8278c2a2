// Stand-in for Minecraft's NoRenderParticle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class NoRenderParticle extends Particle {
    protected NoRenderParticle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                               double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return NO_RENDER;
    }

    private static final ParticleRenderType NO_RENDER = new ParticleRenderType() {
        @Override
        public void m_6505_(com.mojang.blaze3d.vertex.BufferBuilder builder, net.minecraft.client.renderer.texture.TextureManager textureManager) { }

        @Override
        public void m_6294_(com.mojang.blaze3d.vertex.Tesselator tesselator) { }
    };
}
