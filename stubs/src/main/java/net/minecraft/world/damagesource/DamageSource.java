// Stand-in for Minecraft's DamageSource: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** A hurt's cause: its damage type. */
public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }
}
