/*
 * Declares the mod's custom mob effects and registers them through one DeferredRegister under the
 * corewithstuff namespace. Each is an anonymous MobEffect subclass. Its m_6742_ body does the
 * per-tick work, and its m_6584_ uses the remaining duration to decide on which ticks that body
 * runs. ELECTROCUTED and STUNNED each attach five attribute modifiers. TIME_IMMUNITY overrides
 * only m_6584_.
 */
package net.jalsanex.corewithstuff.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    /**
     * The suppliers given to register do not run here. Each effect is built during registration,
     * so a RegistryObject can be resolved with get() only after that.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "corewithstuff");

    /**
     * m_6584_ returns true, so m_6742_ runs on every tick and passes the constant 40 each time,
     * whatever the amplifier.
     */
    public static final RegistryObject<MobEffect> BURNING = EFFECTS.register("burning",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0xFF5500) {
                @Override
                public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
                    pLivingEntity.m_7311_(40);
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            });

    /**
     * Same every-tick pattern as BURNING, with the constant 150. pAmplifier is ignored, so higher
     * levels behave like level 0.
     */
    public static final RegistryObject<MobEffect> FREEZING = EFFECTS.register("freezing",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x55FFFF) {
                @Override
                public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
                    pLivingEntity.m_146917_(150);
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            });

    /**
     * Beneficial counterpart: each tick it passes 0 to the call BURNING uses. It calls m_20095_
     * only when m_6060_() is true.
     */
    public static final RegistryObject<MobEffect> NO_BURN = EFFECTS.register("noburn",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF4500) {
                @Override
                public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
                    pLivingEntity.m_7311_(0);
                    if(pLivingEntity.m_6060_()) {
                        pLivingEntity.m_20095_();
                    }
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            });
    public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8B0000) {
                @Override
                public void m_6742_(LivingEntity entity, int amplifier) {
                    // A Player for whom m_7500_() is true returns before any damage or particles.
                    if (entity instanceof Player player && player.m_7500_()) return;

                    // Damage grows with the amplifier: amplifier 0 deals 1.0 per run, amplifier 2
                    // deals 3.0.
                    entity.m_6469_(entity.m_269291_().m_269264_(), 1.0f + amplifier);

                    // The particle call needs a ServerLevel. On any other level the damage still
                    // applies, but no particles are sent.
                    if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                        // Three particles, spread 0.1 on each axis, speed 0.05, with 1.0 added to
                        // the m_20186_ value.
                        serverLevel.m_8767_(ParticleTypes.f_123798_,
                                entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(),
                                3, 0.1, 0.1, 0.1, 0.05);
                    }
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) {
                    // Runs only when the remaining duration is a multiple of 20. A 100-tick effect
                    // fires when it reads 100, 80, 60 and so on.
                    return pDuration % 20 == 0;
                }
            });
    public static final RegistryObject<MobEffect> REJUVENATION = EFFECTS.register("rejuvenation",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x55FF55) {
                @Override
                public void m_6742_(LivingEntity entity, int amplifier) {
                    // Passes 1.0 plus the amplifier, so level 0 gives 1.0 and amplifier 1 gives
                    // 2.0.
                    entity.m_5634_(1.0f + amplifier);
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) {
                    // Fires on each remaining-duration value divisible by 10, twice as often as
                    // BLEEDING.
                    return pDuration % 10 == 0;
                }
            });
    public static final RegistryObject<MobEffect> ENLIGHTENMENT = EFFECTS.register("enlightenment",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFD700) {
                @Override
                public void m_6742_(LivingEntity entity, int amplifier) {
                    // Target is 4.0 per level: amplifier 0 gives 4.0, amplifier 1 gives 8.0.
                    float targetAbsorption = 4.0f * (amplifier + 1);
                    // Only raises the m_6103_() value up to the target. A current value of 10.0
                    // against a target of 4.0 is left alone.
                    if(entity.m_6103_() < targetAbsorption) {
                        entity.m_7911_(targetAbsorption);
                    }

                    // Harmful effects are gathered first and removed in a second loop, so the
                    // collection from m_21220_ is not changed while it is being iterated.
                    List<MobEffect> effectsToRemove = new ArrayList<>();
                    for(MobEffectInstance instance : entity.m_21220_()) {
                        // Matches only the HARMFUL category. This effect is BENEFICIAL, so it
                        // never removes itself.
                        if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                            effectsToRemove.add(instance.m_19544_());
                        }
                    }

                    for(MobEffect harmfulEffect : effectsToRemove) {
                        entity.m_21195_(harmfulEffect);
                    }
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            });

    // Holds the entity in place and freezes its rotation; the modifiers below cancel movement, attack and reach.
    public static final RegistryObject<MobEffect> ELECTROCUTED = EFFECTS.register("electrocuted",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 65535) {
                @Override
                public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
                    // Deals 1.0 damage only on ticks where m_188503_(15) on the level's f_46441_
                    // returns 0.
                    if(pLivingEntity.m_9236_().f_46441_.m_188503_(15) == 0) {
                        pLivingEntity.m_6469_(pLivingEntity.m_269291_().m_269548_(), 1.0f);
                    }
                    net.minecraft.world.phys.Vec3 delta = pLivingEntity.m_20184_();
                    // Zeroes the first and third arguments and keeps f_82480_ only when it is not
                    // positive: 0.3 becomes 0.0, while -0.5 stays -0.5.
                    pLivingEntity.m_20334_(0.0, Math.min(0.0, delta.f_82480_), 0.0);
                    // Each setter gets its matching stored field on every tick, so the four values
                    // stay at whatever those fields hold.
                    pLivingEntity.m_146926_(pLivingEntity.f_19860_);
                    pLivingEntity.m_146922_(pLivingEntity.f_19859_);
                    pLivingEntity.m_5616_(pLivingEntity.f_20886_);
                    pLivingEntity.m_5618_(pLivingEntity.f_20884_);
                }

                // MULTIPLY_TOTAL with -1.0 multiplies the final value by 1 + (-1.0) = 0, so four
                // modifiers drive their attributes to zero; the third adds a flat 1.0 instead.
                // Every id string differs from the others here and from STUNNED's, so the two
                // effects' modifiers stay distinct.
                @Override public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            }.m_19472_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, "c52fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, "d52fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, "e52fb4a8-6f7c-47b6-96a6-382a8dbfc578", 1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)
            .m_19472_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get(), "f52fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(), "a52fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
    /**
     * Same movement and rotation lock and same five modifier amounts as ELECTROCUTED, but without
     * the chance of damage.
     */
    public static final RegistryObject<MobEffect> STUNNED = EFFECTS.register("stunned",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x555555) {
                @Override
                public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
                    Vec3 delta = pLivingEntity.m_20184_();
                    pLivingEntity.m_20334_(0.0, Math.min(0.0, delta.f_82480_), 0.0);

                    pLivingEntity.m_146926_(pLivingEntity.f_19860_);
                    pLivingEntity.m_146922_(pLivingEntity.f_19859_);
                    pLivingEntity.m_5616_(pLivingEntity.f_20886_);
                    pLivingEntity.m_5618_(pLivingEntity.f_20884_);
                }
                @Override
                public boolean m_6584_(int pDuration, int pAmplifier) { return true; }
            }.m_19472_(Attributes.f_22279_, "112fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(Attributes.f_22281_, "122fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(Attributes.f_22278_, "132fb4a8-6f7c-47b6-96a6-382a8dbfc578", 1.0, AttributeModifier.Operation.ADDITION)
            .m_19472_(ForgeMod.BLOCK_REACH.get(), "142fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL)
            .m_19472_(ForgeMod.ENTITY_REACH.get(), "152fb4a8-6f7c-47b6-96a6-382a8dbfc578", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /**
     * There is no m_6742_ override, and m_6584_ always returns false, so this effect does no
     * per-tick work of its own.
     */
    public static final RegistryObject<MobEffect> TIME_IMMUNITY = EFFECTS.register("time_immunity",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 65535) {
                @Override public boolean m_6584_(int pDuration, int pAmplifier) {return false;}
            });
}
