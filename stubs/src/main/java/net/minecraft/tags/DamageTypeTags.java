// Stand-in for Minecraft's DamageTypeTags: only the members corewithstuff calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags; what they hold comes from the data packs' tags/damage_type. */
public class DamageTypeTags {
    public static final TagKey<DamageType> f_268745_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("is_fire"));
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_invulnerability"));
    public static final TagKey<DamageType> f_268725_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("burns_armor_stands"));
}
