package net.jalsanex.corewithstuff.client.distant;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Derives a representative flat colour for a distant-structure block state:
 * the average of a coarse grid of alpha-weighted texel samples of the
 * model's sprite, multiplied by the block's colour tint.
 */
public final class DistantBlockColors {
    /** Coarse sampling grid per sprite. */
    private static final int SAMPLE_GRID = 8;

    /**
     * Returned for air, unknown ids and any sprite that cannot be sampled; it is never stored in
     * the per-block map by the air path.
     */
    private static final int FALLBACK = 0x9A8712;

    /** Keyed by block, not state. */
    private static final Map<Block, Integer> SAMPLED = new HashMap<>();

    private DistantBlockColors() {
    }

    /** Drops all sampled colours; called on world leave. */
    public static void forget() {
        // Sampled colours depend on the loaded models and textures, so they must not outlive the
        // world they were read in.
        SAMPLED.clear();
    }

    /** Flat colour for a block state id, or the fallback for air and unknown ids. */
    public static int of(int stateId) {
        BlockState state = Block.m_49803_(stateId);
        if (state == null || state.m_60795_()) {
            return FALLBACK;
        }
        // Keyed by block, so every state of one block shares the first state's sampled base
        // colour; only the tint below is per state.
        Integer hit = SAMPLED.get(state.m_60734_());
        // Sampling runs once per block; the result is stored even when it is the fallback, so a
        // failing block is not retried each frame.
        int base = hit != null ? hit : sample(state);
        if (hit == null) {
            SAMPLED.put(state.m_60734_(), base);
        }
        // Biome-tinted textures (grass, foliage) are grey without the block
        // tint; handlers that fail without a world fall back to the base colour.
        return tinted(state, base);
    }

    /** Multiplies {@code base} by the state's block tint, {@code -1} = none. */
    private static int tinted(BlockState state, int base) {
        int tint;
        try {
            // The tint is read with no level and no position, so handlers that need a world either
            // throw or return a default.
            tint = Minecraft.m_91087_().m_91298_().m_92577_(state, null, null, 0);
        } catch (RuntimeException | LinkageError e) {
            return base;
        }
        if (tint == -1) {
            return base;
        }
        // Channel multiply, e.g. base red 200 with tint red 128 gives 200 * 128 / 255 = 100; the
        // result never carries an alpha byte.
        int r = ((base >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255;
        int g = ((base >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255;
        int b = (base & 0xFF) * (tint & 0xFF) / 255;
        return (r << 16) | (g << 8) | b;
    }

    private static int sample(BlockState state) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.m_91289_() == null) {
                return FALLBACK;
            }
            // The model's particle sprite stands in for its texture.
            BakedModel model = minecraft.m_91289_().m_110910_(state);
            TextureAtlasSprite sprite = model.m_6160_();
            if (sprite == null) {
                return FALLBACK;
            }
            NativeImage image = sprite.m_245424_().getOriginalImage();
            if (image == null) {
                return FALLBACK;
            }
            // Bounded by both the image and the sprite's own size, so sampling never reads past
            // either.
            int w = Math.min(image.m_84982_(), sprite.m_245424_().m_246492_());
            int h = Math.min(image.m_85084_(), sprite.m_245424_().m_245330_());
            if (w <= 0 || h <= 0) {
                return FALLBACK;
            }
            // A 16-wide sprite gives a step of 2, so 8 columns are read; sprites narrower than the
            // grid are read on every texel.
            int stepX = Math.max(1, w / SAMPLE_GRID);
            int stepY = Math.max(1, h / SAMPLE_GRID);

            // Alpha-weighted, so transparent texels do not count towards the colour.
            double r = 0;
            double g = 0;
            double b = 0;
            double weight = 0;
            // The loop can overrun the grid count when the size is not a multiple of it, e.g. 20 /
            // 8 = 2 gives 10 samples per row.
            for (int y = 0; y < h; y += stepY) {
                for (int x = 0; x < w; x += stepX) {
                    int argb = image.m_84985_(x, y);
                    double a = ((argb >> 24) & 0xFF) / 255.0;
                    // Near-transparent texels are skipped outright, so a fully cut-out sprite
                    // leaves the weight at zero.
                    if (a <= 0.02) {
                        continue;
                    }
                    // Red is read from the low byte and blue from bits 16 to 23, then repacked as
                    // 0xRRGGBB on return.
                    r += (argb & 0xFF) * a;
                    g += ((argb >> 8) & 0xFF) * a;
                    b += ((argb >> 16) & 0xFF) * a;
                    weight += a;
                }
            }
            if (weight <= 0) {
                return FALLBACK;
            }
            return clamp(r / weight) << 16 | clamp(g / weight) << 8 | clamp(b / weight);
        } catch (RuntimeException | LinkageError e) {
            // A broken model costs one block's colour, not the whole view.
            return FALLBACK;
        }
    }

    private static int clamp(double v) {
        // Rounds, then pins to 0..255 so the shift-and-or packing cannot bleed into a neighbouring
        // channel.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
