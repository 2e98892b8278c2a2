// Stand-in for Minecraft's SoundType: only the members corewithstuff calls.
package net.minecraft.world.level.block;

/**
 * Minecraft's SoundType also holds break, step, place, hit and fall sounds, with getters for all
 * of them; this stub keeps only volume and pitch, and has no getters.
 */
public class SoundType {
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154655_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154659_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154660_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154663_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154669_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154677_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56725_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56726_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56728_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56739_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56746_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56747_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56749_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56754_ = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

}
