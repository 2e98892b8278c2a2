/*
 * Shows a phone-style photo viewer for PNG files in a per-player folder under f_91069_, skipping
 * custom_wallpaper.png. photos holds the listing and currentIndex the shown entry. Only that one
 * file is decoded into a DynamicTexture and registered under a fresh ResourceLocation, and
 * clearMemory releases both before another image loads and when the screen is left. A top bar of
 * four hit zones leads back, to WallpaperCropScreen, to opening the folder and to deletion. Clicks
 * on the left or right half of the view step backwards or forwards with wrap-around.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GalleryScreen extends Screen implements PhoneAppScreen {

    private final Screen parent;
    private final List<File> photos = new ArrayList<>();
    private int currentIndex = 0;

    /**
     * currentTexture and loadedTexture are set together on a successful load and cleared together
     * by clearMemory.
     */
    private ResourceLocation currentTexture = null;
    private DynamicTexture loadedTexture = null;

    public GalleryScreen(Screen parent) {
        super(Component.m_237113_("Gallery"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The listing must be built before loading, because the load reads photos at currentIndex.
        loadPhotoList();
        loadImageIntoMemory();
    }

    private void loadPhotoList() {
        photos.clear();
        // Without f_91074_ the list stays empty, so the screen shows its empty message.
        if (this.f_96541_.f_91074_ == null) return;

        String uuid = this.f_96541_.f_91074_.m_20149_();
        File folder = new File(this.f_96541_.f_91069_, "screenshots/phone_camera/" + uuid);

        if (folder.exists() && folder.isDirectory()) {
            // The extension match ignores case, but the wallpaper name is excluded only on an
            // exact match. Entries keep the order listFiles returns, which is not sorted.
            File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".png") && !name.equals("custom_wallpaper.png"));
            // listFiles returns null when the folder can't be read, which leaves the list empty.
            if (files != null) {
                for (File f : files) photos.add(f);
            }
        }
    }

    private void changePhoto(int direction) {
        if (photos.isEmpty()) return;

        currentIndex += direction;
        // Wraps around: with 3 photos, stepping back from index 0 gives 2, and stepping forward
        // from 2 gives 0.
        if (currentIndex < 0) currentIndex = photos.size() - 1;
        if (currentIndex >= photos.size()) currentIndex = 0;

        loadImageIntoMemory();
    }

    private void deleteCurrentPhoto() {
        if (photos.isEmpty()) return;

        File toDelete = photos.get(currentIndex);
        if (toDelete.exists()) {
            toDelete.delete();
        }

        clearMemory();

        // Re-reads the folder rather than removing the entry from the list. Deleting index 2 of 3
        // leaves 2 files and clamps to index 1, and an empty folder clamps to 0 with nothing
        // loaded.
        loadPhotoList();
        if (currentIndex >= photos.size()) {
            currentIndex = Math.max(0, photos.size() - 1);
        }
        loadImageIntoMemory();
    }

    private void openFolder() {
        if (this.f_96541_.f_91074_ == null) return;
        String uuid = this.f_96541_.f_91074_.m_20149_();
        File folder = new File(this.f_96541_.f_91069_, "screenshots/phone_camera/" + uuid);

        if (folder.exists() && folder.isDirectory()) {
            Util.m_137581_().m_137644_(folder);
        }
    }

    private void loadImageIntoMemory() {
        // Released first, so a failed load leaves no stale image; currentTexture then stays null
        // and no picture is drawn.
        clearMemory();
        if (photos.isEmpty()) return;

        try (InputStream inputStream = new FileInputStream(photos.get(currentIndex))) {
            NativeImage image = NativeImage.m_85058_(inputStream);
            loadedTexture = new DynamicTexture(image);
            // The timestamp in the name gives each load its own location, separate from the one
            // just released.
            currentTexture = new ResourceLocation("corewithstuff", "gallery_view_" + System.currentTimeMillis());
            this.f_96541_.m_91097_().m_118495_(currentTexture, loadedTexture);
        } catch (Exception e) {
            System.err.println("Failed to load gallery image: " + e.getMessage());
        }
    }

    private void clearMemory() {
        // Unregisters the location before closing the texture. The null check on f_96541_ lets
        // this run even when no client is attached.
        if (currentTexture != null && this.f_96541_ != null) {
            this.f_96541_.m_91097_().m_118513_(currentTexture);
            currentTexture = null;
        }
        if (loadedTexture != null) {
            loadedTexture.close();
            loadedTexture = null;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // The 180 by 320 frame is centred on screen; m_6375_ recomputes the same px and py for its
        // hit tests.
        int w = 180;
        int h = 320;
        int px = (this.f_96543_ - w) / 2;
        int py = (this.f_96544_ - h) / 2;
        int centerX = px + w / 2;

        graphics.m_280509_(px - 10, py - 30, px + w + 10, py + h + 30, 0xFF222222);
        graphics.m_280509_(px - 2, py - 2, px + w + 2, py + h + 2, 0xFF000000);

        graphics.m_280509_(centerX - 20, py - 18, centerX + 20, py - 14, 0xFF111111);
        graphics.m_280509_(centerX - 15, py + h + 12, centerX + 15, py + h + 16, 0xFF111111);

        graphics.m_280509_(px, py, px + w, py + h, 0xFF050505);

        graphics.m_280509_(px, py, px + w, py + 25, 0xFF1A1A1A);

        // Zones relative to px: 0–42 inclusive, then 43–88, 89–134 and 135–180; m_6375_ uses the
        // same bounds in the same order.
        boolean hoverBack = mouseY >= py && mouseY <= py + 25 && mouseX >= px && mouseX <= px + 42;
        boolean hoverWP = mouseY >= py && mouseY <= py + 25 && mouseX > px + 42 && mouseX <= px + 88;
        boolean hoverFolder = mouseY >= py && mouseY <= py + 25 && mouseX > px + 88 && mouseX <= px + 134;
        boolean hoverTrash = mouseY >= py && mouseY <= py + 25 && mouseX > px + 134 && mouseX <= px + 180;

        graphics.m_280056_(this.f_96547_, "< Back", px + 4, py + 8, hoverBack ? 0xFFFFFF : 0x55AAFF, false);

        // The label appears only when there are photos, matching the click check.
        if (!photos.isEmpty()) {
            graphics.m_280056_(this.f_96547_, "Set WP", px + 50, py + 8, hoverWP ? 0xFFFFFF : 0xAAFFAA, false);
        }

        if (hoverFolder) {
            graphics.m_280509_(px + 94, py + 3, px + 132, py + 22, 0xFF333333);
        }
        graphics.m_280056_(this.f_96547_, "Folder", px + 97, py + 8, hoverFolder ? 0xFFFFFF : 0xAAAAAA, false);

        graphics.m_280056_(this.f_96547_, "Trash", px + 144, py + 8, hoverTrash ? 0xFF7777 : 0xAA3333, false);

        if (photos.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "Camera Roll Empty", centerX, py + 160, 0x666666);
        } else if (currentTexture != null) {
            // The image is drawn as a 180-unit square across the full frame width, centred
            // vertically at py + 70.
            int imgSize = 180;
            int imgY = py + (h - imgSize) / 2;
            graphics.m_280163_(currentTexture, px, imgY, 0, 0, imgSize, imgSize, imgSize, imgSize);

            graphics.m_280509_(centerX - 20, py + h - 20, centerX + 20, py + h - 5, 0xAA000000);
            // The counter is 1-based: index 0 of 3 shows "1/3".
            graphics.m_280137_(this.f_96547_, (currentIndex + 1) + "/" + photos.size(), centerX, py + h - 16, 0xFFFFFF);

            graphics.m_280056_(this.f_96547_, "<", px + 5, imgY + imgSize / 2 - 4, 0xAAFFFFFF, false);
            graphics.m_280056_(this.f_96547_, ">", px + w - 10, imgY + imgSize / 2 - 4, 0xAAFFFFFF, false);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Tooltips come after the superclass draw, so they are painted over everything else.
        if (hoverFolder) graphics.m_280557_(this.f_96547_, Component.m_237113_("Open in File Explorer"), mouseX, mouseY);
        if (hoverWP && !photos.isEmpty()) graphics.m_280557_(this.f_96547_, Component.m_237113_("Set as Wallpaper"), mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int w = 180;
        int h = 320;
        int px = (this.f_96543_ - w) / 2;
        int py = (this.f_96544_ - h) / 2;

        if (mouseY >= py && mouseY <= py + 25) {
            if (mouseX >= px && mouseX <= px + 42) {
                // Frees the texture before leaving, because this path switches screens directly.
                clearMemory();
                this.f_96541_.m_91152_(parent);
                return true;
            }
            else if (!photos.isEmpty() && mouseX > px + 42 && mouseX <= px + 88) {
                // Passes this screen along with the current file, so the crop screen gets both.
                this.f_96541_.m_91152_(new WallpaperCropScreen(this, photos.get(currentIndex)));
                return true;
            }
            else if (mouseX > px + 88 && mouseX <= px + 134) {
                openFolder();
                return true;
            }
            else if (mouseX > px + 134 && mouseX <= px + 180) {
                deleteCurrentPhoto();
                return true;
            }
        }

        // The band between the top bar and the 20-unit counter strip is split at px+90: the left
        // half steps back and the right half steps forward, even outside the image itself.
        if (!photos.isEmpty() && mouseY > py + 25 && mouseY < py + h - 20) {
            if (mouseX >= px && mouseX < px + 90) {
                changePhoto(-1);
                return true;
            } else if (mouseX >= px + 90 && mouseX <= px + 180) {
                changePhoto(1);
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Frees the current texture before delegating, so it isn't left registered when this
        // method runs.
        clearMemory();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }
}
