// Stand-in for Minecraft's TextureSheetParticle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public abstract class TextureSheetParticle extends Particle {
    /** Half the quad's edge, in blocks. */
    protected float f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
