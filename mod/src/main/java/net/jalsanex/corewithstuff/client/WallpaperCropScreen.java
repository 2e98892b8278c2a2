/*
 * Shows a chosen photo behind a 180×320 window centred on the screen, lets the player drag and
 * zoom it, then copies exactly that window into a 180×320 image saved as the custom wallpaper. The
 * photo is loaded from disk during init and kept both as a NativeImage and as a registered
 * DynamicTexture. Rendering and the crop use the same scale and offsetX/offsetY mapping between
 * window and photo pixels, so what is shown is what gets saved. Leaving the screen by closing or
 * by switching screens unregisters the texture and frees the image.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PhoneSettingsPacket;

public class WallpaperCropScreen extends Screen implements PhoneAppScreen {
    private final Screen parent;
    /**
     * Read again from disk on every init, including a re-init on resize.
     */
    private final File originalPhoto;

    private NativeImage rawImage;
    private DynamicTexture loadedTexture;
    private ResourceLocation currentTexture;

    /**
     * scale is screen pixels per photo pixel. The offsets give where the photo's top-left corner
     * sits relative to the window's top-left corner, in screen pixels.
     */
    private float scale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public WallpaperCropScreen(Screen parent, File photo) {
        super(Component.m_237113_("Crop Wallpaper"));
        this.parent = parent;
        this.originalPhoto = photo;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_7861_(); // init runs again on a resize: the previous texture and image are freed first
        try (InputStream inputStream = new FileInputStream(originalPhoto)) {
            this.rawImage = NativeImage.m_85058_(inputStream);
            this.loadedTexture = new DynamicTexture(rawImage);
            // The timestamp gives each load its own texture location, distinct from the one just
            // released.
            this.currentTexture = new ResourceLocation("corewithstuff", "crop_view_" + System.currentTimeMillis());

            f_96541_.m_91097_().m_118495_(currentTexture, loadedTexture);

            // Başlangıçta fotoğrafı ekranı tamamen kaplayacak şekilde ölçekleyip ortalıyoruz
            float scaleX = 180f / rawImage.m_84982_();
            float scaleY = 320f / rawImage.m_85084_();
            // Taking the larger ratio makes the photo cover the window in both directions. For
            // example, a 1920×1080 photo gives scaleX 0.094 and scaleY 0.296, so scale is 0.296,
            // the height fits exactly, and the width becomes about 569.
            this.scale = Math.max(scaleX, scaleY);

            // A negative offset means the photo overhangs that side. For the 1920×1080 example,
            // offsetX = (180 − 569) / 2 ≈ −194, so the overhang is split evenly and the photo is
            // centred.
            this.offsetX = (180f - (rawImage.m_84982_() * scale)) / 2f;
            this.offsetY = (320f - (rawImage.m_85084_() * scale)) / 2f;

        } catch (Exception e) {
            // Any failure opening, decoding or registering the photo returns to the parent screen.
            f_96541_.m_91152_(parent);
        }
    }

    /**
     * For each window pixel, this inverts the render transform to find the photo pixel under it.
     * Window pixels that fall outside the photo are filled with black.
     */
    private void applyCropAndSave() {
        NativeImage cropped = new NativeImage(180, 320, false);
        for (int x = 0; x < 180; x++) {
            for (int y = 0; y < 320; y++) {
                // Ekran pikselini kaynak fotoğraftaki olası pozisyonuna matematiksel olarak döndürüyoruz
                int origX = (int)((x - offsetX) / scale);
                // For example, with scale 0.5 and offsetY −10, window row 20 maps to (20 + 10) /
                // 0.5 = photo row 60.
                int origY = (int)((y - offsetY) / scale);

                // Sınırlarımızın (fotoğrafın sınırlarını geçmemesini) kontrol ediyoruz
                if (origX >= 0 && origX < rawImage.m_84982_() && origY >= 0 && origY < rawImage.m_85084_()) {
                    cropped.m_84988_(x, y, rawImage.m_84985_(origX, origY));
                } else {
                    cropped.m_84988_(x, y, 0xFF000000); // Siyah
                }
            }
        }

        try {
            // Saved in a folder under the game directory named by the player's UUID. The fixed
            // file name means each Apply overwrites the previous wallpaper.
            String uuid = f_96541_.f_91074_.m_20149_();
            File folder = new File(f_96541_.f_91069_, "screenshots/phone_camera/" + uuid);
            if (!folder.exists()) folder.mkdirs();
            File wallpaperFile = new File(folder, "custom_wallpaper.png");
            cropped.m_85056_(wallpaperFile);

            // Set before the reload and the packet so both of them see theme 4.
            PhoneSettings.wallpaperTheme = 4;
            PhoneMainScreen.reloadCustomWallpaper();
            // Stored on the phone item like the Settings app does, so the next open keeps theme 4.
            PacketHandler.INSTANCE.sendToServer(new PhoneSettingsPacket(PhoneSettings.useSystemTime,
                    PhoneSettings.wallpaperTheme, PhoneSettings.lockType, PhoneSettings.savedPassword));

            // Returns to the parent only after the save succeeds. If an exception is thrown, this
            // screen stays open.
            f_96541_.m_91152_(parent);
        } catch (Exception e) { e.printStackTrace(); }
        finally { cropped.close(); }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g); // Arka planı temizle

        // The window is centred on the screen. m_6375_ recomputes px and py the same way, so the
        // click areas line up with what is drawn.
        int px = (f_96543_ - 180) / 2;
        int py = (f_96544_ - 320) / 2;

        // 1. KIRPMA MAGICI (Scissor mantığı ile pencere dışına taşmayı engeller)
        g.m_280588_(px, py, px + 180, py + 320);

        // Fotoğrafı Çiz
        g.m_280168_().m_85836_();
        // Translate first, then scale, so photo pixel (u, v) lands at px + offsetX + u·scale. That
        // is the same mapping applyCropAndSave inverts.
        g.m_280168_().m_252880_(px + offsetX, py + offsetY, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);

        if (currentTexture != null) {
            // Draws the whole image at its native size, letting the pose scale do the zoom. The
            // scissor set above trims it to the window.
            g.m_280163_(currentTexture, 0, 0, 0.0f, 0.0f, rawImage.m_84982_(), rawImage.m_85084_(), rawImage.m_84982_(), rawImage.m_85084_());
        }
        g.m_280168_().m_85849_();

        // Kırpmayı kapatıyoruz
        g.m_280618_();

        // 2. KARARTMA MAGICI (Pencere dışını karartıyoruz)
        int bgColor = 0xFF050505;
        g.m_280509_(0, 0, f_96543_, py, bgColor); // Üst
        g.m_280509_(0, py + 320, f_96543_, f_96544_, bgColor); // Alt
        g.m_280509_(0, py, px, py + 320, bgColor); // Sol
        g.m_280509_(px + 180, py, f_96543_, py + 320, bgColor); // Sağ

        // Kontrol Butonları (Üst)
        g.m_280509_(px, py, px + 180, py + 25, 0xCC1A1A1A);
        // The labels sit over the click areas that m_6375_ checks: 40 px at the left of the top
        // bar for Cancel, and 40 px at the right for Apply.
        g.m_280056_(this.f_96547_, "Cancel", px + 5, py + 8, 0xFF5555, false);
        g.m_280056_(this.f_96547_, "Apply", px + 180 - 35, py + 8, 0x55FF55, false);

        // Alt Panel (Zoom tuşları)
        g.m_280509_(px, py + 320 - 30, px + 180, py + 320, 0xCC1A1A1A);
        g.m_280137_(this.f_96547_, "[-]   Zoom   [+]", px + 90, py + 320 - 20, 0xFFFFFF);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // --- ETKİLEŞİM (Mouse Dokunuşları) ---
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) { // Sol tık basılıyken sürüklenirse
            // Moves the photo by the drag distance in screen pixels, with no limit. Any window
            // area left uncovered is saved as black.
            this.offsetX += dragX;
            this.offsetY += dragY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (f_96543_ - 180) / 2;
        int py = (f_96544_ - 320) / 2;

        // The top 25 px bar holds Cancel and Apply. In the bottom 30 px, each half of the bar
        // minus 20 px margins zooms out or in. For example, with px = 100, zoom out is x 120–170
        // and zoom in is x 210–260.
        if (mouseY >= py && mouseY <= py + 25) {
            if (mouseX >= px && mouseX <= px + 40) { f_96541_.m_91152_(parent); return true; } // Cancel
            if (mouseX >= px + 180 - 40 && mouseX <= px + 180) { applyCropAndSave(); return true; } // Apply
        }
        if (mouseY >= py + 320 - 30) {
            // Zoom changes only scale, so it pivots on the photo's top-left corner, not the window
            // centre. One step out and one step in leave 0.9 × 1.1 = 0.99 of the previous scale.
            if (mouseX >= px + 20 && mouseX <= px + 90 - 20) { scale *= 0.9f; return true; } // Zoom Out
            if (mouseX >= px + 90 + 20 && mouseX <= px + 180 - 20) { scale *= 1.1f; return true; } // Zoom In
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Releases the texture location, the texture and the image, then runs the base close.
        if (currentTexture != null && f_96541_ != null) f_96541_.m_91097_().m_118513_(currentTexture);
        if (loadedTexture != null) loadedTexture.close();
        if (rawImage != null) rawImage.close();
        super.m_7379_();
    }

    /** Cancel and Apply leave by switching screens, so the texture and its image are freed here too. */
    @Override
    public void m_7861_() {
        if (currentTexture != null && f_96541_ != null) f_96541_.m_91097_().m_118513_(currentTexture);
        if (loadedTexture != null) loadedTexture.close();
        if (rawImage != null) rawImage.close();
    }

    @Override public boolean m_7043_() { return false; }
}
