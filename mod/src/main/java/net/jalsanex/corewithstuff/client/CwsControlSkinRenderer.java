/*
 * Draws optional editor-authored textures and icons over an existing interactive control, applying
 * per-state texture and tint choices. `renderSkin` and `renderButtonSkin` pick a texture with
 * `textureFor` and a tint string with `tintFor`, then pass both to `renderTexture`. `renderAccent`
 * skips the selection and goes straight to `renderTexture`. `renderTexture` sets the shader colour
 * and applies rotation and flips about the control's centre, then hands off to `renderMode` for
 * stretch, native, tile or nine-slice drawing. Each drawing path resets the shader colour to
 * opaque white afterwards so later GUI draws are not tinted.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;

/** Optional editor-authored textures overlaid on an existing interactive control. */
public final class CwsControlSkinRenderer {
    private CwsControlSkinRenderer() {
    }

    /**
     * Visual state the caller reports for the control; each value selects its own texture and tint
     * field, with fallbacks to the normal ones.
     */
    public enum State {
        NORMAL,
        HOVER,
        PRESSED,
        DISABLED
    }

    /** Returns {@code true} when a texture was drawn. */
    public static boolean renderSkin(GuiGraphics graphics, GuiDefinition.ControlAppearance appearance,
                                     State state, int x, int y, int width, int height) {
        // Passes active as false, so only the non-active texture and tint fields are consulted.
        return renderSkin(graphics, appearance, state, false, x, y, width, height);
    }

    /** Active-aware overload. {@code active_*} textures and tint overrides participate in this selection. */
    public static boolean renderButtonSkin(GuiGraphics graphics, GuiDefinition.ControlAppearance appearance,
                                           State state, boolean active, int x, int y, int width, int height) {
        // Same path as renderSkin, but with active true the active_* textures and
        // active_texture_tint take precedence.
        return renderSkin(graphics, appearance, state, active, x, y, width, height);
    }

    /**
     * Returns false without touching render state when there is nothing to draw, so callers can
     * fall back to their default rendering.
     */
    private static boolean renderSkin(GuiGraphics graphics, GuiDefinition.ControlAppearance appearance,
                                      State state, boolean active, int x, int y, int width, int height) {
        if (graphics == null || appearance == null || width <= 0 || height <= 0) {
            return false;
        }
        ResourceLocation texture = textureFor(appearance, state, active);
        // Null only when neither the state texture nor any fallback, including normal_texture, is
        // set.
        if (texture == null) {
            return false;
        }
        String tintText = tintFor(appearance, state, active);
        return renderTexture(graphics, texture, appearance, tintText, x, y, width, height);
    }

    /** Draws the standalone accent texture. */
    public static boolean renderAccent(GuiGraphics graphics, GuiDefinition.ControlAppearance appearance,
                                       int x, int y, int width, int height) {
        if (graphics == null || appearance == null || appearance.accent_texture == null || width <= 0 || height <= 0) {
            return false;
        }
        return renderTexture(graphics, appearance.accent_texture, appearance, appearance.texture_tint, x, y, width, height);
    }

    private static boolean renderTexture(GuiGraphics graphics, ResourceLocation texture,
                                         GuiDefinition.ControlAppearance appearance, String tintText,
                                         int x, int y, int width, int height) {
        // An unparsable or missing tint becomes opaque white, which leaves the texture colours
        // unchanged.
        int tint = parseColor(tintText, 0xFFFFFFFF);
        // Non-finite opacity (NaN or infinity) counts as fully opaque; other values are kept
        // within 0..1.
        double opacity = Double.isFinite(appearance.opacity) ? Mth.m_14008_(appearance.opacity, 0.0D, 1.0D) : 1.0D;
        // Tint alpha and opacity multiply: a tint alpha of 0x80 (128/255, about 0.50) with opacity
        // 0.5 gives alpha about 0.25.
        float alpha = (float) (((tint >>> 24) & 0xFF) / 255.0D * opacity);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(((tint >>> 16) & 0xFF) / 255f, ((tint >>> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f, alpha);
        graphics.m_280168_().m_85836_();
        float centerX = x + width / 2.0F;
        float centerY = y + height / 2.0F;
        // Translating to the centre, rotating and scaling, then translating back makes rotation
        // and flips pivot on the control's centre rather than its top-left corner.
        graphics.m_280168_().m_252880_(centerX, centerY, 0.0F);
        // Angles within 0.0001 degrees of zero, or non-finite ones, are skipped rather than
        // applied.
        if (Double.isFinite(appearance.texture_rotation_degrees)
                && Math.abs(appearance.texture_rotation_degrees) > 0.0001D) {
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(
                    (float) appearance.texture_rotation_degrees));
        }
        // A scale of -1 mirrors the image on that axis; null flip flags count as false through
        // Boolean.TRUE.equals.
        graphics.m_280168_().m_85841_(
                Boolean.TRUE.equals(appearance.texture_flip_x) ? -1.0F : 1.0F,
                Boolean.TRUE.equals(appearance.texture_flip_y) ? -1.0F : 1.0F, 1.0F);
        graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
        renderMode(graphics, texture, appearance, x, y, width, height);
        graphics.m_280168_().m_85849_();
        // Restores white so the tint does not leak into whatever is drawn next.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        return true;
    }

    /** Draws the control's icon. */
    public static boolean renderIcon(GuiGraphics graphics, GuiDefinition.ControlAppearance appearance,
                                     int x, int y, int width, int height) {
        if (graphics == null || appearance == null || appearance.icon_texture == null
                || appearance.icon_width <= 0 || appearance.icon_height <= 0) {
            return false;
        }
        // The icon is drawn at its native size: the source region below equals the drawn width and
        // height, so it is never scaled.
        int iw = appearance.icon_width;
        int ih = appearance.icon_height;
        // A null position means "left"; an unrecognised value also lands in the default branches,
        // which place it left-aligned and vertically centred.
        String pos = appearance.icon_position == null ? "left" : appearance.icon_position.trim().toLowerCase(Locale.ROOT);
        int ix = switch (pos) {
            case "right" -> x + width - appearance.padding_right - iw;
            // "top" and "bottom" centre the icon horizontally; for example width 100 and icon
            // width 16 give x + 42.
            case "top", "bottom", "center" -> x + (width - iw) / 2;
            default -> x + appearance.padding_left;
        };
        int iy = switch (pos) {
            case "top" -> y + appearance.padding_top;
            case "bottom" -> y + height - appearance.padding_bottom - ih;
            default -> y + (height - ih) / 2;
        };
        // Offsets are applied after positioning, so they nudge the icon from its anchored place.
        ix += appearance.icon_offset_x;
        iy += appearance.icon_offset_y;
        int tint = parseColor(appearance.icon_tint, 0xFFFFFFFF);
        double opacity = Double.isFinite(appearance.opacity) ? Mth.m_14008_(appearance.opacity, 0.0D, 1.0D) : 1.0D;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(((tint >>> 16) & 0xFF) / 255f, ((tint >>> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f, (float) (((tint >>> 24) & 0xFF) / 255.0D * opacity));
        graphics.m_280411_(appearance.icon_texture, ix, iy, iw, ih,
                appearance.icon_u, appearance.icon_v, iw, ih,
                Math.max(1, appearance.icon_texture_width), Math.max(1, appearance.icon_texture_height));
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        return true;
    }

    /**
     * Selection order: state-specific texture, then the general fallback, then normal_texture.
     * With active set and HOVER, a missing active_hover_texture falls back to active_texture, and
     * hover_texture is not consulted unless active_texture is also missing.
     */
    private static ResourceLocation textureFor(GuiDefinition.ControlAppearance appearance, State state, boolean active) {
        if (active) {
            ResourceLocation activeState = switch (state) {
                case HOVER -> appearance.active_hover_texture;
                case PRESSED -> appearance.active_pressed_texture;
                // DISABLED uses the same disabled_texture whether or not the control is active.
                case DISABLED -> appearance.disabled_texture;
                default -> appearance.active_texture;
            };
            if (activeState != null) {
                return activeState;
            }
            if (appearance.active_texture != null) {
                return appearance.active_texture;
            }
        }
        ResourceLocation chosen = switch (state) {
            case HOVER -> appearance.hover_texture;
            case PRESSED -> appearance.pressed_texture;
            case DISABLED -> appearance.disabled_texture;
            default -> appearance.normal_texture;
        };
        return chosen == null ? appearance.normal_texture : chosen;
    }

    /**
     * A non-blank active tint wins over every state tint while active, including DISABLED;
     * otherwise a null or blank state tint falls back to texture_tint.
     */
    private static String tintFor(GuiDefinition.ControlAppearance appearance, State state, boolean active) {
        if (active && appearance.active_texture_tint != null && !appearance.active_texture_tint.isBlank()) {
            return appearance.active_texture_tint;
        }
        String chosen = switch (state) {
            case HOVER -> appearance.hover_texture_tint;
            case PRESSED -> appearance.pressed_texture_tint;
            case DISABLED -> appearance.disabled_texture_tint;
            default -> appearance.texture_tint;
        };
        return chosen == null || chosen.isBlank() ? appearance.texture_tint : chosen;
    }

    private static void renderMode(GuiGraphics graphics, ResourceLocation texture,
                                   GuiDefinition.ControlAppearance appearance,
                                   int x, int y, int width, int height) {
        // Texture dimensions are at least 1 and the UV origin is kept inside the texture, so the
        // region sizes below stay positive.
        int tw = Math.max(1, appearance.texture_width);
        int th = Math.max(1, appearance.texture_height);
        int safeU = Mth.m_14045_(appearance.texture_u, 0, tw - 1);
        int safeV = Mth.m_14045_(appearance.texture_v, 0, th - 1);
        // A zero or negative region size defaults to the control's size and is then cut at the
        // texture edge; for example tw 64, u 48 and a region of 32 give rw = min(32, 16) = 16.
        int rw = appearance.texture_region_width > 0 ? appearance.texture_region_width : width;
        int rh = appearance.texture_region_height > 0 ? appearance.texture_region_height : height;
        rw = Math.max(1, Math.min(rw, tw - safeU));
        rh = Math.max(1, Math.min(rh, th - safeV));
        // A null mode means "stretch", and any unrecognised mode also takes the default branch,
        // which scales the region to fill the control.
        String mode = appearance.texture_mode == null ? "stretch" : appearance.texture_mode.trim().toLowerCase(Locale.ROOT);
        switch (mode) {
            // "native" draws the region at its own pixel size from the control's top-left,
            // ignoring the control's width and height.
            case "native" -> graphics.m_280411_(texture, x, y, rw, rh, safeU, safeV, rw, rh, tw, th);
            case "tile" -> renderTiled(graphics, texture, x, y, width, height,
                    safeU, safeV, rw, rh, tw, th);
            case "nine_slice" -> renderNineSlice(graphics, texture, appearance, x, y, width, height,
                    safeU, safeV, rw, rh, tw, th);
            default -> graphics.m_280411_(texture, x, y, width, height, safeU, safeV, rw, rh, tw, th);
        }
    }

    /**
     * Repeats the region across the control without scaling. Tiles at the right and bottom edges
     * are cropped by copying only the part that fits, for example width 40 with rw 16 gives tiles
     * of 16, 16 and 8 pixels.
     */
    private static void renderTiled(GuiGraphics graphics, ResourceLocation texture,
                                    int x, int y, int width, int height, int u, int v,
                                    int rw, int rh, int tw, int th) {
        int tiles = 0;
        // The 4096-tile cap bounds the number of draw calls when the region is tiny compared with
        // the control.
        for (int yy = 0; yy < height && tiles < 4096; yy += rh) {
            int dh = Math.min(rh, height - yy);
            for (int xx = 0; xx < width && tiles < 4096; xx += rw, tiles++) {
                int dw = Math.min(rw, width - xx);
                graphics.m_280411_(texture, x + xx, y + yy, dw, dh, u, v, dw, dh, tw, th);
            }
        }
    }

    /**
     * Keeps the four corners at source size, stretches the edges along one axis and the centre
     * along both. Left and top insets are capped at half the region and half the control; right
     * and bottom are capped at what remains. For example rw 24, width 100 and insets 8/8 give sl
     * 8, sr 8, a centre source width of 8 and a destination width of 84.
     */
    private static void renderNineSlice(GuiGraphics graphics, ResourceLocation texture,
                                        GuiDefinition.ControlAppearance appearance,
                                        int x, int y, int width, int height,
                                        int u, int v, int rw, int rh, int tw, int th) {
        int sl = Math.min(Math.max(0, appearance.nine_slice_left), Math.min(rw / 2, width / 2));
        int st = Math.min(Math.max(0, appearance.nine_slice_top), Math.min(rh / 2, height / 2));
        int sr = Math.min(Math.max(0, appearance.nine_slice_right), Math.min(rw - sl, width - sl));
        int sb = Math.min(Math.max(0, appearance.nine_slice_bottom), Math.min(rh - st, height - st));
        // The centre source size is at least 1 so its blit always has a valid region, while the
        // destination may be 0, in which case blit skips it.
        int centerSrcW = Math.max(1, rw - sl - sr);
        int centerSrcH = Math.max(1, rh - st - sb);
        int centerDstW = Math.max(0, width - sl - sr);
        int centerDstH = Math.max(0, height - st - sb);

        // Top row, middle row, bottom row
        blit(graphics, texture, x, y, sl, st, u, v, sl, st, tw, th);
        blit(graphics, texture, x + sl, y, centerDstW, st, u + sl, v, centerSrcW, st, tw, th);
        blit(graphics, texture, x + width - sr, y, sr, st, u + rw - sr, v, sr, st, tw, th);
        blit(graphics, texture, x, y + st, sl, centerDstH, u, v + st, sl, centerSrcH, tw, th);
        blit(graphics, texture, x + sl, y + st, centerDstW, centerDstH, u + sl, v + st,
                centerSrcW, centerSrcH, tw, th);
        blit(graphics, texture, x + width - sr, y + st, sr, centerDstH, u + rw - sr, v + st,
                sr, centerSrcH, tw, th);
        blit(graphics, texture, x, y + height - sb, sl, sb, u, v + rh - sb, sl, sb, tw, th);
        blit(graphics, texture, x + sl, y + height - sb, centerDstW, sb, u + sl, v + rh - sb,
                centerSrcW, sb, tw, th);
        blit(graphics, texture, x + width - sr, y + height - sb, sr, sb, u + rw - sr, v + rh - sb,
                sr, sb, tw, th);
    }

    private static void blit(GuiGraphics graphics, ResourceLocation texture,
                             int x, int y, int dw, int dh, int u, int v,
                             int sw, int sh, int tw, int th) {
        // Zero-sized pieces, such as a corner with a zero inset, are skipped rather than drawn.
        if (dw <= 0 || dh <= 0 || sw <= 0 || sh <= 0) {
            return;
        }
        graphics.m_280411_(texture, x, y, dw, dh, u, v, sw, sh, tw, th);
    }

    /**
     * Accepts "#RRGGBB", which is forced opaque ("#FF0000" gives 0xFFFF0000), or "#AARRGGBB"
     * ("#80FFFFFF" gives half-alpha white). Other lengths are used as parsed, top byte as alpha.
     * Values without "#" or with bad hex return the fallback.
     */
    private static int parseColor(String value, int fallback) {
        try {
            if (value == null || !value.startsWith("#")) {
                return fallback;
            }
            long parsed = Long.parseLong(value.substring(1), 16);
            return value.length() == 7 ? (int) (0xFF000000L | parsed) : (int) parsed;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}
