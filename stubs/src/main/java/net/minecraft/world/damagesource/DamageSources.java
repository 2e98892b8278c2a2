// Stand-in for Minecraft's DamageSources: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Makes the vanilla damage sources that carry an attacker. */
public class DamageSources {
    private static Holder<DamageType> type(String id) {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)), new DamageType(id));
    }

    /** A player's melee hit. */
    public DamageSource m_269075_(Player attacker) { return new DamageSource(type("player_attack"), attacker, attacker); }

    /** A thrown projectile's hit, blamed on its owner. */
    public DamageSource m_269390_(Entity projectile, Entity owner) { return new DamageSource(type("thrown"), projectile, owner); }

    public DamageSource m_269425_() { return new DamageSource(type("magic")); }

    /** Damage without a cause (the stand-in tells damage kinds apart by their id only). */
    public DamageSource m_269264_() { return new DamageSource(type("generic")); }

    public DamageSource m_268989_() { return new DamageSource(type("fall")); }

    public DamageSource m_269548_() { return new DamageSource(type("lightning_bolt")); }
}
