/*
 * Shows a scrollable list of validation issues and returns to the parent screen when one is
 * clicked, first passing that issue's path to focusPath. m_7856_ computes the top bar height and
 * the list bounds from the screen size, m_6050_ and m_6375_ map rows of 32 pixels to issue indices
 * with those bounds, and m_88315_ draws the same rows with the same bounds. scroll counts whole
 * issues, not pixels.
 */
package net.jalsanex.corewithstuff.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinitionValidator;

public final class CwsGuiValidationScreen extends Screen {
    private final Screen parent;
    /**
     * An immutable copy of the given issues, so later changes to the caller's list do not shift
     * the rows.
     */
    private final List<GuiDefinitionValidator.Issue> issues;
    private final Consumer<String> focusPath;
    private int scroll;
    /**
     * Derived from the screen size in m_7856_; the click, scroll and render code all depend on
     * these values.
     */
    private int listTop, listBottom, topBarHeight;

    public CwsGuiValidationScreen(Screen parent, List<GuiDefinitionValidator.Issue> issues, Consumer<String> focusPath) {
        super(Component.m_237113_("CWS GUI Validation"));
        this.parent = parent;
        this.issues = issues == null ? List.of() : List.copyOf(issues);
        this.focusPath = focusPath;
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Narrow screens get a taller top bar, and the list starts 8 pixels below it.
        topBarHeight = this.f_96543_ < 360 ? 72 : 60;
        listTop = topBarHeight + 8;
        listBottom = this.f_96544_ - 38;
        int backWidth = Math.min(72, Math.max(48, this.f_96543_ / 4));
        this.m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Back"), b -> this.m_7379_())
                .bounds(this.f_96543_ - backWidth - 12, 8, backWidth, 20).build());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseY >= listTop && mouseY < listBottom) {
            // Example: listTop 68, scroll 2 and a click at y 140 give 2 + 72 / 32 = index 4; the
            // 3-pixel gap below each 29-pixel row still counts as that row.
            int index = scroll + ((int) mouseY - listTop) / 32;
            if (index >= 0 && index < issues.size()) {
                GuiDefinitionValidator.Issue issue = issues.get(index);
                if (focusPath != null) {
                    focusPath.accept(issue.path());
                }
                // Any click on a valid row leaves the screen, even when no focusPath consumer was
                // given.
                this.f_96541_.m_91152_(parent);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Counts the rows that fit, at least 1, so the last page can still be reached when the
        // list area is small.
        int visible = Math.max(1, (listBottom - listTop) / 32);
        // Each wheel step moves three issues and stops where the last issue is at the bottom; the
        // event is consumed wherever the pointer is.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * 3, 0, Math.max(0, issues.size() - visible));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        CwsStudioTheme.screen(graphics, this.f_96543_, this.f_96544_);
        long errors = issues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR).count();
        // Every issue that is not ERROR counts as a warning.
        long warnings = issues.size() - errors;
        CwsStudioTheme.topBar(graphics, this.f_96543_, topBarHeight);
        // Keeps the title clear of the Back button by reserving roughly the width of that button
        // plus margins on the right.
        int titleRight = Math.max(18, this.f_96543_ - Math.min(84, Math.max(60, this.f_96543_ / 4)) - 18);
        CwsStudioTheme.drawMarquee(graphics, this.f_96547_, "VALIDATION REPORT", 14, titleRight, 14, CwsStudioTheme.TEXT, false, false);
        CwsStudioTheme.drawMarquee(graphics, this.f_96547_, errors + " error(s) · " + warnings + " warning(s)",
                14, this.f_96543_ - 14, topBarHeight - 18, errors == 0 ? CwsStudioTheme.SUCCESS : CwsStudioTheme.ERROR, false, false);
        CwsStudioTheme.panel(graphics, 10, listTop - 4, this.f_96543_ - 20, listBottom - listTop + 8);
        if (issues.isEmpty()) {
            CwsStudioTheme.drawMarquee(graphics, this.f_96547_, "No errors or warnings. This definition is ready to save and test.",
                    20, this.f_96543_ - 20, listTop + 20, CwsStudioTheme.SUCCESS, false, true);
        } else {
            int visible = Math.max(1, (listBottom - listTop) / 32);
            // Stops early once the issues run out, so a short list leaves the rest of the panel
            // empty.
            for (int row = 0; row < visible; row++) {
                int index = scroll + row;
                if (index >= issues.size()) break;
                GuiDefinitionValidator.Issue issue = issues.get(index);
                int y = listTop + row * 32;
                // Uses the same 29-pixel band that is filled below, so the highlight matches the
                // drawn row.
                boolean hover = mouseX >= 14 && mouseX < this.f_96543_ - 14 && mouseY >= y && mouseY < y + 29;
                graphics.m_280509_(14, y, this.f_96543_ - 14, y + 29, hover ? CwsStudioTheme.PANEL_HOVER : CwsStudioTheme.PANEL_ALT);
                int color = issue.severity() == GuiDefinitionValidator.Severity.ERROR ? CwsStudioTheme.ERROR : CwsStudioTheme.WARNING;
                int severityRight = Math.min(this.f_96543_ - 20, 78);
                CwsStudioTheme.drawMarquee(graphics, this.f_96547_, issue.severity().name(),
                        20, severityRight, y + 5, color, hover, false);
                // Path and message share a column that starts after the severity label, stacked at
                // y + 4 and y + 16 within the row.
                int textLeft = Math.min(this.f_96543_ - 20, 84);
                CwsStudioTheme.drawMarquee(graphics, this.f_96547_, issue.path(),
                        textLeft, this.f_96543_ - 20, y + 4, CwsStudioTheme.TEXT, hover, false);
                CwsStudioTheme.drawMarquee(graphics, this.f_96547_, issue.message(),
                        textLeft, this.f_96543_ - 20, y + 16, CwsStudioTheme.TEXT_MUTED, hover, false);
            }
        }
        CwsStudioTheme.drawMarquee(graphics, this.f_96547_, "Click an issue to focus its control · Mouse wheel scrolls",
                14, this.f_96543_ - 14, this.f_96544_ - 22, CwsStudioTheme.TEXT_MUTED, false, true);
        // The super call comes last, so the Back button is drawn above the top bar.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void m_7379_() { this.f_96541_.m_91152_(parent); }
}
