/*
 * A button drawn in a studio style whose colors come from a semantic palette: an explicit Tone
 * picks the palette directly, otherwise words in the label choose it on each m_87963_ call. Each
 * call also eases hover and focus progress toward 0 or 1, and those values blend the face, border
 * and label colors and fade in an outer focus ring. Instances are built only through studioBuilder
 * and Builder, and setSelectedState can change the tint and accent strip afterwards.
 */
package net.jalsanex.corewithstuff.client;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class CwsStudioButton extends Button {
  public enum Tone { AUTO, PRIMARY, SUCCESS, DANGER, WARNING, NEUTRAL }

  /** Semantic colors, each as base, hover, border and focus. */
  private enum Semantic {
    PRIMARY(0xFF1B3444, 0xFF234A61, 0xFF315D74, CwsStudioTheme.ACCENT),
    SUCCESS(0xFF1D382D, 0xFF28513F, 0xFF39705A, CwsStudioTheme.SUCCESS),
    DANGER(0xFF3D2229, 0xFF562E39, 0xFF74404C, CwsStudioTheme.ERROR),
    WARNING(0xFF3B3420, 0xFF51472A, 0xFF6C5D34, CwsStudioTheme.WARNING),
    NEUTRAL(0xFF202832, 0xFF293542, 0xFF3A4858, 0xFF82B5D4);

    final int base, hover, border, focus;

    Semantic(int base, int hover, int border, int focus) {
      this.base = base;
      this.hover = hover;
      this.border = border;
      this.focus = focus;
    }

    /**
     * A tone other than AUTO maps to the constant of the same name. For AUTO or null, the trimmed,
     * lowercased label is tested in the order DANGER, SUCCESS, WARNING, PRIMARY, and the first
     * match wins. Matching uses substrings except for "close", which must be the whole label. So
     * "Apply" is SUCCESS, "Cancel" DANGER, "Validate" PRIMARY, "Format" NEUTRAL, and "Add test"
     * SUCCESS, because "test" is tested before "add".
     */
    static Semantic from(Tone tone, String label) {
      if (tone != null && tone != Tone.AUTO) {
        return switch (tone) {
          case PRIMARY -> PRIMARY;
          case SUCCESS -> SUCCESS;
          case DANGER -> DANGER;
          case WARNING -> WARNING;
          // AUTO is ruled out by the check above but is listed so the switch covers every
          // constant.
          case NEUTRAL, AUTO -> NEUTRAL;
        };
      }
      String text = label == null ? "" : label.trim().toLowerCase(Locale.ROOT);
      if (text.contains("delete") || text.contains("remove") || text.contains("discard")
          || text.contains("cancel") || text.equals("close") || text.contains("reset")) return DANGER;
      if (text.contains("save") || text.contains("apply") || text.contains("insert")
          || text.contains("restore") || text.contains("test") || text.contains("confirm")) return SUCCESS;
      if (text.contains("warning") || text.contains("issue")) return WARNING;
      if (text.contains("add") || text.contains("create") || text.contains("open")
          || text.contains("validate") || text.contains("prefab") || text.contains("graph")) return PRIMARY;
      return NEUTRAL;
    }
  }

  /**
   * Progress values in 0..1 that keep their value between frames and move toward a target on each
   * m_87963_ call.
   */
  private float hoverProgress;
  private float focusProgress;
  private final Tone tone;
  private boolean selectedState;

  private CwsStudioButton(
      int x, int y, int width, int height, Component message, OnPress onPress,
      Tone tone, boolean selectedState) {
    super(x, y, width, height, message, onPress, Button.f_252438_);
    this.tone = tone == null ? Tone.AUTO : tone;
    this.selectedState = selectedState;
  }

  public CwsStudioButton setSelectedState(boolean selectedState) {
    this.selectedState = selectedState;
    return this;
  }

  public static Builder studioBuilder(Component message, OnPress onPress) {
    return new Builder(message, onPress);
  }


  @Override
  public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    boolean hovered = m_274382_();
    boolean focused = m_93696_();
    // Each call closes 18–40% of the gap to the target. With partialTick 0 that is 24%, so hover
    // runs about 0.24, 0.42, 0.56 over three frames.
    float speed = Mth.m_14036_(0.24F + partialTick * 0.06F, 0.18F, 0.40F);
    // When f_93623_ is false both targets are 0, so the highlights fade out while the fixed muted
    // colors below apply.
    hoverProgress += ((f_93623_ && hovered ? 1F : 0F) - hoverProgress) * speed;
    focusProgress += ((f_93623_ && focused ? 1F : 0F) - focusProgress) * speed;

    int x0 = m_252754_(), y0 = m_252907_();
    int x1 = x0 + f_93618_, y1 = y0 + f_93619_;
    // The palette is resolved from the current label on every call, so an AUTO button whose
    // message changes also changes color.
    Semantic palette = Semantic.from(tone, m_6035_().getString());

    // When selected, the base is blended with PANEL_SELECTED at .72 before the hover blend is
    // applied on top.
    int active = selectedState ? CwsStudioTheme.blend(palette.base, CwsStudioTheme.PANEL_SELECTED, .72F) : palette.base;
    int face = f_93623_ ? CwsStudioTheme.blend(active, palette.hover, hoverProgress) : 0xFF1C222B;
    int border = f_93623_
        ? CwsStudioTheme.blend(palette.border, palette.focus, Math.max(hoverProgress, focusProgress))
        : 0xFF303844;
    // Focus counts at 80% of hover when brightening the label.
    int text = f_93623_ ? CwsStudioTheme.blend(CwsStudioTheme.TEXT_MUTED, CwsStudioTheme.TEXT, Math.max(hoverProgress, focusProgress * .8F)) : CwsStudioTheme.TEXT_FAINT;

    // Drop shadow, face, outline, accent strip and a thin top highlight.
    graphics.m_280509_(x0 + 2, y0 + 2, x1 + 1, y1 + 1, 0x72000000);
    graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, face);
    graphics.m_280637_(x0, y0, Math.max(1, f_93618_), Math.max(1, f_93619_), border);
    graphics.m_280509_(x0 + 1, y0 + 1, x0 + (selectedState ? 4 : 3), y1 - 1,
        f_93623_ ? palette.focus : 0xFF2B3746);
    // The highlight alpha rises from 16 to 34 with hover, and is 6 when f_93623_ is false.
    graphics.m_280509_(x0 + 3, y0 + 1, x1 - 1, y0 + 2,
        CwsStudioTheme.withAlpha(0xFFFFFFFF, f_93623_ ? Math.round(16.0F + hoverProgress * 18.0F) : 6));
    // The outer ring appears only once focus passes .03, with alpha rising from 90 to 190.
    if (focusProgress > .03F) graphics.m_280637_(x0 - 1, y0 - 1, f_93618_ + 2, f_93619_ + 2,
        CwsStudioTheme.withAlpha(palette.focus, Math.round(90.0F + focusProgress * 100.0F)));

    Font font = Minecraft.m_91087_().f_91062_;
    String label = m_6035_().getString();
    int textY = CwsStudioTheme.centeredTextY(font, y0, f_93619_);
    CwsStudioTheme.drawMarquee(graphics, font, label, x0 + 6, x1 - 6, textY, text,
        hovered || focused, true);
  }

  /**
   * Defaults to 150x20 at 0,0 with AUTO tone. A null message or onPress throws
   * NullPointerException naming the parameter.
   */
  public static final class Builder {
    private final Component message;
    private final OnPress onPress;
    private int x, y;
    private int width = 150, height = 20;
    private Tone tone = Tone.AUTO;
    private boolean selected;

    private Builder(Component message, OnPress onPress) {
      this.message = Objects.requireNonNull(message, "message");
      this.onPress = Objects.requireNonNull(onPress, "onPress");
    }

    public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
    public Builder width(int width) { this.width = width; return this; }
    public Builder size(int width, int height) { this.width = width; this.height = height; return this; }
    public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }
    public Builder tone(Tone tone) { this.tone = tone == null ? Tone.AUTO : tone; return this; }
    public Builder selected(boolean selected) { this.selected = selected; return this; }

    public CwsStudioButton build() {
      return new CwsStudioButton(x, y, width, height, message, onPress, tone, selected);
    }
  }
}
