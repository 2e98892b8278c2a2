/*
 * Defines keys for two custom damage types in the corewithstuff namespace and builds DamageSource
 * objects for them from a level's registries, so callers get a source tied to the data-driven
 * damage type entry named by each key.
 */
package net.jalsanex.corewithstuff.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public class ModDamageTypes {
    public static final ResourceKey<DamageType> HOLY_FLAME = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("corewithstuff", "holy_flame")
    );

    public static final ResourceKey<DamageType> DEMONIC_FLAME = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("corewithstuff", "demonic_flame")
    );


    /**
     * Each call looks the key up through the given level's registries and wraps the result in a
     * new DamageSource, so the level must not be null.
     */
    public static DamageSource getHolyFlame(Level level) {
        return new DamageSource(
                level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(HOLY_FLAME)
        );
    }

    public static DamageSource getDemonicFlame(Level level) {
        return new DamageSource(
                level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(DEMONIC_FLAME)
        );
    }
}
