/*
 * Runs a vertical platform-jumping minigame: key handlers set movement flags, m_86600_ advances
 * physics, landing, camera scroll and platform generation once per call, and m_88315_ draws the
 * current state. The player and the platform list share one coordinate space, and platforms are
 * pushed down as the player climbs. m_86600_ does nothing until key 32 sets hasStarted, and it
 * stops again after game over. The score is the total upward scroll, and a new best is stored in
 * ArcadeData and sent to the server.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

public class MineJumperScreen extends Screen implements PhoneAppScreen {
    private final Screen parentMenu;

    private boolean hasStarted = false;
    private boolean gameOver = false;
    private int score = 0;

    private double playerX;
    private double playerY;
    private double vx;
    private double vy;
    private boolean leftDown, rightDown, jumpDown;

    private int gameTick = 0;

    private final List<Platform> platforms = new ArrayList<>();
    private final Random random = new Random();

    private static final ResourceLocation DIRT_TEXTURE = new ResourceLocation("minecraft", "textures/block/dirt.png");
    private static final ResourceLocation ICE_TEXTURE = new ResourceLocation("minecraft", "textures/block/packed_ice.png");
    private static final ResourceLocation SLIME_TEXTURE = new ResourceLocation("minecraft", "textures/block/slime_block.png");
    private static final ResourceLocation TIMED_TEXTURE = new ResourceLocation("minecraft", "textures/block/gold_block.png");
    private static final ResourceLocation BG_TEXTURE = new ResourceLocation("minecraft", "textures/block/stone.png");

    private double bgScroll = 0;
    private int combo = 0;
    private double highestYHit;

    public MineJumperScreen(Screen parentMenu) { super(Component.m_237113_("Mine Jumper")); this.parentMenu = parentMenu; }
    /**
     * resetGame runs here, after the screen dimensions are available, because spawn position and
     * platform layout depend on f_96543_ and f_96544_.
     */
    @Override protected void m_7856_() { super.m_7856_(); resetGame(); }

    private void playSound(SoundEvent sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
        }
    }
    /**
     * Same as the overload above, but unwraps the holder first. Both overloads skip the sound if
     * f_96541_ or its m_91106_ is null.
     */
    private void playSound(Holder<SoundEvent> sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound.m_203334_(), pitch));
        }
    }

    private void resetGame() {
        hasStarted = false;
        gameOver = false;
        score = 0;
        combo = 0;
        vx = 0;
        vy = 0;
        bgScroll = 0;
        gameTick = 0;
        playerX = this.f_96543_ / 2.0 - 8;
        playerY = this.f_96544_ - 40;
        highestYHit = playerY;

        leftDown = false; rightDown = false; jumpDown = false;

        platforms.clear();
        // The full-width type 0 floor near the bottom gives the player somewhere to stand before
        // the first jump.
        platforms.add(new Platform(0, this.f_96544_ - 20, this.f_96543_, 0));
        generatePlatforms((int) playerY - 40);
    }

    /**
     * Fills platforms upward from startY until y passes -1000. Width is 48 to 95 and the vertical
     * gap is 40 to 79. nextInt needs f_96543_ to be greater than w.
     */
    private void generatePlatforms(int startY) {
        int currentY = startY;
        while (currentY > -1000) {
            int w = 48 + random.nextInt(48);
            int x = random.nextInt(this.f_96543_ - w);

            int type = 0;
            // roll values 0 to 14 give type 1, 15 to 24 give type 2, 25 to 39 give type 3, and the
            // remaining 60 give type 0.
            int roll = random.nextInt(100);
            if (roll < 15) type = 1;
            else if (roll < 25) type = 2;
            else if (roll < 40) type = 3;

            platforms.add(new Platform(x, currentY, w, type));
            currentY -= (40 + random.nextInt(40));
        }
    }

    // Timed platforms (type 3) are solid for the first 60 ticks of each 100-tick cycle
    private boolean isPlatformSolid(Platform p) {
        if (p.type != 3) return true;
        // The offset comes from position and width, so timed platforms are out of phase with each
        // other. For x=10 and w=50 the offset is 220, so at gameTick 0 the cycle is 20 (solid),
        // and at gameTick 40 it is 60 (not solid).
        int offset = (int)p.x * 7 + p.w * 3;
        int cycle = (gameTick + offset) % 100;
        return cycle < 60;
    }

    private boolean isPlatformVisible(Platform p) {
        if (p.type != 3) return true;
        int offset = (int)p.x * 7 + p.w * 3;
        int cycle = (gameTick + offset) % 100;
        // During cycles 45 to 59 the platform is still solid but blinks: it shows at 48 because
        // 48%6 is 0 and hides at 45 because 45%6 is 3. This warns the player before the platform
        // turns non-solid at 60.
        if (cycle >= 45 && cycle < 60) return (cycle % 6 < 3);
        return cycle < 60;
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;

        gameTick++;

        double accel = 1.2;
        double maxVx = 12.0;
        double friction = 0.8;
        double gravity = 0.8;

        if (leftDown) vx -= accel;
        if (rightDown) vx += accel;

        if (vx < -maxVx) vx = -maxVx;
        if (vx > maxVx) vx = maxVx;

        // Hitting a side wall reverses vx and keeps 80% of its speed, so the player bounces
        // instead of sticking to the wall.
        if (playerX <= 0) { playerX = 0; vx = Math.abs(vx) * 0.8; playSound(SoundEvents.f_12393_, 1.5f); }
        else if (playerX >= this.f_96543_ - 16) { playerX = this.f_96543_ - 16; vx = -Math.abs(vx) * 0.8; playSound(SoundEvents.f_12393_, 1.5f); }

        vy += gravity;

        boolean onGround = false;
        Platform currentPlat = null;

        // Landing is checked only while falling, so the player can jump up through a platform from
        // below.
        if (vy > 0) {
            for (Platform p : platforms) {
                if (!isPlatformSolid(p)) continue;

                // Horizontal overlap uses columns 4 to 12 of the 16-wide sprite. The vertical
                // window uses the vy that already includes gravity, which catches platforms the
                // feet would cross this step. For example, feet 3 below p.y with vy=5 fall within
                // -2 to 7, so the player snaps onto the platform.
                if (playerX + 12 > p.x && playerX + 4 < p.x + p.w &&
                        playerY + 16 <= p.y + vy + 2 && playerY + 16 >= p.y - 2) {

                    playerY = p.y - 16;
                    vy = 0;
                    onGround = true;
                    currentPlat = p;
                    break;
                }
            }
        }

        if (onGround) {
            if (currentPlat.type == 1) friction = 0.98;
            else if (currentPlat.type == 2) { vy = -18.0; playSound(SoundEvents.f_12390_, 1.0f); }

            // Friction applies only with no horizontal input. Type 1 uses 0.98 instead of 0.8, so
            // the player slides.
            if (!leftDown && !rightDown) vx *= friction;

            if (jumpDown && currentPlat.type != 2) {
                // Horizontal speed adds jump height: at vx=12, vy becomes -16.8. Clearing jumpDown
                // means one key press gives one jump.
                vy = -12.0 - (Math.abs(vx) * 0.4);
                playSound(SoundEvents.f_11979_, 1.0f);
                jumpDown = false;
            }
            combo = 0;
        } else {
            if (!leftDown && !rightDown) vx *= 0.95;
        }

        playerX += vx;
        playerY += vy;

        double screenMid = this.f_96544_ / 2.0;
        // The player is kept from rising above mid-screen by moving every platform down by the
        // overshoot. For example, with mid 120 and playerY 110, diff is 10, the score gains 10 and
        // the background moves 2.
        if (playerY < screenMid) {
            double diff = screenMid - playerY;
            playerY = screenMid;
            highestYHit += diff;
            score += (int) diff;
            bgScroll += diff * 0.2;
            for (Platform p : platforms) p.y += diff;
        }

        // The background wraps at 32 to match its 32-pixel tiles. The renderer starts one tile
        // above the top, so the wrap leaves no gap.
        if (bgScroll > 32) bgScroll -= 32;

        Iterator<Platform> pIter = platforms.iterator();
        double minPlatY = this.f_96544_;
        while (pIter.hasNext()) {
            Platform p = pIter.next();
            // Platforms more than 50 below the bottom are dropped. The rest give minPlatY, the
            // topmost y, and new platforms are generated when even that one is below the top edge.
            if (p.y > this.f_96544_ + 50) pIter.remove();
            else if (p.y < minPlatY) minPlatY = p.y;
        }

        if (minPlatY > 0) generatePlatforms(0);

        if (playerY > this.f_96544_) triggerGameOver();
    }

    /**
     * ArcadeData.lastScoreJumper is written before saveHighScore, so the last run's score is
     * recorded even when it is not a new best.
     */
    private void triggerGameOver() { gameOver = true; ArcadeData.lastScoreJumper = score; playSound(SoundEvents.f_12322_, 1.0f); saveHighScore(); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        // Layering order: opaque black, the scrolling stone tiles, then a translucent dark wash so
        // the platforms stand out.
        for (int x = 0; x < this.f_96543_; x += 32) {
            for (int y = -32; y < this.f_96544_ + 32; y += 32) {
                graphics.m_280163_(BG_TEXTURE, x, y + (int)bgScroll, 0, 0, 32, 32, 32, 32);
            }
        }
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x88000000);

        for (Platform p : platforms) {
            if (!isPlatformVisible(p)) {
                // A platform in its hidden phase is drawn only as a faint bar, so its position
                // stays readable.
                graphics.m_280509_((int)p.x, (int)p.y + 6, (int)p.x + p.w, (int)p.y + 10, 0x44FFFFFF);
                continue;
            }
            ResourceLocation tex = DIRT_TEXTURE;
            if (p.type == 1) tex = ICE_TEXTURE;
            else if (p.type == 2) tex = SLIME_TEXTURE;
            else if (p.type == 3) tex = TIMED_TEXTURE;
            for (int i = 0; i < p.w; i += 16) {
                // Platforms are tiled in 16-wide pieces with the last piece clipped. For example,
                // w=50 draws 16, 16, 16 and 2.
                int wLeft = Math.min(16, p.w - i);
                graphics.m_280163_(tex, (int)p.x + i, (int)p.y, 0, 0, wLeft, 16, 16, 16);
            }
        }

        // When f_91074_ is null, the face is drawn from the fixed steve texture instead.
        ResourceLocation skin = this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_108560_() : new ResourceLocation("minecraft", "textures/entity/steve.png");
        PlayerFaceRenderer.m_280354_(graphics, skin, (int)playerX, (int)playerY, 16);

        graphics.m_280056_(this.f_96547_, "SCORE: " + score, 10, 10, 0xFFFFFF, true);
        graphics.m_280056_(this.f_96547_, "HIGH SCORE: " + ArcadeData.highScoreJumper, this.f_96543_ - 120, 10, 0xFFFF55, true);

        if (!hasStarted && !gameOver) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Jump", this.f_96543_ / 2, this.f_96544_ / 2 - 10, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "A/D to Move & Build Momentum", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xAAAAAA);
        }

        if (gameOver) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 10, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "Press ESC to Exit", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 0xAAAAAA);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 saves the high score before passing parentMenu to m_91152_, so leaving mid-run
        // still records a new best.
        if (keyCode == 256) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }
        // After game over, key 32 only resets; at other times it starts the run and queues a jump,
        // which m_86600_ uses on the next landing.
        if (keyCode == 32) { if (gameOver) resetGame(); else { hasStarted = true; jumpDown = true; } return true; }
        // Two key codes are accepted for each direction. The flags stay set until the release
        // handler clears them.
        if (keyCode == 65 || keyCode == 263) leftDown = true;
        if (keyCode == 68 || keyCode == 262) rightDown = true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 32) jumpDown = false;
        if (keyCode == 65 || keyCode == 263) leftDown = false;
        if (keyCode == 68 || keyCode == 262) rightDown = false;
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_7043_() { return false; }

    private static class Platform {
        /**
         * y is changed by the camera scroll in m_86600_. type selects behaviour and texture: 0
         * dirt, 1 ice, 2 slime bounce, 3 timed.
         */
        double x, y;
        int w, type;
        Platform(double x, double y, int w, int type) { this.x = x; this.y = y; this.w = w; this.type = type; }
    }
    private void saveHighScore() {
        // Only a strictly higher score is sent. The second call on exit after game over therefore
        // sends nothing, because the best already equals score.
        if (score > ArcadeData.highScoreJumper) {
            ArcadeData.highScoreJumper = score;
            ModMessages.sendToServer(new UpdateScorePacket("jumper_score", "Mine Jumper High Score", ArcadeData.highScoreJumper));
        }
    }
}
