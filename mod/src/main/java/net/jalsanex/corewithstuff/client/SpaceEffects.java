package net.jalsanex.corewithstuff.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Sky and fog of the dimensions whose type names the effects {@code corewithstuff:space_effects}:
 * no clouds, no vanilla sky (the mod's skybox, star sky and planets draw it) and black fog, as
 * there is no air to light.
 */
public class SpaceEffects extends DimensionSpecialEffects {

    public SpaceEffects() {
        // Float.NaN as the cloud level and SkyType.NONE leave clouds and the vanilla sky undrawn;
        // the remaining flags stay false.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 fogColor, float brightness) {
        // Ignores fogColor and brightness, so every call returns the same constant vector.
        return Vec3.f_82478_;
    }

    @Override
    public boolean m_5781_(int x, int y) {
        return false;
    }
}
