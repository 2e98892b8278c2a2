// Stand-in for Minecraft's MobEffects: only the members corewithstuff calls.
package net.minecraft.world.effect;

/** Vanilla effects the mod names; in the stand-in they carry no behaviour of their own. */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19598_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF) { };
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
    public static final MobEffect f_19617_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF) { };
    public static final MobEffect f_19619_ = new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF) { };
}
