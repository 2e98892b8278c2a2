/*
 * Turns the screen into a camera viewfinder. On open it hides the HUD and applies the
 * post-processing filter chosen in CameraSettings. Each frame it draws aspect bars, an optional
 * thirds grid, top and bottom control bars and a crosshair. Clicks are matched against hard-coded
 * regions that mirror the drawn text and change zoom, tilt, filter and aspect in the static
 * CameraSettings, or start a picture. A picture starts a two-frame countdown during which the
 * overlay is skipped, and at zero the frame is saved under a per-player folder. Leaving through
 * Exit or Gallery clears the filter and resets zoom and tilt.
 */
package net.jalsanex.corewithstuff.client;

import java.io.File;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CameraScreen extends Screen implements PhoneAppScreen {
    private final Screen parent;
    /**
     * Set by takePicture and cleared once the screenshot call is made; while it is true the render
     * pass skips the overlay.
     */
    private boolean takingScreenshot = false;
    private int screenshotTimer = 0;
    /**
     * Held per instance, unlike the CameraSettings values, so a newly made camera screen starts
     * with the grid on.
     */
    private boolean showGrid = true;
    /**
     * The HUD flag as it was before this screen forced it on; m_7861_ restores it.
     */
    private boolean previousHideGui = false;
    private boolean hudStateSaved = false;

    public CameraScreen(Screen parent) {
        super(Component.m_237113_("Camera"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Fully hide Minecraft HUD
        if (this.f_96541_ != null) {
            // Saves only on the first call: if m_7856_ runs again on the same instance, the flag
            // is already true, and saving it would lose the player's own setting.
            if (!hudStateSaved) {
                previousHideGui = this.f_96541_.f_91066_.f_92062_;
                hudStateSaved = true;
            }
            this.f_96541_.f_91066_.f_92062_ = true;
        }
        // Reapplies the stored filterIndex, so a filter chosen earlier is active as soon as the
        // screen opens.
        applyFilter();
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        if (this.f_96541_ != null) {
            this.f_96541_.f_91066_.f_92062_ = previousHideGui; // Restore state
            // Clearing the guard lets a later m_7856_ save the current flag afresh.
            hudStateSaved = false;
        }
    }

    private void takePicture() {
        takingScreenshot = true;
        screenshotTimer = 2; // Wait 2 frames for GUI to disappear
    }

    private void applyFilter() {
        if (this.f_96541_.f_91063_ != null) {
            // Index 0 is null and shuts down the current effect; other entries load as
            // minecraft-namespace post shader paths. The click handler's modulo keeps filterIndex
            // in range.
            String filter = CameraSettings.FILTERS[CameraSettings.filterIndex];
            if (filter == null) {
                this.f_96541_.f_91063_.m_109086_();
            } else {
                this.f_96541_.f_91063_.m_109128_(new ResourceLocation("minecraft", filter));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The bars come before the capture check, so they stay on screen during the capture frames
        // while the rest of the overlay is skipped.
        drawCinematicBars(graphics);

        if (takingScreenshot) {
            // Counts down once per rendered frame: from 2, the first frame leaves 1 and only hides
            // the UI, and the second reaches 0 and captures.
            screenshotTimer--;
            if (screenshotTimer <= 0) {
                String uuid = this.f_96541_.f_91074_.m_20149_();
                // Photos are grouped under a folder named after the player's id string inside the
                // game directory's screenshots folder, which is created if absent.
                File folder = new File(this.f_96541_.f_91069_, "screenshots/phone_camera/" + uuid);
                if (!folder.exists()) folder.mkdirs();

                // The relative name mirrors that folder, and a millisecond timestamp distinguishes
                // successive shots.
                String customPath = "phone_camera/" + uuid + "/IMG_" + System.currentTimeMillis() + ".png";

                Screenshot.m_92295_(this.f_96541_.f_91069_, customPath, this.f_96541_.m_91385_(), (component) -> {
                    // Runs when the screenshot call reports back and shows a confirmation to the
                    // player.
                    this.f_96541_.f_91074_.m_5661_(Component.m_237113_("§a[Camera] Photo saved!"), true);
                });
                takingScreenshot = false;
            }
            return; // Don't draw UI during screenshot cycle
        }

        int screenW = this.f_96543_; int screenH = this.f_96544_;

        // 1. Rule of Thirds Grid
        if (showGrid) {
            // Integer thirds: a width of 427 gives 1-pixel lines at x 142 and 284.
            int thirdW = screenW / 3; int thirdH = screenH / 3;
            graphics.m_280509_(thirdW, 0, thirdW + 1, screenH, 0x44FFFFFF); graphics.m_280509_(thirdW * 2, 0, thirdW * 2 + 1, screenH, 0x44FFFFFF);
            graphics.m_280509_(0, thirdH, screenW, thirdH + 1, 0x44FFFFFF); graphics.m_280509_(0, thirdH * 2, screenW, thirdH * 2 + 1, 0x44FFFFFF);
        }

        // Top Bar (Custom UI overlay)
        graphics.m_280509_(0, 0, screenW, 30, 0xAA000000);
        graphics.m_280056_(this.f_96547_, "< Exit", 10, 11, 0xFF4444, false);
        String aspectName = getAspectRatioName();
        graphics.m_280137_(this.f_96547_, aspectName, screenW / 2, 11, 0xFFFFFF);
        graphics.m_280056_(this.f_96547_, "Grid: " + (showGrid ? "ON" : "OFF"), screenW - 60, 11, 0xFFFFFF, false);

        int bottomBarY = screenH - 60;
        graphics.m_280509_(0, bottomBarY, screenW, screenH, 0xAA000000);
        // The shutter square is centered 15 px into the 60-pixel bottom bar; m_6375_ repeats these
        // numbers, so change both together.
        int shutterSize = 30; int shutterX = (screenW - shutterSize) / 2; int shutterY = bottomBarY + 15;
        boolean hoverShutter = mouseX >= shutterX && mouseX <= shutterX + shutterSize && mouseY >= shutterY && mouseY <= shutterY + shutterSize;
        graphics.m_280509_(shutterX - 2, shutterY - 2, shutterX + shutterSize + 2, shutterY + shutterSize + 2, 0xFFFFFFFF);
        graphics.m_280509_(shutterX, shutterY, shutterX + shutterSize, shutterY + shutterSize, hoverShutter ? 0xFFAAAAAA : 0xFFDDDDDD);

        graphics.m_280056_(this.f_96547_, "Gallery", 20, bottomBarY + 26, 0x55FF55, false);

        // fovOffset is negated for display because negative offsets zoom in: after two zoom-in
        // clicks it is -10 and shows Zoom: 10.
        graphics.m_280056_(this.f_96547_, "Zoom: " + (int)(-CameraSettings.fovOffset), 80, bottomBarY + 15, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "[-] [+]", 80, bottomBarY + 30, 0xAAAAAA, false);

        graphics.m_280056_(this.f_96547_, "Filter: " + CameraSettings.FILTER_NAMES[CameraSettings.filterIndex], screenW - 120, bottomBarY + 10, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "[Change]", screenW - 120, bottomBarY + 22, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "Tilt: " + (int)CameraSettings.tilt + "°", screenW - 120, bottomBarY + 34, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "[-] [+]", screenW - 120, bottomBarY + 46, 0xAAAAAA, false);

        // Crosshair
        graphics.m_280509_(screenW / 2 - 4, screenH / 2, screenW / 2 + 5, screenH / 2 + 1, 0xAAFFFFFF);
        graphics.m_280509_(screenW / 2, screenH / 2 - 4, screenW / 2 + 1, screenH / 2 + 5, 0xAAFFFFFF);

        // Render widgets
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The regions are hard-coded to match the text drawn in m_88315_, and they are tested in
        // order, so the first match wins.
        int screenW = this.f_96543_; int screenH = this.f_96544_; int bottomBarY = screenH - 60;

        // Top Bar interactions
        if (mouseY <= 30) {
            // Exit button area
            if (mouseX <= 60) { this.m_7379_(); return true; }
            // Ratio switch area
            if (mouseX > screenW / 2 - 30 && mouseX < screenW / 2 + 30) {
                // Cycles 0, 1, 2, 0, keeping the index within the three modes that
                // drawCinematicBars and getAspectRatioName handle.
                CameraSettings.aspectRatioIndex = (CameraSettings.aspectRatioIndex + 1) % 3; return true;
            }
            // Grid toggle area
            if (mouseX >= screenW - 70) { showGrid = !showGrid; return true; }
        }

        // Bottom Bar interactions
        int shutterSize = 30; int shutterX = (screenW - shutterSize) / 2; int shutterY = bottomBarY + 15;

        // Shutter
        if (mouseX >= shutterX && mouseX <= shutterX + shutterSize && mouseY >= shutterY && mouseY <= shutterY + shutterSize) {
            // Only starts the countdown; the capture happens in the render pass.
            takePicture(); return true;
        }
        // Gallery
        if (mouseY >= bottomBarY + 20 && mouseY <= bottomBarY + 40 && mouseX <= 60) {
            // Same cleanup as m_7379_, then opens the gallery with this screen's parent, not the
            // camera, as its parent.
            if (this.f_96541_.f_91063_ != null) this.f_96541_.f_91063_.m_109086_();
            CameraSettings.fovOffset = 0.0f; CameraSettings.tilt = 0.0f;
            this.f_96541_.m_91152_(new GalleryScreen(this.parent));
            return true;
        }

        // Zoom
        if (mouseY >= bottomBarY + 25 && mouseY <= bottomBarY + 40) {
            // x 80 to 95 adds 5 and zooms out, and x 105 to 120 subtracts 5 and zooms in; no limit
            // applies either way.
            if (mouseX >= 80 && mouseX <= 95) { CameraSettings.fovOffset += 5.0f; return true; }
            if (mouseX >= 105 && mouseX <= 120) { CameraSettings.fovOffset -= 5.0f; return true; }
        }

        // Filter
        if (mouseY >= bottomBarY + 18 && mouseY <= bottomBarY + 30) {
            // The zoom row is tested first, but this row responds only at x >= screenW - 120, so
            // the shared band from y + 25 to 30 does not conflict. The index wraps at
            // FILTERS.length and the filter is reapplied immediately.
            if (mouseX >= screenW - 120) { CameraSettings.filterIndex = (CameraSettings.filterIndex + 1) % CameraSettings.FILTERS.length; applyFilter(); return true; }
        }

        // Tilt
        if (mouseY >= bottomBarY + 42 && mouseY <= bottomBarY + 56) {
            // The left box subtracts 5 degrees and the right box adds 5, with no limit, as with
            // zoom.
            if (mouseX >= screenW - 120 && mouseX <= screenW - 105) { CameraSettings.tilt -= 5.0f; return true; }
            if (mouseX >= screenW - 95 && mouseX <= screenW - 80) { CameraSettings.tilt += 5.0f; return true; }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private void drawCinematicBars(GuiGraphics graphics) {
        int screenW = this.f_96543_; int screenH = this.f_96544_;
        if (CameraSettings.aspectRatioIndex == 1) { // 4:3
            // Pillarbox for 4:3: a height of 240 gives a target width of 320, so on width 427 each
            // bar is 53 px; if the screen is already narrower than the target, no bars are drawn.
            int targetWidth = (int)(screenH * (4.0f / 3.0f)); int barWidth = (screenW - targetWidth) / 2;
            if (barWidth > 0) { graphics.m_280509_(0, 0, barWidth, screenH, 0xFF000000); graphics.m_280509_(screenW - barWidth, 0, screenW, screenH, 0xFF000000); }
        } else if (CameraSettings.aspectRatioIndex == 2) { // 1:1
            // Square mode uses the height as the width, so 240 on 427 leaves 93-pixel bars.
            int targetWidth = screenH; int barWidth = (screenW - targetWidth) / 2;
            if (barWidth > 0) { graphics.m_280509_(0, 0, barWidth, screenH, 0xFF000000); graphics.m_280509_(screenW - barWidth, 0, screenW, screenH, 0xFF000000); }
        }
    }

    /**
     * Any index other than 0 or 1 is named square.
     */
    private String getAspectRatioName() {
        if (CameraSettings.aspectRatioIndex == 0) return "16:9 [HD]";
        if (CameraSettings.aspectRatioIndex == 1) return "4:3 [Classic]";
        return "1:1 [Square]";
    }

    @Override
    public void m_7379_() {
        // Ensure filter is removed when exiting
        if (this.f_96541_.f_91063_ != null) {
            this.f_96541_.f_91063_.m_109086_();
        }
        // Zoom and tilt live in static fields, so they are reset here so they do not outlast the
        // camera.
        CameraSettings.fovOffset = 0.0f; CameraSettings.tilt = 0.0f;
        this.f_96541_.m_91152_(parent);
    }

    @Override public boolean m_7043_() { return false; }
}
