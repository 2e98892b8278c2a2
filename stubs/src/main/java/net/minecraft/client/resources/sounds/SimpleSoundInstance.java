// Stand-in for Minecraft's SimpleSoundInstance: only the members corewithstuff calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;
    private final SoundSource source;
    private final double x, y, z;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this(sound, SoundSource.MASTER, 1.0F, pitch, null, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Volume and random source are ignored and never stored, unlike Minecraft's, which keeps the
     * volume and uses the random.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        this.sound = sound;
        this.pitch = pitch;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public SoundSource m_8070_() { return source; }
    @Override public double m_7772_() { return x; }
    @Override public double m_7780_() { return y; }
    @Override public double m_7778_() { return z; }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch); }
    public static SimpleSoundInstance m_263171_(net.minecraft.core.Holder<SoundEvent> sound, float pitch) { return new SimpleSoundInstance(sound.m_203334_(), pitch); }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, null, 0.0D, 0.0D, 0.0D); }
}
