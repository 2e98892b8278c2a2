/*
 * Draws the phone's home screen and turns clicks on it into screen switches. The screen is a
 * centered 180x320 body with a wallpaper inset by 4 pixels, a status strip holding a clock and
 * fixed battery text, an optional return-to-call banner, and a three-column grid of eight app
 * icons. The render method and the click method each recompute the same coordinates on their own,
 * so any layout change must be made in both. Wallpaper state lives in static fields shared by
 * every instance and by the static renderWallpaper, and reloadCustomWallpaper only marks that
 * state stale. renderHomeWidget is a separate static helper that draws one labelled value box.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.client.quizia.PhoneHomeLayout;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;
import net.jalsanex.corewithstuff.client.quizia.QuiziaPhoneStorage;

public class PhoneMainScreen extends Screen implements PhoneAppScreen {
    /**
     * Phone body size in GUI pixels. Both the render and click methods center the body with
     * (screen size - this) / 2; for example, a screen width of 480 gives px = 150.
     */
    public static final int PHONE_WIDTH = 180;
    public static final int PHONE_HEIGHT = 320;

    /**
     * Each stack is used only as a 16x16 item icon, drawn at double scale in its grid cell, and is
     * built once per screen instance.
     */
    private final ItemStack CRITTER_ICON = new ItemStack(Items.f_42402_);
    private final ItemStack ARCADE_ICON = new ItemStack(Items.f_42682_);
    private final ItemStack SETTINGS_ICON = new ItemStack(Items.f_42451_);
    private final ItemStack MESSAGES_ICON = new ItemStack(Items.f_42516_);
    private final ItemStack CAMERA_ICON = new ItemStack(Items.f_42545_);
    private final ItemStack GALLERY_ICON = new ItemStack(Items.f_42487_);
    private final ItemStack CONTACTS_ICON = new ItemStack(Items.f_42680_);
    private final ItemStack MAP_ICON = new ItemStack(Items.f_42522_);

    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * These fields are static, so a loaded wallpaper survives closing and reopening the screen and
     * is shared by every caller of renderWallpaper; loadCustomWallpaper replaces the location and
     * the texture together.
     */
    private static ResourceLocation cachedWallpaperLocation = null;
    private static DynamicTexture cachedWallpaperTexture = null;
    /**
     * Starts true so the first theme-4 draw loads the image; only a successful load clears it.
     */
    private static boolean needToReloadWallpaper = true;

    public PhoneMainScreen() {
        super(Component.m_237113_("Phone OS"));
    }

    /**
     * Only marks the cache stale; the file is read again on the next renderWallpaper call with
     * theme 4, not here.
     */
    public static void reloadCustomWallpaper() {
        needToReloadWallpaper = true;
    }

    /**
     * Reads custom_wallpaper.png from a per-player folder, named by the player's m_20149_ string,
     * under the game directory, registers it as a texture under a new name, and swaps it into the
     * cache. A missing file or a failed read leaves the flag set and the previous cache untouched,
     * so renderWallpaper tries again on every frame until a load succeeds. Without a player the
     * method returns at once.
     */
    private static void loadCustomWallpaper(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        String uuid = mc.f_91074_.m_20149_();
        File file = new File(mc.f_91069_, "screenshots/phone_camera/" + uuid + "/custom_wallpaper.png");

        if (file.exists()) {
            try (InputStream stream = new FileInputStream(file)) {
                NativeImage image = NativeImage.m_85058_(stream);

                // The old location is released and the old texture closed before the replacement
                // is created, so repeated reloads do not pile up textures.
                if (cachedWallpaperLocation != null) {
                    mc.m_91097_().m_118513_(cachedWallpaperLocation);
                }
                if (cachedWallpaperTexture != null) {
                    cachedWallpaperTexture.close();
                }

                cachedWallpaperTexture = new DynamicTexture(image);
                // The millisecond suffix gives each load its own location, so the new registration
                // never reuses the name that was just released.
                cachedWallpaperLocation = new ResourceLocation("corewithstuff", "custom_wallpaper_" + System.currentTimeMillis());

                mc.m_91097_().m_118495_(cachedWallpaperLocation, cachedWallpaperTexture);
                needToReloadWallpaper = false;
            } catch (Exception e) {
                System.err.println("Failed to load custom wallpaper: " + e.getMessage());
            }
        }
    }

    /**
     * Draws back to front: body, wallpaper, status strip, its text, the call banner, then the
     * icons, so each later fill covers the earlier ones.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int px = (this.f_96543_ - PHONE_WIDTH) / 2;
        int py = (this.f_96544_ - PHONE_HEIGHT) / 2;

        graphics.m_280509_(px, py, px + PHONE_WIDTH, py + PHONE_HEIGHT, 0xFF111111);

        renderWallpaper(graphics, px, py);

        graphics.m_280509_(px + 4, py + 4, px + PHONE_WIDTH - 4, py + 16, 0x88000000);

        String displayTime;
        if (PhoneSettings.useSystemTime) {
            displayTime = LocalTime.now().format(TIME_FORMATTER);
        } else {
            // In game-time mode, the level value (0 when no level is loaded) is read as 1000 units
            // per hour, with 0 at 06:00. For example, 1500 gives hours (1 + 6) % 24 = 7 and
            // minutes 500 * 60 / 1000 = 30, so 07:30, and 18000 wraps to 00:00.
            long time = this.f_96541_.f_91073_ != null ? this.f_96541_.f_91073_.m_46468_() : 0;
            long hours = (time / 1000 + 6) % 24;
            long minutes = (time % 1000) * 60 / 1000;
            displayTime = String.format("%02d:%02d", hours, minutes);
        }

        graphics.m_280056_(this.f_96547_, displayTime, px + 8, py + 6, 0xFFFFFF, false);
        // The battery text is fixed; nothing here reads a charge level.
        graphics.m_280056_(this.f_96547_, "100%", px + PHONE_WIDTH - 32, py + 6, 0x55FF55, false);

        // The banner appears only while a call screen is stored and reports status 1. Its
        // rectangle, py+16 to py+32, matches the hit test in the click handler and ends above the
        // icon grid, which starts at py+40.
        if (ClientPhoneState.activeCallScreen != null && ClientPhoneState.activeCallScreen.getCallStatus() == 1) {
            int bannerY = py + 16;
            boolean isHovered = mouseX >= px + 4 && mouseX <= px + PHONE_WIDTH - 4 && mouseY >= bannerY && mouseY <= bannerY + 16;
            int bannerColor = isHovered ? 0xFF34D058 : 0xFF28A745;

            graphics.m_280509_(px + 4, bannerY, px + PHONE_WIDTH - 4, bannerY + 16, bannerColor);
            graphics.m_280137_(this.f_96547_, "📞 Tap to return to call", px + PHONE_WIDTH / 2, bannerY + 4, 0xFFFFFF);
        }

        // Grid layout: columns sit at px+15, px+65 and px+115, and rows are 50 apart starting at
        // py+40. Each cell hit-tests a 32x32 box with inclusive edges and draws a 36x36
        // translucent highlight 2 pixels beyond it. The 16x16 item is scaled by 2 inside a pushed
        // pose so the scale does not leak into later draws, and the label is centered 36 pixels
        // below the cell's top.
        int startY = py + 40;
        int arcadeX = px + 15;
        int arcadeY = startY;

        if (mouseX >= arcadeX && mouseX <= arcadeX + 32 && mouseY >= arcadeY && mouseY <= arcadeY + 32) {
            graphics.m_280509_(arcadeX - 2, arcadeY - 2, arcadeX + 34, arcadeY + 34, 0x55FFFFFF);
        }

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(arcadeX, arcadeY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.ARCADE_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Arcade", arcadeX + 16, arcadeY + 36, 0xFFFFFF);

        int settingsX = px + 65;
        int settingsY = startY;
        if (mouseX >= settingsX && mouseX <= settingsX + 32 && mouseY >= settingsY && mouseY <= settingsY + 32) {
            graphics.m_280509_(settingsX - 2, settingsY - 2, settingsX + 34, settingsY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(settingsX, settingsY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.SETTINGS_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Settings", settingsX + 16, settingsY + 36, 0xFFFFFF);

        int messagesX = px + 115;
        int messagesY = startY;
        if (mouseX >= messagesX && mouseX <= messagesX + 32 && mouseY >= messagesY && mouseY <= messagesY + 32) {
            graphics.m_280509_(messagesX - 2, messagesY - 2, messagesX + 34, messagesY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(messagesX, messagesY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.MESSAGES_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Messages", messagesX + 16, messagesY + 36, 0xFFFFFF);

        // The badge count is the sum over all contacts from PhoneMessages, and the badge is hidden
        // when that sum is 0.
        int totalUnread = PhoneMessages.getTotalUnread();
        if (totalUnread > 0) {
            graphics.m_280509_(messagesX + 22, messagesY - 4, messagesX + 32, messagesY + 6, 0xFFFF3333);
            graphics.m_280168_().m_85836_();
            // The number is drawn at z 250 and 0.6 scale in its own pose, so it stays small and in
            // front of the icon, centered on messagesX+27, the middle of the red badge.
            graphics.m_280168_().m_252880_(messagesX + 27, messagesY + 1, 250.0F);
            graphics.m_280168_().m_85841_(0.6F, 0.6F, 1.0F);
            graphics.m_280137_(this.f_96547_, String.valueOf(totalUnread), 0, -4, 0xFFFFFF);
            graphics.m_280168_().m_85849_();
        }

        int critterX = px + 15;
        int critterY = startY + 50;
        if (mouseX >= critterX && mouseX <= critterX + 32 && mouseY >= critterY && mouseY <= critterY + 32) {
            graphics.m_280509_(critterX - 2, critterY - 2, critterX + 34, critterY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(critterX, critterY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.CRITTER_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Critter", critterX + 16, critterY + 36, 0xFFFFFF);

        int cameraX = px + 65;
        int cameraY = startY + 50;
        if (mouseX >= cameraX && mouseX <= cameraX + 32 && mouseY >= cameraY && mouseY <= cameraY + 32) {
            graphics.m_280509_(cameraX - 2, cameraY - 2, cameraX + 34, cameraY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cameraX, cameraY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.CAMERA_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Camera", cameraX + 16, cameraY + 36, 0xFFFFFF);

        int galleryX = px + 115;
        int galleryY = startY + 50;
        if (mouseX >= galleryX && mouseX <= galleryX + 32 && mouseY >= galleryY && mouseY <= galleryY + 32) {
            graphics.m_280509_(galleryX - 2, galleryY - 2, galleryX + 34, galleryY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(galleryX, galleryY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.GALLERY_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Gallery", galleryX + 16, galleryY + 36, 0xFFFFFF);

        int contactsX = px + 15;
        int contactsY = startY + 100;
        if (mouseX >= contactsX && mouseX <= contactsX + 32 && mouseY >= contactsY && mouseY <= contactsY + 32) {
            graphics.m_280509_(contactsX - 2, contactsY - 2, contactsX + 34, contactsY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(contactsX, contactsY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.CONTACTS_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Contacts", contactsX + 16, contactsY + 36, 0xFFFFFF);

        int mapX = px + 65;
        int mapY = startY + 100;
        if (mouseX >= mapX && mouseX <= mapX + 32 && mouseY >= mapY && mouseY <= mapY + 32) {
            graphics.m_280509_(mapX - 2, mapY - 2, mapX + 34, mapY + 34, 0x55FFFFFF);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(mapX, mapY, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(this.MAP_ICON, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280137_(this.f_96547_, "Maps", mapX + 16, mapY + 36, 0xFFFFFF);

        // The base Screen drawing runs last, after the whole home layout.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * With theme 4, draws the cached custom image if one is loaded. Otherwise, including theme 4
     * with no loadable image, it falls through to a solid color. The image is sampled as if it
     * were 180x320 and only its top-left 172x312 region is shown. That is about 95.6% of its width
     * and 97.5% of its height, so any image is stretched to that shape and a strip on the right
     * and bottom edges is cut off.
     */
    public static void renderWallpaper(GuiGraphics graphics, int px, int py) {
        if (PhoneSettings.wallpaperTheme == 4) {
            Minecraft mc = Minecraft.m_91087_();

            // Reloads when marked stale or when nothing has been loaded yet.
            if (needToReloadWallpaper || cachedWallpaperLocation == null) {
                loadCustomWallpaper(mc);
            }

            if (cachedWallpaperLocation != null) {
                graphics.m_280163_(cachedWallpaperLocation, px + 4, py + 4, 0.0F, 0.0F, PHONE_WIDTH - 8, PHONE_HEIGHT - 8, PHONE_WIDTH, PHONE_HEIGHT);
                return;
            }
        }

        // Theme 0, any unlisted value, and theme 4 without a loaded image all use the default
        // slate color.
        int color = switch (PhoneSettings.wallpaperTheme) {
            case 1 -> 0xFF800000;
            case 2 -> 0xFF1B5E20;
            case 3 -> 0xFF000000;
            default -> 0xFF1E293B;
        };
        graphics.m_280509_(px + 4, py + 4, px + PHONE_WIDTH - 4, py + PHONE_HEIGHT - 4, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - PHONE_WIDTH) / 2;
        int py = (this.f_96544_ - PHONE_HEIGHT) / 2;

        if (ClientPhoneState.activeCallScreen != null && ClientPhoneState.activeCallScreen.getCallStatus() == 1) {
            int bannerY = py + 16;
            if (mouseX >= px + 4 && mouseX <= px + PHONE_WIDTH - 4 && mouseY >= bannerY && mouseY <= bannerY + 16) {
                if (this.f_96541_ != null) {
                    this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                    // Switches back to the stored call screen instance rather than creating a new
                    // one, so that screen's own state is kept.
                    this.f_96541_.m_91152_(ClientPhoneState.activeCallScreen);
                }
                return true;
            }
        }

        int startY = py + 40;

        int arcadeX = px + 15;
        int arcadeY = startY;
        if (mouseX >= arcadeX && mouseX <= arcadeX + 32 && mouseY >= arcadeY && mouseY <= arcadeY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new ArcadeMenuScreen(this));
            }
            return true;
        }

        int settingsX = px + 65;
        int settingsY = startY;
        if (mouseX >= settingsX && mouseX <= settingsX + 32 && mouseY >= settingsY && mouseY <= settingsY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new SettingsScreen(this));
            }
            return true;
        }

        int messagesX = px + 115;
        int messagesY = startY;
        if (mouseX >= messagesX && mouseX <= messagesX + 32 && mouseY >= messagesY && mouseY <= messagesY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new MessagingScreen(this));
            }
            return true;
        }

        int critterX = px + 15;
        int critterY = startY + 50;
        if (mouseX >= critterX && mouseX <= critterX + 32 && mouseY >= critterY && mouseY <= critterY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new CritterScreen(this));
            }
            return true;
        }

        int cameraX = px + 65;
        int cameraY = startY + 50;
        if (mouseX >= cameraX && mouseX <= cameraX + 32 && mouseY >= cameraY && mouseY <= cameraY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new CameraScreen(this));
            }
            return true;
        }

        int galleryX = px + 115;
        int galleryY = startY + 50;
        if (mouseX >= galleryX && mouseX <= galleryX + 32 && mouseY >= galleryY && mouseY <= galleryY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new GalleryScreen(this));
            }
            return true;
        }

        int contactsX = px + 15;
        int contactsY = startY + 100;
        if (mouseX >= contactsX && mouseX <= contactsX + 32 && mouseY >= contactsY && mouseY <= contactsY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new ContactsScreen(this));
            }
            return true;
        }

        int mapX = px + 65;
        int mapY = startY + 100;
        if (mouseX >= mapX && mouseX <= mapX + 32 && mouseY >= mapY && mouseY <= mapY + 32) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                this.f_96541_.m_91152_(new MapAppScreen(this));
            }
            return true;
        }

        // Only clicks outside the banner and every icon box reach the base Screen.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws one home widget (clock, status, activity, number, weather, location, calendar, dnd) as
     * its label over its value inside the given box.
     */
    public static void renderHomeWidget(GuiGraphics graphics, Font font, String widgetId, int left, int top, int right, int bottom) {
        Minecraft mc = Minecraft.m_91087_();
        // The translucent backing fills the whole box before the label and value are drawn on top.
        graphics.m_280509_(left, top, right, bottom, 0x88000000);
        String value = switch (widgetId) {
            // The clock always uses the real local time, regardless of
            // PhoneSettings.useSystemTime, which the status bar follows.
            case "clock" -> LocalTime.now().format(TIME_FORMATTER);
            case "status" -> QuiziaNetworkClient.isConnected() ? "Online" : "Offline";
            case "activity" -> PhoneMessages.getTotalUnread() + " unread";
            case "number" -> QuiziaPhoneStorage.number();
            // Shows "-" when no level is loaded; otherwise only two states are shown.
            case "weather" -> mc.f_91073_ == null ? "-" : mc.f_91073_.m_46471_() ? "Rain" : "Clear";
            // The int cast truncates toward zero, so x = -12.7 shows as -12; "-" is shown when
            // there is no player.
            case "location" -> mc.f_91074_ == null ? "-" : (int) mc.f_91074_.m_20185_() + ", " + (int) mc.f_91074_.m_20189_();
            case "calendar" -> LocalDate.now().toString();
            case "dnd" -> QuiziaNetworkClient.isDnd() ? "On" : "Off";
            // An unknown id draws an empty value under whatever label widgetLabel returns for it.
            default -> "";
        };
        graphics.m_280056_(font, PhoneHomeLayout.widgetLabel(widgetId), left + 4, top + 4, 0xAAAAAA, false);
        graphics.m_280056_(font, value, left + 4, top + 16, 0xFFFFFF, false);
    }
}
