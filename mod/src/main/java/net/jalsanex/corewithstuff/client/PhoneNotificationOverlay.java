/*
 * Keeps a shared in-memory list of phone notices, draws the newest few as animated popup cards and
 * turns clicks on those cards into navigation. The show methods append Notice entries, capped at
 * 40 with the oldest dropped; the drawer screen and the popups read the same list. Forge client
 * handlers draw after the HUD and after each screen, but only when the phone is bound and isDnd()
 * is false, and pick one of three layouts from the theme and the screen type. The click handler
 * rebuilds the same geometry from each Notice's last animated position, so layout constants in the
 * draw methods and in click must change together.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.quizia.QuiziaContactStore;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;
import net.jalsanex.corewithstuff.client.quizia.QuiziaPhoneStorage;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PhoneNotificationOverlay {
    public enum Kind { MESSAGE, MISSED_CALL, SYSTEM }

    /**
     * Ordered oldest to newest and guarded by the class monitor; add is unsynchronized but is
     * called only from the synchronized show methods.
     */
    private static final List<Notice> NOTICES = new ArrayList<>();
    /**
     * Popups show for 9 seconds after creation, while the drawer keeps a notice until it is
     * removed or cleared.
     */
    private static final long POPUP_LIFETIME = 9_000L;
    private static final long FADE_IN_DURATION = 260L;
    private static final long FADE_OUT_DURATION = 520L;

    private PhoneNotificationOverlay() {}

    public static synchronized void showMessage(String number, String preview) {
        // The title is left empty so displayTitle and the drawer resolve the contact name whenever
        // they draw.
        add(new Notice(Kind.MESSAGE, number, "", preview == null || preview.isBlank() ? "New message" : preview, System.currentTimeMillis()));
    }

    public static synchronized void showMissedCall(String number) {
        String name = QuiziaContactStore.displayName(number);
        // Unlike messages, a missed call stores the caller's name as it was at creation time.
        if (name == null || name.isBlank()) name = "Unknown caller";
        add(new Notice(Kind.MISSED_CALL, number, name,
                "Missed Quizia call · " + QuiziaPhoneIdentity.formatNumber(number), System.currentTimeMillis()));
    }

    public static synchronized void showSystem(String title, String body) {
        String safeTitle = title == null || title.isBlank() ? "Quizia" : title;
        String safeBody = body == null || body.isBlank() ? "New Quizia notification" : body;
        // System notices have an empty number, so opening one only removes it.
        add(new Notice(Kind.SYSTEM, "", safeTitle, safeBody, System.currentTimeMillis()));
    }

    private static void add(Notice notice) {
        NOTICES.add(notice);
        while (NOTICES.size() > 40) NOTICES.remove(0);
    }

    public static synchronized int count() { return NOTICES.size(); }
    /**
     * Returns a copy, so callers can iterate while other code adds entries; the Notice objects
     * themselves are shared, not copied.
     */
    public static synchronized List<Notice> notices() { return new ArrayList<>(NOTICES); }
    public static synchronized void clear() { NOTICES.clear(); }
    public static synchronized void remove(Notice notice) { NOTICES.remove(notice); }

    /**
     * The notice is removed before any navigation, so a SYSTEM notice, or a MESSAGE whose number
     * fails isNumber, is simply dismissed without a screen change.
     */
    public static void openNotice(Screen parent, Notice notice) {
        if (notice == null) return;
        remove(notice);
        Minecraft minecraft = Minecraft.m_91087_();
        if (notice.kind == Kind.MESSAGE && QuiziaPhoneIdentity.isNumber(notice.number)) {
            minecraft.m_91152_(new MessagingScreen(parent, notice.number));
        } else if (notice.kind == Kind.MISSED_CALL) {
            minecraft.m_91152_(new ContactsScreen(parent));
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips drawing when minecraft.f_91080_ is non-null, when the phone is not bound or when
        // isDnd() is true.
        if (minecraft.f_91080_ != null || !QuiziaPhoneStorage.isBound() || QuiziaNetworkClient.isDnd()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 1000);
        if (PhoneVisualTheme.isSmartPhone()) drawSmartGlobal(graphics, minecraft.m_91268_().m_85445_());
        else drawClassic(graphics, minecraft.m_91268_().m_85445_());
        graphics.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void renderScreen(ScreenEvent.Render.Post event) {
        if (!QuiziaPhoneStorage.isBound() || QuiziaNetworkClient.isDnd()) return;
        Screen screen = event.getScreen();
        // No popups over the incoming-call screen or over the drawer, which already lists every
        // notice.
        if (screen instanceof IncomingCallScreen || screen instanceof NotificationDrawerScreen) return;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 1000);
        if (PhoneVisualTheme.isSmartPhone()) {
            // Phone app screens that are not games get the small in-frame layout; games and all
            // other screens get the wide top-centred one.
            if (screen instanceof PhoneAppScreen && !isGame(screen)) {
                drawSmartPhone(graphics, screen.f_96543_, screen.f_96544_);
            } else {
                drawSmartGlobal(graphics, screen.f_96543_);
            }
        } else {
            drawClassic(graphics, screen.f_96543_);
        }
        graphics.m_280168_().m_85849_();
    }

    private static void drawSmartPhone(GuiGraphics graphics, int screenWidth, int screenHeight) {
        // At most three notices, newest first, each younger than POPUP_LIFETIME.
        List<Notice> active = recent(3, POPUP_LIFETIME);
        if (active.isEmpty()) return;
        int px = (screenWidth - 180) / 2;
        int py = (screenHeight - 320) / 2;
        int x = px + 8;
        int y = py + 20;
        long now = System.currentTimeMillis();
        for (int i = 0; i < active.size(); i++) {
            Notice notice = active.get(i);
            // Cards are 35 px tall and set in 39 px steps.
            int targetY = y + i * 39;
            // The card eases toward its slot, so when an older card expires the remaining ones
            // slide up instead of jumping.
            int animatedY = Math.round(updatePosition(notice, targetY, now));
            float alpha = popupAlpha(notice, now);
            // A new card starts 9 px high and settles once enterProgress reaches 1 after 260 ms;
            // during its last 520 ms it rises up to 5 px more as exitProgress falls to 0.
            int slideY = Math.round(-9F * (1F - enterProgress(notice, now)) - 5F * (1F - exitProgress(notice, now)));
            drawCard(graphics, notice, x, animatedY + slideY, 164, 35, true, alpha);
        }
    }

    private static void drawSmartGlobal(GuiGraphics graphics, int screenWidth) {
        List<Notice> active = recent(3, POPUP_LIFETIME);
        if (active.isEmpty()) return;
        // Width is screen width minus 24, clamped to 190..244: a 200 px screen gives 190, a 230 px
        // screen 206 and a 400 px screen 244.
        int width = Math.min(244, Math.max(190, screenWidth - 24));
        int x = (screenWidth - width) / 2;
        int y = 10;
        long now = System.currentTimeMillis();
        for (int i = 0; i < active.size(); i++) {
            Notice notice = active.get(i);
            int targetY = y + i * 54;
            int animatedY = Math.round(updatePosition(notice, targetY, now));
            float alpha = popupAlpha(notice, now);
            int slideY = Math.round(-18F * (1F - enterProgress(notice, now)) - 7F * (1F - exitProgress(notice, now)));
            drawCard(graphics, notice, x, animatedY + slideY, width, 49, false, alpha);
        }
    }

    private static void drawClassic(GuiGraphics graphics, int screenWidth) {
        List<Notice> active = recent(4, POPUP_LIFETIME);
        if (active.isEmpty()) return;
        int width = 190;
        // Right-aligned with a 10 px margin; the classic layout shows up to four cards.
        int x = screenWidth - width - 10;
        int y = 10;
        long now = System.currentTimeMillis();
        for (int i = 0; i < active.size(); i++) {
            Notice notice = active.get(i);
            int targetY = y + i * 52;
            int animatedY = Math.round(updatePosition(notice, targetY, now));
            float alpha = popupAlpha(notice, now);
            // Classic cards slide horizontally instead: they start 14 px to the right and move up
            // to 8 px right while fading out.
            int slideX = Math.round(14F * (1F - enterProgress(notice, now)) + 8F * (1F - exitProgress(notice, now)));
            drawCard(graphics, notice, x + slideX, animatedY, width, 48, false, alpha);
        }
    }

    private static void drawCard(GuiGraphics graphics, Notice notice, int x, int y, int width, int height, boolean compact, float alpha) {
        // Almost fully faded cards are skipped entirely.
        if (alpha <= 0.01F) return;
        Minecraft minecraft = Minecraft.m_91087_();
        int accent = switch (notice.kind) {
            case MESSAGE -> 0xFF6CB8FF;
            case MISSED_CALL -> 0xFFFF747B;
            case SYSTEM -> 0xFF8F9CFF;
        };
        PhoneVisualTheme.renderPanel(graphics, x, y, x + width, y + height,
                withAlpha(compact ? 0xF21A2432 : 0xF018202B, alpha), withAlpha(0xAA5C82A9, alpha));
        // A 3 px strip in the accent colour runs down the card's left edge.
        graphics.m_280509_(x, y, x + 3, y + height, withAlpha(accent, alpha));
        int avatar = compact ? 24 : 34;
        int avatarX = x + 7;
        int avatarY = y + (height - avatar) / 2;
        // OR-ing in 0xFF000000 makes the accent fully opaque before withAlpha applies the fade.
        PhoneVisualTheme.renderPanel(graphics, avatarX, avatarY, avatarX + avatar, avatarY + avatar,
                withAlpha(accent | 0xFF000000, alpha), withAlpha(0x88FFFFFF, alpha));
        String title = displayTitle(notice);
        String initial = notice.kind == Kind.SYSTEM ? "Q" : title.isBlank() ? "?" : title.substring(0, 1).toUpperCase();
        graphics.m_280168_().m_85836_();
        // Compact avatars (24 px) give scale 1 and full ones (34 px) about 1.42; the 4F * scale
        // shift moves the initial up so it sits centred in the avatar.
        float scale = Math.max(1F, avatar / 24F);
        graphics.m_280168_().m_252880_(avatarX + avatar / 2F, avatarY + avatar / 2F - 4F * scale, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280137_(minecraft.f_91062_, initial, 0, 0, withAlpha(0xFFFFFFFF, alpha));
        graphics.m_280168_().m_85849_();
        // Text begins 13 px past the avatar width, which is the 7 px avatar margin plus a 6 px
        // gap.
        int textX = x + avatar + 13;
        PhoneVisualTheme.drawFit(graphics, minecraft.f_91062_, title, textX, y + (compact ? 5 : 6), width - avatar - 20, withAlpha(0xFFFFFFFF, alpha));
        PhoneVisualTheme.drawFit(graphics, minecraft.f_91062_, notice.body, textX, y + (compact ? 19 : 23), width - avatar - 20, withAlpha(0xFFB6C1CE, alpha));
    }

    /**
     * Falls back from the stored title to the contact name and then to "Quizia", so the result is
     * never blank.
     */
    private static String displayTitle(Notice notice) {
        if (!notice.title.isBlank()) return notice.title;
        String name = QuiziaContactStore.displayName(notice.number);
        return name == null || name.isBlank() ? "Quizia" : name;
    }

    /**
     * Exponential easing toward targetY; a card's first frame starts 8 px above its slot. Elapsed
     * time is clamped to 1..50 ms, so after a pause a card moves at most the 50 ms fraction of its
     * gap. For example, 16 ms gives blend 1 - e^-0.272 ≈ 0.24 and 50 ms gives about 0.57. Within
     * 0.05 px of the target it snaps exactly onto it.
     */
    private static float updatePosition(Notice notice, int targetY, long now) {
        if (Float.isNaN(notice.renderY)) {
            notice.renderY = targetY - 8F;
            notice.lastRenderAt = now;
            return notice.renderY;
        }
        long elapsed = Math.max(1L, Math.min(50L, now - notice.lastRenderAt));
        float blend = 1F - (float) Math.exp(-17F * elapsed / 1000F);
        notice.renderY += (targetY - notice.renderY) * blend;
        if (Math.abs(targetY - notice.renderY) < 0.05F) notice.renderY = targetY;
        notice.lastRenderAt = now;
        return notice.renderY;
    }

    /**
     * Rises from 0 to 1 over 260 ms after creation; at 130 ms the linear value 0.5 stays 0.5 after
     * smoothing.
     */
    private static float enterProgress(Notice notice, long now) {
        long age = Math.max(0L, now - notice.createdAt());
        return smooth(Math.min(1F, age / (float) FADE_IN_DURATION));
    }

    /**
     * Stays 1 until 8480 ms after creation, then falls to 0 at 9000 ms; at 8740 ms the remaining
     * 260 ms gives 0.5.
     */
    private static float exitProgress(Notice notice, long now) {
        long remaining = Math.max(0L, POPUP_LIFETIME - Math.max(0L, now - notice.createdAt()));
        return smooth(Math.min(1F, remaining / (float) FADE_OUT_DURATION));
    }

    /**
     * Fading in and fading out multiply together, so the card is transparent at both ends of its
     * life.
     */
    private static float popupAlpha(Notice notice, long now) {
        return enterProgress(notice, now) * exitProgress(notice, now);
    }

    /**
     * Smoothstep 3x² - 2x³ on a value clamped to 0..1; for example 0.25 becomes 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Math.max(0F, Math.min(1F, value));
        return clamped * clamped * (3F - 2F * clamped);
    }

    /**
     * Scales the colour's existing alpha rather than replacing it: 0xAA (170) at alpha 0.5 becomes
     * 85 (0x55). The unsigned shift keeps colours with the top bit set from going negative.
     */
    private static int withAlpha(int color, float alpha) {
        int original = color >>> 24;
        int adjusted = Math.max(0, Math.min(255, Math.round(original * alpha)));
        return (adjusted << 24) | (color & 0x00FFFFFF);
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        // Handles only button 0, and only while the phone is bound.
        if (event.getButton() != 0 || !QuiziaPhoneStorage.isBound()) return;
        Screen screen = event.getScreen();
        // The badge area spans px+94..px+122 by py+5..py+18 and opens the drawer only when notices
        // exist; the current screen becomes the drawer's parent, so BACK returns to it.
        if (PhoneVisualTheme.isSmartPhone() && screen instanceof PhoneAppScreen && !(screen instanceof NotificationDrawerScreen) && count() > 0) {
            int px = (screen.f_96543_ - 180) / 2;
            int py = (screen.f_96544_ - 320) / 2;
            // The badge is drawn inside a scaled screen's scale, so the click is mapped the same way.
            double mouseX = screen instanceof QuiziaScaledScreen scaled ? scaled.toQuiziaMouseX(event.getMouseX()) : event.getMouseX();
            double mouseY = screen instanceof QuiziaScaledScreen scaled ? scaled.toQuiziaMouseY(event.getMouseY()) : event.getMouseY();
            if (mouseX >= px + 94 && mouseX < px + 122 && mouseY >= py + 5 && mouseY < py + 18) {
                Minecraft.m_91087_().m_91152_(new NotificationDrawerScreen(screen));
                // Cancelled so the underlying screen does not also handle the same click.
                event.setCanceled(true);
                return;
            }
        }
        // isDnd() blocks card clicks, but the badge above still opens the drawer.
        if (QuiziaNetworkClient.isDnd()) return;
        List<Notice> active = recent(PhoneVisualTheme.isSmartPhone() ? 3 : 4, POPUP_LIFETIME);
        if (active.isEmpty()) return;
        // Rebuilds the layout chosen by renderScreen using the same widths, heights, gaps and
        // origins as the draw methods.
        boolean insidePhone = PhoneVisualTheme.isSmartPhone() && screen instanceof PhoneAppScreen && !isGame(screen);
        int width = insidePhone ? 164 : PhoneVisualTheme.isSmartPhone() ? Math.min(244, Math.max(190, screen.f_96543_ - 24)) : 190;
        int height = insidePhone ? 35 : PhoneVisualTheme.isSmartPhone() ? 49 : 48;
        int gap = insidePhone ? 39 : PhoneVisualTheme.isSmartPhone() ? 54 : 52;
        int x = insidePhone ? (screen.f_96543_ - 180) / 2 + 8
                : PhoneVisualTheme.isSmartPhone() ? (screen.f_96543_ - width) / 2 : screen.f_96543_ - width - 10;
        int y = insidePhone ? (screen.f_96544_ - 320) / 2 + 20 : 10;
        long now = System.currentTimeMillis();
        for (int i = 0; i < active.size(); i++) {
            Notice notice = active.get(i);
            int targetY = y + i * gap;
            // Uses the position left by the last frame without advancing the animation; a card
            // that was never drawn is tested at its slot.
            int cardY = Math.round(Float.isNaN(notice.renderY) ? targetY : notice.renderY);
            int cardX = x;
            if (PhoneVisualTheme.isSmartPhone()) {
                cardY += Math.round((insidePhone ? -9F : -18F) * (1F - enterProgress(notice, now)) - 5F * (1F - exitProgress(notice, now)));
            } else {
                cardX += Math.round(14F * (1F - enterProgress(notice, now)) + 8F * (1F - exitProgress(notice, now)));
            }
            // The card is opened only if the click falls within the card's offset rectangle, using
            // the same width and height as when it was drawn.
            if (event.getMouseX() >= cardX && event.getMouseX() < cardX + width && event.getMouseY() >= cardY && event.getMouseY() < cardY + height) {
                openNotice(screen, notice);
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Walks from newest to oldest and stops once limit entries are collected, skipping any older
     * than lifetime, so index 0 is always the newest live notice.
     */
    private static synchronized List<Notice> recent(int limit, long lifetime) {
        long now = System.currentTimeMillis();
        List<Notice> result = new ArrayList<>();
        for (int i = NOTICES.size() - 1; i >= 0 && result.size() < limit; i--) {
            Notice notice = NOTICES.get(i);
            if (now - notice.createdAt <= lifetime) result.add(notice);
        }
        return result;
    }

    /**
     * The listed screens implement PhoneAppScreen but are given the wide global layout rather than
     * the in-frame one.
     */
    private static boolean isGame(Screen screen) {
        return screen instanceof CreeperRunnerScreen || screen instanceof FlappyBatsScreen
                || screen instanceof TetrisScreen || screen instanceof DoomScreen || screen instanceof PacSteveScreen
                || screen instanceof VillagerDefenseScreen || screen instanceof CreeperSweeperScreen
                || screen instanceof EmeraldClickerScreen || screen instanceof SilverfishScreen
                || screen instanceof GhastInvadersScreen || screen instanceof MineJumperScreen;
    }

    /**
     * Content is fixed at construction, with nulls turned into empty strings; only renderY and
     * lastRenderAt change. No equals is overridden, so remove matches only that exact object.
     */
    public static final class Notice {
        private final Kind kind;
        private final String number;
        private final String title;
        private final String body;
        private final long createdAt;
        /**
         * NaN marks a card that has not yet been drawn; updatePosition replaces it on the first
         * frame.
         */
        private float renderY = Float.NaN;
        private long lastRenderAt;

        private Notice(Kind kind, String number, String title, String body, long createdAt) {
            this.kind = kind;
            this.number = number == null ? "" : number;
            this.title = title == null ? "" : title;
            this.body = body == null ? "" : body;
            this.createdAt = createdAt;
        }

        public Kind kind() { return kind; }
        public String number() { return number; }
        public String title() { return title; }
        public String body() { return body; }
        public long createdAt() { return createdAt; }
    }
}
