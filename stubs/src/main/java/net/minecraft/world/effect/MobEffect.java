// Stand-in for Minecraft's MobEffect: only the members corewithstuff calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> attributeModifiers = new java.util.LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    /** Runs each tick that m_6584_ allows while the effect is on. */
    public void m_6742_(net.minecraft.world.entity.LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public MobEffect m_19472_(net.minecraft.world.entity.ai.attributes.Attribute attribute, String uuid, double amount,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new net.minecraft.world.entity.ai.attributes.AttributeModifier(java.util.UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    /** Adds this effect's attribute modifiers (amount scaled by amplifier + 1). */
    public void m_6385_(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
        for (var e : attributeModifiers.entrySet()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = attributes.m_22146_(e.getKey());
            if (instance == null) continue;
            net.minecraft.world.entity.ai.attributes.AttributeModifier m = e.getValue();
            instance.m_22130_(m);
            // Each modifier here is named effect, unlike Minecraft, which names it by the effect's
            // description id and amplifier. The amount still scales by amplifier + 1, so 0.5 at
            // amplifier 2 adds 1.5.
            instance.m_22125_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(m.m_22209_(), "effect", m.m_22218_() * (amplifier + 1), m.m_22217_()));
        }
    }

    public void m_6386_(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
        for (var e : attributeModifiers.entrySet()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = attributes.m_22146_(e.getKey());
            if (instance != null) instance.m_22130_(e.getValue());
        }
    }
}
