package net.jalsanex.corewithstuff.client.events;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BeaconBeamBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Derives the material parameters the PBR lighting needs for blocks: the Fresnel
 * reflectance F0 and a smoothness factor. Everything is derived from the block's
 * {@link MapColor} and {@link SoundType}.
 */
public final class BlockMaterials {

    // Metallic and gemstone F0 values.
    private static final float[] GOLD = {1.000f, 0.766f, 0.336f};
    /**
     * Each array is an RGB triple of reflectance at normal incidence, one value per channel in
     * [0,1].
     */
    private static final float[] COPPER = {0.955f, 0.638f, 0.538f};
    private static final float[] IRON = {0.562f, 0.565f, 0.578f};
    private static final float[] SILVER = {0.972f, 0.960f, 0.915f};
    private static final float[] ALUMINIUM = {0.913f, 0.921f, 0.925f};
    private static final float[] DIAMOND = {0.172f, 0.183f, 0.181f};
    private static final float[] EMERALD = {0.050f, 0.055f, 0.051f};
    private static final float DIELECTRIC_F0 = 0.04f;
    private static final float[] DIELECTRIC = {DIELECTRIC_F0, DIELECTRIC_F0, DIELECTRIC_F0};

    private BlockMaterials() {
    }

    /**
     * Writes the Fresnel F0 reflectance of {@code state} into {@code out} (RGB): gemstone values
     * by map colour, conductor values for metallic sounds, the dielectric constant otherwise.
     */
    public static void f0(BlockState state, BlockGetter level, BlockPos pos, float[] out) {
        // The sound type picks the metallic branch and the smoothness bucket; the map colour picks
        // the gemstone and which conductor.
        SoundType sound = state.m_60827_();
        MapColor map = mapColour(state, level, pos);

        // Gemstones are checked before metals, so a gem-coloured block with a metallic sound still
        // gets the gem value.
        if (isGemstone(map)) {
            copy(map == MapColor.f_283812_ ? EMERALD : DIAMOND, out);
            return;
        }
        if (isMetallic(sound)) {
            // Callers get a copy into their own array, so the shared constants are never handed
            // out and can't be altered through the result.
            copy(conductorFor(map), out);
            return;
        }
        copy(DIELECTRIC, out);
    }

    /** Copies the three channels of {@code f0} into {@code out}. */
    private static void copy(float[] f0, float[] out) {
        // The output array must hold at least three entries; a shorter one throws.
        out[0] = f0[0];
        out[1] = f0[1];
        out[2] = f0[2];
    }

    /**
     * Returns the smoothness factor in [0,1]: high for gemstones and metals,
     * and a per-sound-type value for the dielectric tail.
     */
    public static float smoothness(BlockState state, BlockGetter level, BlockPos pos) {
        SoundType sound = state.m_60827_();
        MapColor map = mapColour(state, level, pos);

        // The order of these checks decides overlaps, and the first match wins.
        if (isGemstone(map)) {
            return 0.88f;
        }
        // These sound types are split by whether the block occludes.
        if (sound == SoundType.f_56744_) {
            // A block that occludes gets the low value and a block that does not gets the high
            // one; reversing the order of the ternary swaps them.
            return state.m_60815_() ? 0.30f : 0.95f;
        }
        if (sound == SoundType.f_154654_ || sound == SoundType.f_154655_) {
            return state.m_60815_() ? 0.40f : 0.80f;
        }
        if (isMetallic(sound)) {
            // Within the metals, one sound type gets a rougher value than the rest.
            return sound == SoundType.f_154663_ ? 0.62f : 0.82f;
        }
        if (sound == SoundType.f_56742_ || sound == SoundType.f_154677_
                || sound == SoundType.f_154660_ || sound == SoundType.f_154659_) {
            return 0.12f;
        }

        // Dielectric tail: subtype matters.
        if (sound == SoundType.f_56736_ || sound == SoundType.f_56754_) {
            return 0.08f;
        }
        if (sound == SoundType.f_56746_ || sound == SoundType.f_56739_) {
            return 0.03f;
        }
        if (sound == SoundType.f_56745_ || sound == SoundType.f_56740_ || sound == SoundType.f_154669_ || sound == SoundType.f_56747_) {
            return 0.01f;
        }
        // Any sound type not listed above lands here.
        return 0.10f; // generic dielectric default
    }

    /**
     * Writes the RGB tint a block applies to light passing THROUGH it into {@code out}:
     * beacon-beam blocks tint by their dye colour, every other block is white.
     */
    public static void transmissionTint(BlockState state, float[] out) {
        // Channels are brightened to a 0.25 minimum so even the darkest dye
        // still transmits some light instead of rendering as shadow.
        if (state.m_60734_() instanceof BeaconBeamBlock beam) {
            // Each dye channel c maps into [0.25, 1]: c = 0 gives 0.25, c = 1 gives 1.0, c = 0.5
            // gives 0.625.
            float[] c = beam.m_7988_().m_41068_();
            out[0] = 0.25f + 0.75f * c[0];
            out[1] = 0.25f + 0.75f * c[1];
            out[2] = 0.25f + 0.75f * c[2];
            return;
        }
        out[0] = 1.0f;
        out[1] = 1.0f;
        out[2] = 1.0f;
    }

    private static boolean isMetallic(SoundType sound) {
        return sound == SoundType.f_56743_ || sound == SoundType.f_154663_
                || sound == SoundType.f_56725_ || sound == SoundType.f_56749_
                || sound == SoundType.f_56728_;
    }

    private static boolean isGemstone(MapColor map) {
        return map == MapColor.f_283821_ || map == MapColor.f_283812_;
    }

    private static float[] conductorFor(MapColor map) {
        // Checked in order, and a map colour not matched by any branch falls through to the iron
        // default.
        if (map == MapColor.f_283757_) {
            return GOLD;
        }
        if (map == MapColor.f_283750_ || map == MapColor.f_283895_) {
            return COPPER;
        }
        if (map == MapColor.f_283811_ || map == MapColor.f_283942_) {
            return ALUMINIUM;
        }
        if (map == MapColor.f_283779_) {
            return SILVER;
        }
        return IRON; // generic metallic default
    }

    /**
     * Reads the block's {@link MapColor} defensively; any exception from the
     * lookup falls back to a fixed colour instead of escaping.
     */
    private static MapColor mapColour(BlockState state, BlockGetter level, BlockPos pos) {
        try {
            // The lookup uses the level and position, so it can throw for a position that is not
            // currently readable; any such exception yields the fixed colour below.
            return state.m_284242_(level, pos);
        } catch (Exception ignored) {
            return MapColor.f_283808_;
        }
    }
}
