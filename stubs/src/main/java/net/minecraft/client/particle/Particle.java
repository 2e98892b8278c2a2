// Stand-in for Minecraft's Particle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public abstract class Particle {
    protected final net.minecraft.client.multiplayer.ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107220_;
    protected final net.minecraft.util.RandomSource f_107223_ = net.minecraft.util.RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;

    protected Particle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = this.f_107209_ = x;
        this.f_107213_ = this.f_107210_ = y;
        this.f_107214_ = this.f_107211_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    protected Particle(net.minecraft.client.multiplayer.ClientLevel level, double x, double y, double z,
                       double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        // Speeds are kept exactly as given, while the game's Particle adds random spread to each
        // speed, rescales them and adds a small upward push.
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
    }

    /** One tick: ages the particle and moves it by its speed, which friction then slows. */
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.f_107216_ -= 0.04D * this.f_107226_;
        // Moves by plain addition with no block collision and no extra ground slowdown, unlike the
        // game's move step.
        this.f_107212_ += this.f_107215_;
        this.f_107213_ += this.f_107216_;
        this.f_107214_ += this.f_107217_;
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
    }

    public void m_107274_() {
        this.f_107220_ = true;
    }

    public abstract ParticleRenderType m_7556_();
}
