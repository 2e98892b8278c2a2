/*
 * A textured particle that grows from zero to a base scale, holds, shrinks back and fades its
 * alpha near the end, coloured from a packed RGB int. The constructor stores the colour channels,
 * the target colour and the base scale. Each tick, m_5989_ derives lifeRatio from f_107224_ over
 * f_107225_ and sets scale and alpha from it.
 */
package net.jalsanex.corewithstuff.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

public class EnergyAuraParticle extends TextureSheetParticle {

    /**
     * The full size held during the middle phase; the other phases scale between zero and this.
     */
    private final float baseScale;
    private final float targetRed;
    private final float targetGreen;
    private final float targetBlue;

    protected EnergyAuraParticle(ClientLevel pLevel, double pX, double pY, double pZ, double pXSpeed, double pYSpeed, double pZSpeed, int pColor, float pScale) {
        super(pLevel, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        this.f_107215_ = pXSpeed;
        this.f_107216_ = pYSpeed;
        this.f_107217_ = pZSpeed;

        // Each byte of pColor is divided by 255, e.g. 0xFF8000 gives 1.0, about 0.502 and 0.
        this.f_107227_ = ((pColor >> 16) & 0xFF) / 255F;
        this.f_107228_ = ((pColor >> 8) & 0xFF) / 255F;
        this.f_107229_ = (pColor & 0xFF) / 255F;
        this.targetRed = this.f_107227_;
        this.targetGreen = this.f_107228_;
        this.targetBlue = this.f_107229_;

        this.baseScale = pScale;
        // Starts at zero so the particle grows in from nothing.
        this.f_107663_ = 0.0F;
        // Lifetime is 20 plus a value from m_188503_(20) on f_107223_.
        this.f_107225_ = 20 + this.f_107223_.m_188503_(20);
        this.f_172258_ = 0.9F;
    }

    // TICK
    @Override
    public void m_5989_() {
        super.m_5989_();

        // 1. SMOOTH COLOR TRANSITION
        float lerpSpeed = 0.1F;
        this.f_107227_ = Mth.m_14179_(lerpSpeed, this.f_107227_, this.targetRed);
        this.f_107228_ = Mth.m_14179_(lerpSpeed, this.f_107228_, this.targetGreen);
        this.f_107229_ = Mth.m_14179_(lerpSpeed, this.f_107229_, this.targetBlue);

        // 2. GROW AND SHRINK BEHAVIOR
        float lifeRatio = (float) this.f_107224_ / this.f_107225_;
        float peakTime = 0.2F; // grow for the first 20%, hold, shrink over the last 30%

        if (lifeRatio < peakTime) {
            // First 20%: Grow
            // progression from 0.0 to 1.0 within growth phase
            float progress = lifeRatio * 5.0F;
            this.f_107663_ = Mth.m_14179_(progress, 0.0F, this.baseScale);
        } else if (lifeRatio > 0.7F) {
            // After 70%: Shrink to death
            float progress = (lifeRatio - 0.7F) / 0.3F;
            this.f_107663_ = Mth.m_14179_(progress, this.baseScale, 0.0F);
        } else {
            this.f_107663_ = this.baseScale;
        }

        // 3. ALPHA FADE
        if (lifeRatio > 0.8F) {
            // Overlaps the shrink phase: at lifeRatio 0.9 alpha is 0.5, and it reaches 0 at
            // lifeRatio 1.
            this.f_107230_ = 1.0F - ((lifeRatio - 0.8F) * 5.0F);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return CoreRenderTypes.ADDITIVE_GLOW;
    }
}
