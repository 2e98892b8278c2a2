/*
 * Shows the shared phone notices as a scrollable list inside a 180 by 320 frame centred on the
 * screen, newest first, with BACK and CLEAR buttons above it. Each render pass takes a fresh copy
 * of PhoneNotificationOverlay's notices, draws the rows that fall inside the list area and records
 * their on-screen bounds. The click handler hit-tests against those recorded bounds, so clicks
 * always use the layout of the last frame drawn. Scrolling moves a pixel offset that render clamps
 * again each frame against a maximum it recomputes from the current notice count.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.client.quizia.QuiziaContactStore;

public class NotificationDrawerScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    private final Screen parent;
    /**
     * Bounds of the rows drawn in the last render; cleared and refilled every frame and read only
     * by the click handler.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset that moves the list upward, kept within 0..maxScroll.
     */
    private int scroll;
    /**
     * Recomputed on each render, so it stays 0 until the first frame and any scroll before then
     * clamps to 0.
     */
    private int maxScroll;

    public NotificationDrawerScreen(Screen parent) {
        super(Component.m_237113_("Notifications"));
        this.parent = parent;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void renderQuizia(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Offsets that centre the 180 by 320 frame in f_96543_ by f_96544_; the click handler
        // repeats the same arithmetic.
        int px = (f_96543_ - 180) / 2;
        int py = (f_96544_ - 320) / 2;
        PhoneVisualTheme.renderScreenBase(g, px, py, PhoneVisualTheme.isSmartPhone() ? 0xD90B121D : 0xE817241C);
        PhoneVisualTheme.renderTopBar(g, f_96547_, px, py, "NOTIFICATIONS", PhoneNotificationOverlay.count() + " waiting");

        renderButton(g, px + 10, py + 48, 42, 18, "BACK", mouseX, mouseY);
        renderButton(g, px + 180 - 62, py + 48, 52, 18, "CLEAR", mouseX, mouseY);

        List<PhoneNotificationOverlay.Notice> notices = PhoneNotificationOverlay.notices();
        rows.clear();
        int listTop = py + 72;
        int listBottom = py + 320 - 20;
        int rowHeight = 48;
        // The list area is 320 - 20 - 72 = 228 px tall; six notices take 6 * 48 = 288 px, so
        // maxScroll is 60, while five or fewer give 0.
        maxScroll = Math.max(0, notices.size() * rowHeight - Math.max(1, listBottom - listTop));
        // Clamped again because notices may have been removed or cleared since the last scroll,
        // which shrinks maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll));

        g.m_280588_(px + 7, listTop, px + 180 - 7, listBottom);
        int y = 0;
        // Walks the copy backwards so the newest notice, appended last, lands in the top slot; y
        // counts skipped rows too, so each row keeps its slot position.
        for (int i = notices.size() - 1; i >= 0; i--) {
            PhoneNotificationOverlay.Notice notice = notices.get(i);
            int top = listTop + y * rowHeight - scroll;
            // Cards are 43 px tall inside 48 px slots, leaving a 5 px gap between them.
            int bottom = top + 43;
            y++;
            // Rows entirely outside the list area are neither drawn nor recorded, so they cannot
            // be clicked.
            if (bottom <= listTop || top >= listBottom) continue;
            int left = px + 10;
            int right = px + 180 - 10;
            boolean hover = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
            PhoneVisualTheme.renderPanel(g, left, top, right, bottom, hover ? 0xE82B3B50 : 0xE01A2635, hover ? 0xAA72C8FF : 0x445C7894);
            // Message notices are stored with an empty title, so the name is looked up from the
            // number at draw time.
            String name = notice.title().isBlank() ? QuiziaContactStore.displayName(notice.number()) : notice.title();
            PhoneVisualTheme.drawContactAvatar(g, f_96547_, notice.number(), name, left + 5, top + 6, 30,
                    notice.kind() == PhoneNotificationOverlay.Kind.MISSED_CALL ? 0xFF7A3941 : 0xFF365B7A);
            PhoneVisualTheme.drawFit(g, f_96547_, name, left + 41, top + 7, right - left - 47, 0xFFFFFFFF);
            PhoneVisualTheme.drawFit(g, f_96547_, notice.body(), left + 41, top + 21, right - left - 47, 0xFFB7C2CF);
            // The stored bounds already include the scroll offset, so the click handler compares
            // the mouse position directly.
            rows.add(new Row(left, top, right, bottom, notice));
        }
        g.m_280618_();

        if (notices.isEmpty()) {
            PhoneVisualTheme.drawCenteredFit(g, f_96547_, "No notifications", px + 90, py + 155,
                    150, 0xFF9EACBD);
        }
        PhoneVisualTheme.renderSoftKeyHints(g, f_96547_, px, py, "Click to open", "Scroll for more");
        super.renderQuizia(g, mouseX, mouseY, partialTick);
    }

    private void renderButton(GuiGraphics g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        PhoneVisualTheme.renderPanel(g, x, y, x + w, y + h, hover ? 0xE83A5975 : 0xD9243548, hover ? 0xAA72C8FF : 0x445C7894);
        g.m_280137_(f_96547_, text, x + w / 2, y + 5, 0xFFFFFFFF);
    }

    @Override
    protected boolean quiziaMouseClicked(double mouseX, double mouseY, int button) {
        int px = (f_96543_ - 180) / 2;
        int py = (f_96544_ - 320) / 2;
        // Same rectangle as the BACK button: x from px+10 to px+52, y from py+48 to py+66. With no
        // parent it opens a new PhoneMainScreen.
        if (mouseX >= px + 10 && mouseX < px + 52 && mouseY >= py + 48 && mouseY < py + 66) {
            f_96541_.m_91152_(parent == null ? new PhoneMainScreen() : parent);
            return true;
        }
        // Matches the CLEAR button drawn at px+118 with width 52; the next render finds no notices
        // and rebuilds an empty row list.
        if (mouseX >= px + 180 - 62 && mouseX < px + 180 - 10 && mouseY >= py + 48 && mouseY < py + 66) {
            PhoneNotificationOverlay.clear();
            return true;
        }
        // openNotice removes the notice from the shared store and may switch screens, so the loop
        // returns on the first hit.
        for (Row row : rows) {
            if (mouseX >= row.left && mouseX < row.right && mouseY >= row.top && mouseY < row.bottom) {
                PhoneNotificationOverlay.openNotice(this, row.notice);
                return true;
            }
        }
        return super.quiziaMouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean quiziaMouseScrolled(double mouseX, double mouseY, double delta) {
        // Each wheel step moves 26 px, and a positive delta scrolls toward the top. For example,
        // scroll 30 with delta 1 gives 4, which clamps to 0. The event is always reported as
        // handled.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(delta * 26)));
        return true;
    }

    /**
     * Snapshot of one drawn row's rectangle and its notice, used for click hit-testing.
     */
    private static final class Row {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final PhoneNotificationOverlay.Notice notice;

        private Row(int left, int top, int right, int bottom, PhoneNotificationOverlay.Notice notice) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.notice = notice;
        }
    }
}
