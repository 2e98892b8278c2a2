// Stand-in for Minecraft's DamageSource: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** A hurt's cause: its damage type. */
public class DamageSource {
    private final Holder<DamageType> type;

    private net.minecraft.world.entity.Entity directEntity;
    private net.minecraft.world.entity.Entity causingEntity;

    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    public DamageSource(Holder<DamageType> type, net.minecraft.world.entity.Entity directEntity, net.minecraft.world.entity.Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the attacker, or a projectile's owner). */
    public net.minecraft.world.entity.Entity m_7639_() { return causingEntity; }

    /** The damage type's message id. */
    public String m_19385_() { return type.m_203334_().msgId(); }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    /** Whether the damage type is in the tag. */
    public boolean m_269533_(net.minecraft.tags.TagKey<DamageType> tag) { return tag.values.contains(type.m_203334_()); }
}
