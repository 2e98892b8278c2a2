/*
 * Reads the block atlas back from the GPU and turns each sprite into per-texel normal and height
 * bytes. It uploads the result as a mipmapped texture and hands its id, or a 1x1 fallback, to the
 * gbuffer shaders. Control runs from invalidate to tick, which calls rebuild once per
 * invalidation. rebuild binds the atlas, reads it with readAtlas, builds the bytes with derive and
 * deriveSprite, uploads them and calls applyToShaders. The static texture, neutral, failed and
 * dirty fields are shared by these methods, and a failed build stays latched until discard clears
 * it.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.mixin.TextureAtlasSpritesAccessor;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Derives a PBR map from the block atlas and binds it as the gbuffer
 * shaders' {@code PbrMap} sampler.
 *
 * Per texel: .rgb is a tangent-space normal from a luminance gradient over
 * the texel's own sprite, .a is the luminance used as height. Texels outside
 * any sprite, or transparent within one, keep the neutral value.
 */
public final class DerivedPbrAtlas {
    /**
     * Alpha threshold for counting a texel as transparent; with bytes divided by 255, alpha bytes
     * 0 to 5 fall below it (5/255 is about 0.0196) and 6 and up count as opaque.
     */
    private static final float CUTOUT = 0.02f;

    /** Highest mip level of the derived texture. */
    private static final int MAX_MIP_LEVEL = 4;


    /**
     * GL id of the derived texture, or -1 when none exists; upload reuses it, so only the first
     * successful build generates a name.
     */
    private static int texture = -1;
    /**
     * GL id of the 1x1 fallback, -1 until neutral() first runs; discard never deletes it.
     */
    private static int neutral = -1;
    /**
     * Latched when a rebuild throws; while set, rebuild returns at once.
     */
    private static boolean failed;
    /**
     * Starts true so the first tick builds the map.
     */
    private static boolean dirty = true;


    private DerivedPbrAtlas() {
    }


    public static void invalidate() {
        // Only marks the map stale, so several invalidations before one tick cost a single
        // rebuild.
        dirty = true;
    }


    public static void tick() {
        if (!dirty) {
            return;
        }

        // Cleared before rebuilding, so a rebuild that returns early (no atlas, zero size) or
        // fails is not retried every tick; only another invalidate schedules a new attempt.
        dirty = false;
        rebuild();
    }


    private static int neutral() {
        // Created once and cached for every later fallback.
        if (neutral != -1) {
            return neutral;
        }

        neutral = GlStateManager._genTexture();
        GlStateManager._bindTexture(neutral);
        org.lwjgl.opengl.GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                GL11.GL_NEAREST);
        org.lwjgl.opengl.GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                GL11.GL_NEAREST);

        // Neutral texel: flat facing normal (z = 1), zero height.
        ByteBuffer one = BufferUtils.createByteBuffer(4);
        // 128, 128, 255 is what encode yields for components 0, 0 and 1 (0 maps to round(127.5) =
        // 128), the same texel derive fills the whole atlas with.
        one.put((byte) 128).put((byte) 128).put((byte) 255).put((byte) 0).flip();
        // The unpack reset lets the 4-byte buffer upload tightly packed; endUpload must follow the
        // upload.
        GlUploads.beginUpload();
        org.lwjgl.opengl.GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0,
                org.lwjgl.opengl.GL11.GL_RGBA8, 1, 1, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, one);
        GlUploads.endUpload();
        return neutral;
    }


    /**
     * Sets the current PBR map on every gbuffer shader — the derived one if
     * it built, the neutral one otherwise.
     */
    public static void applyToShaders() {
        int id = texture != -1 ? texture : neutral();
        for (ShaderInstance shader : ClientShaderRegistry.gbufferShaders()) {
            // Null entries from the registry are skipped.
            if (shader != null) {
                shader.m_173350_("PbrMap", id);
            }
        }
    }


    public static void discard() {
        // Clearing failed allows rebuild to run again, but dirty is untouched, so tick will not
        // call it until the next invalidate.
        GlUploads.deleteTexture(texture);
        texture = -1;
        failed = false;
    }


    public static void rebuild() {
        if (failed) {
            return;
        }

        try {
            TextureAtlas atlas = Minecraft.m_91087_().m_91304_()
                    .m_119428_(InventoryMenu.f_39692_);

            if (atlas == null) {
                return;
            }

            // The atlas must still be bound when readAtlas runs, because it reads level 0 of
            // whatever 2D texture is bound; the size queries read that same level.
            GlStateManager._bindTexture(atlas.m_117963_());
            int width = org.lwjgl.opengl.GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_WIDTH);
            int height = org.lwjgl.opengl.GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_HEIGHT);

            // A zero size means nothing is allocated yet; the map stays as it was.
            if (width <= 0 || height <= 0) {
                return;
            }

            byte[] source = readAtlas(width, height);
            byte[] derived = derive(atlas, source, width, height);
            upload(derived, width, height);
            // On the first successful build this switches the shaders from the neutral texture to
            // the derived one.
            applyToShaders();
        } catch (RuntimeException failure) {
            // Any runtime failure while reading, deriving or uploading lands here; the texture is
            // deleted and reset to -1 so applyToShaders falls back to the neutral map.
            failed = true;
            GlUploads.deleteTexture(texture);
            texture = -1;
        }
    }


    private static byte[] readAtlas(int width, int height) {
        ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
        // Alignment 1 with zero row length and skips makes GL write rows back to back, exactly
        // width*4 bytes each, matching the buffer; alignment is then put back to the GL default of
        // 4.
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT, 1);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_PACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_PACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_PACK_SKIP_ROWS, 0);
        org.lwjgl.opengl.GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0,
                org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, buffer);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT, 4);

        byte[] out = new byte[width * height * 4];
        buffer.get(out);
        return out;
    }


    /**
     * Fills the whole atlas with the neutral texel, then derives every
     * registered sprite that lies fully inside the atlas and is larger than
     * 2x2.
     */
    private static byte[] derive(TextureAtlas atlas, byte[] source, int width,
                                 int height) {
        // Every texel starts neutral, so gaps between sprites and skipped sprites end up as a flat
        // normal with zero height.
        byte[] out = new byte[width * height * 4];
        for (int i = 0; i < out.length; i += 4) {
            out[i] = (byte) 128;
            out[i + 1] = (byte) 128;
            out[i + 2] = (byte) 255;
            out[i + 3] = 0;
        }

        // At 1 the slope from deriveSprite is passed through unscaled.
        float strength = 1.0f;

        Map<ResourceLocation, TextureAtlasSprite> sprites =
                ((TextureAtlasSpritesAccessor) atlas).corewithstuff$sprites();
        for (TextureAtlasSprite sprite : sprites.values()) {
            if (sprite == null || sprite.m_245424_() == null) {
                continue;
            }

            int sw = sprite.m_245424_().m_246492_();
            int sh = sprite.m_245424_().m_245330_();
            int sx = sprite.m_174743_();
            int sy = sprite.m_174744_();

            // Sprites with a side of 2 or less, or with any part outside the atlas, are skipped. A
            // 16x16 sprite at x = 1008 in a 1024-wide atlas passes, since 1008 + 16 = 1024.
            if (sw <= 2 || sh <= 2 || sx < 0 || sy < 0
                    || sx + sw > width || sy + sh > height) {
                continue;
            }

            deriveSprite(source, out, width, sx, sy, sw, sh, strength);
        }
        return out;
    }


    /**
     * Tangent-space normal from a luminance Sobel over ONE sprite.
     * Transparent neighbours contribute the centre texel's luminance so the
     * gradient stays bounded at cutout silhouettes; neighbours are wrapped
     * WITHIN the sprite so atlas neighbours never leak in.
     */
    private static void deriveSprite(byte[] source, byte[] out, int stride,
                                     int sx, int sy, int sw, int sh,
                                     float strength) {
        // Luma and alpha are copied per sprite so the filter below can wrap inside the sprite
        // without touching atlas neighbours.
        float[] luma = new float[sw * sh];
        float[] alpha = new float[sw * sh];

        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                int at = ((sy + y) * stride + (sx + x)) * 4;
                float r = (source[at] & 0xFF) / 255f;
                float g = (source[at + 1] & 0xFF) / 255f;
                float b = (source[at + 2] & 0xFF) / 255f;
                int i = y * sw + x;
                // BT.709 luma weights; luma stays in 0..1 because each channel does.
                luma[i] = 0.2126f * r + 0.7152f * g + 0.0722f * b;
                alpha[i] = (source[at + 3] & 0xFF) / 255f;
            }
        }

        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                int centre = y * sw + x;
                int at = ((sy + y) * stride + (sx + x)) * 4;

                // Transparent texels keep the neutral value written by derive.
                if (alpha[centre] < CUTOUT) {
                    continue;
                }

                float dX = 0f;
                float dY = 0f;

                for (int oy = -1; oy <= 1; oy++) {
                    for (int ox = -1; ox <= 1; ox++) {
                        if (ox == 0 && oy == 0) {
                            continue;
                        }

                        // floorMod wraps to the opposite edge: with sw = 16, x + ox = -1 becomes
                        // 15.
                        int wx = Math.floorMod(x + ox, sw);
                        int wy = Math.floorMod(y + oy, sh);
                        int n = wy * sw + wx;
                        float h = alpha[n] < CUTOUT ? luma[centre] : luma[n];
                        // Sobel weights: 2 for the four axis neighbours, 1 for the diagonals; each
                        // sum lies in [-4, 4] for luma in [0, 1].
                        int weight = (ox != 0 && oy != 0) ? 1 : 2;
                        dX += ox * weight * h;
                        dY += oy * weight * h;
                    }
                }

                // Scaling by 0.125 caps each slope at 0.5, and negating tilts the normal away from
                // the brighter side. Example: left column luma 0, right column 1 gives dX = 4, nx
                // = -0.5, len = sqrt(0.25 + 1) ≈ 1.118, x component about -0.447.
                float nx = -dX * 0.125f * strength;
                float ny = -dY * 0.125f * strength;
                float len = (float) Math.sqrt(nx * nx + ny * ny + 1f);
                out[at] = encode(nx / len);
                out[at + 1] = encode(ny / len);
                out[at + 2] = encode(1f / len);
                // Alpha holds the centre texel's luma as height, rounded to a byte.
                out[at + 3] = (byte) Math.round(
                        Math.max(0f, Math.min(1f, luma[centre])) * 255f);
            }
        }
    }


    private static byte encode(float component) {
        // Maps [-1, 1] to [0, 1] before scaling: 0 becomes 128, 1 becomes 255, -0.447 becomes
        // round(0.2765 * 255) = 71.
        float mapped = component * 0.5f + 0.5f;
        return (byte) Math.round(Math.max(0f, Math.min(1f, mapped)) * 255f);
    }


    private static void upload(byte[] pixels, int width, int height) {
        // The same name is reused across rebuilds.
        if (texture == -1) {
            texture = GlStateManager._genTexture();
        }

        GlStateManager._bindTexture(texture);
        ByteBuffer buffer = BufferUtils.createByteBuffer(pixels.length);
        buffer.put(pixels).flip();
        GlUploads.beginUpload();
        // Level 0 is reallocated at the current atlas size on each rebuild, so a resized atlas is
        // followed; the mip chain is regenerated below.
        org.lwjgl.opengl.GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0,
                org.lwjgl.opengl.GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        GlUploads.endUpload();

        // Nearest magnification, trilinear minification over the generated mips.
        org.lwjgl.opengl.GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                GL11.GL_NEAREST);
        org.lwjgl.opengl.GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                GL11.GL_LINEAR_MIPMAP_LINEAR);
        // A max level of 4 caps glGenerateMipmap at five levels (0 to 4); these parameters apply
        // to the texture bound above.
        org.lwjgl.opengl.GL11.glTexParameteri(GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL, MAX_MIP_LEVEL);
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    }
}
