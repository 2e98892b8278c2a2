/*
 * Runs a side-scrolling flappy game. A space-key press gives an upward velocity, and each m_86600_
 * call applies gravity, spawns a pipe pair every 70 calls, scrolls the pipes left, scores the ones
 * passed and checks collisions. hasStarted and gameOver gate that update, so nothing moves before
 * the first press or after a loss, and resetGame restores every field on setup and on restart.
 * ArcadeData.highScoreFlappy holds the best score, which is raised and sent to the server when a
 * run ends or the player leaves with a better score.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

public class FlappyBatsScreen extends Screen implements PhoneAppScreen {

    private final Screen parentMenu;

    /**
     * Top edge of the player; collision treats playerY + playerSize as the bottom edge.
     */
    private double playerY;
    private double velocityY;
    private final int playerX = 60;
    private final int playerSize = 16;

    private boolean hasStarted;
    private boolean gameOver;
    private int score;
    private int ticksAlive;

    private final List<Pipe> pipes = new ArrayList<>();
    private final Random random = new Random();

    public FlappyBatsScreen(Screen parentMenu) {
        super(Component.m_237113_("Flappy Bats"));
        this.parentMenu = parentMenu;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Every run of this setup method restarts the game, discarding a run in progress.
        resetGame();
    }

    private void playSound(SoundEvent sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
        }
    }

    private void resetGame() {
        // Depends on the current height, so it must run after the screen size is set.
        playerY = this.f_96544_ / 2.0;
        velocityY = 0;
        gameOver = false;
        hasStarted = false;
        score = 0;
        ticksAlive = 0;
        pipes.clear();
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;

        ticksAlive++;

        // Gravity of 0.8 per call: after a flap sets -9, the player keeps rising for 12 calls
        // before the velocity turns positive.
        velocityY += 0.8;
        playerY += velocityY;

        // Leaving either the top or the bottom edge ends the run.
        if (playerY > this.f_96544_ || playerY < 0) {
            endGame();
        }

        if (ticksAlive % 70 == 0) {
            int gapSize = 75;
            int minPipeHeight = 30;
            // gapY ranges over 30 to height-76, leaving at least 30 units of pipe above and below
            // the 75-unit gap. For height 240, nextInt(105) gives 30..134. nextInt needs a
            // positive bound, so the height must exceed 135.
            int gapY = minPipeHeight + random.nextInt(this.f_96544_ - gapSize - (minPipeHeight * 2));
            pipes.add(new Pipe(this.f_96543_, gapY, gapSize));
        }

        // Walking backwards lets remove(i) drop a pipe without skipping the next one.
        for (int i = pipes.size() - 1; i >= 0; i--) {
            Pipe pipe = pipes.get(i);
            pipe.x -= 4;

            // Scores once, when the pipe's left edge crosses playerX; the passed flag stops
            // recounts on later calls.
            if (!pipe.passed && pipe.x < playerX) {
                score++;
                pipe.passed = true;
                playSound(SoundEvents.f_11871_, 1.5f);
            }

            // Shrinks the player box by 2 on each side, so horizontally only x 62..74 can touch a
            // pipe.
            int hitboxPadding = 2;
            boolean hitTopPipe = (playerX + playerSize - hitboxPadding) > pipe.x &&
                    (playerX + hitboxPadding) < (pipe.x + pipe.width) &&
                    (playerY + hitboxPadding) < pipe.gapY;

            boolean hitBottomPipe = (playerX + playerSize - hitboxPadding) > pipe.x &&
                    (playerX + hitboxPadding) < (pipe.x + pipe.width) &&
                    (playerY + playerSize - hitboxPadding) > (pipe.gapY + pipe.gapSize);

            if (hitTopPipe || hitBottomPipe) {
                endGame();
            }

            // A pipe is dropped only once its right edge is fully past x = 0.
            if (pipe.x + pipe.width < 0) {
                pipes.remove(i);
            }
        }
    }

    private void endGame() {
        playSound(SoundEvents.f_11732_, 1.0f);
        gameOver = true;
        saveHighScore();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000022);

        for (Pipe pipe : pipes) {
            // Top pipe plus a 10-high cap that sticks out 2 units on each side just above the gap;
            // the bottom pipe mirrors this below the gap.
            graphics.m_280509_(pipe.x, 0, pipe.x + pipe.width, pipe.gapY, 0xFF22CC22);
            graphics.m_280509_(pipe.x - 2, pipe.gapY - 10, pipe.x + pipe.width + 2, pipe.gapY, 0xFF11AA11);

            graphics.m_280509_(pipe.x, pipe.gapY + pipe.gapSize, pipe.x + pipe.width, this.f_96544_, 0xFF22CC22);
            graphics.m_280509_(pipe.x - 2, pipe.gapY + pipe.gapSize, pipe.x + pipe.width + 2, pipe.gapY + pipe.gapSize + 10, 0xFF11AA11);
        }

        LivingEntity flappyEntity = ArcadeData.getSelectedFlappyEntity();
        // With no entity from ArcadeData, nothing marks the player, but collisions still apply.
        if (flappyEntity != null) {
            InventoryScreen.m_274545_(graphics, playerX + playerSize, (int)playerY + playerSize + 8, 25, playerX + playerSize - mouseX, (int)playerY + playerSize - mouseY, flappyEntity);
        }

        graphics.m_280056_(this.f_96547_, "Score: " + score, 10, 10, 0xFFFFFF, false);

        if (!hasStarted && !gameOver) {
            graphics.m_280137_(this.f_96547_, "Press SPACE to Start", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 0xFFFFFF);
        }

        if (gameOver) {
            graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "Press ESC to Exit", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 0xAAAAAA);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // After a loss, the first press only resets the game, and a second press starts it.
        // Otherwise each press starts the game if needed and sets the velocity to -9.
        if (keyCode == 32) {
            if (gameOver) {
                resetGame();
            } else {
                if (!hasStarted) hasStarted = true;
                velocityY = -9.0;
                playSound(SoundEvents.f_11735_, 1.0f);
            }
            return true;
        }
        // Saves first, so a record reached before leaving is kept.
        if (keyCode == 256) {
            saveHighScore();
            this.f_96541_.m_91152_(parentMenu);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }

    private static class Pipe {
        /**
         * Only x changes after construction; every pipe is 40 wide.
         */
        int x, gapY, gapSize, width = 40;
        boolean passed = false;
        Pipe(int x, int gapY, int gapSize) { this.x = x; this.gapY = gapY; this.gapSize = gapSize; }
    }

    /**
     * Sends only on a strict improvement, so calling this twice for one run, at game over and
     * again on exit, sends at most once.
     */
    private void saveHighScore() {
        if (score > ArcadeData.highScoreFlappy) {
            ArcadeData.highScoreFlappy = score;
            ModMessages.sendToServer(new UpdateScorePacket("flappy_score", "Flappy High Score", ArcadeData.highScoreFlappy));
        }
    }
}
