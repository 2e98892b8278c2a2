/*
 * Runs an endless-runner minigame in which a sprite on a sand floor jumps over or under obstacles
 * that enter at the right edge and slide left. m_86600_ advances gravity, spawning, movement and
 * collision, but only after the first jump and until a hit. m_88315_ draws the current state, and
 * the key handler starts, jumps, restarts or leaves. The score counts updates survived and is
 * checked against ArcadeData.highScoreRunner on a hit and on ESC, with an UpdateScorePacket sent
 * only when the old best is beaten.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

public class CreeperRunnerScreen extends Screen implements PhoneAppScreen {
    private final Screen parentMenu;

    /**
     * The sprite's top edge in pixels; velocityY is positive downward.
     */
    private int playerY;
    private double velocityY;
    private final int playerX = 50;
    private final int playerSize = 32;
    private final int floorOffset = 60;

    /**
     * hasStarted stays false until the first key 32 press, and gameOver freezes all updates until
     * a reset.
     */
    private boolean hasStarted;
    private boolean isJumping;
    private boolean gameOver;

    private int score;
    private int ticksAlive;
    /**
     * The speed is kept as a float so small increases accumulate; movement uses its truncated int
     * value, so 6.0 + 0.002 per update reaches 7 after 500 updates.
     */
    private float actualGameSpeed;
    private int spawnTimer;

    private final List<Obstacle> obstacles = new ArrayList<>();
    private final Random random = new Random();

    private static final ResourceLocation SAND_TEXTURE = new ResourceLocation("minecraft", "textures/block/sand.png");

    private final ItemStack cactusItem = new ItemStack(Items.f_41982_);
    private final ItemStack tntItem = new ItemStack(Items.f_41996_);

    public CreeperRunnerScreen(Screen parentMenu) {
        super(Component.m_237113_("Creeper Runner"));
        this.parentMenu = parentMenu;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The reset is done here rather than in the constructor because the floor position depends
        // on the screen height.
        resetGame();
    }

    private void playSound(SoundEvent sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
        }
    }

    private void playSound(Holder<SoundEvent> sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound.m_203334_(), pitch));
        }
    }

    private void resetGame() {
        // With the floor 60 px up and a 32 px sprite, a height of 480 puts the resting top edge at
        // 388.
        playerY = this.f_96544_ - floorOffset - playerSize;
        velocityY = 0;
        isJumping = false;
        gameOver = false;
        hasStarted = false;

        score = 0;
        ticksAlive = 0;
        actualGameSpeed = 6.0f;
        spawnTimer = 40;
        obstacles.clear();
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;

        ticksAlive++;
        score++;

        // The sound plays every 500 points, with pitch rising 0.1 each time: 1.1 at 500 and 1.2 at
        // 1000.
        if (score > 0 && score % 500 == 0) {
            playSound(SoundEvents.f_11871_, 1.0f + (score / 5000.0f));
        }

        actualGameSpeed += 0.002f;
        int currentIntSpeed = (int) actualGameSpeed;

        // Gravity adds 1.4 per update, and the compound assignment narrows back to int; from rest
        // at 388 after a jump, 388 - 14.6 = 373.4 is stored as 373.
        velocityY += 1.4;
        playerY += velocityY;

        int floorY = this.f_96544_ - floorOffset - playerSize;
        // Landing clamps the sprite to the floor and clears isJumping, which is what allows the
        // next jump.
        if (playerY >= floorY) {
            playerY = floorY;
            velocityY = 0;
            isJumping = false;
        }

        spawnTimer--;
        if (spawnTimer <= 0) {
            // About 30% of obstacles are raised 40 px above the floor, so they pass over a sprite
            // that does not jump.
            boolean isFlying = random.nextInt(100) < 30;
            int obsSize = 32;
            int obsY = isFlying ? (this.f_96544_ - floorOffset - obsSize - 40) : (this.f_96544_ - floorOffset - obsSize);

            obstacles.add(new Obstacle(this.f_96543_, obsY, obsSize, obsSize, isFlying));

            // Gaps shrink as speed grows; at speed 6, minGap is max(20, 48) = 48 and the next
            // spawn comes in 48 to 82 updates, and from speed 20 up the minimum stays at 20.
            int minGap = Math.max(20, 60 - (currentIntSpeed * 2));
            int maxGap = minGap + 35;
            spawnTimer = minGap + random.nextInt(maxGap - minGap);
        }

        // Iterating backwards lets obstacles be removed inside the loop without skipping the next
        // one.
        for (int i = obstacles.size() - 1; i >= 0; i--) {
            Obstacle obs = obstacles.get(i);
            obs.x -= currentIntSpeed;

            int hitboxPadding = 4;
            // Axis-aligned overlap test with both boxes shrunk by 4 px on every side, so grazing
            // contact does not count.
            if (playerX + hitboxPadding < obs.x + obs.width - hitboxPadding &&
                    playerX + playerSize - hitboxPadding > obs.x + hitboxPadding &&
                    playerY + hitboxPadding < obs.y + obs.height - hitboxPadding &&
                    playerY + playerSize - hitboxPadding > obs.y + hitboxPadding) {
                // The loop keeps running after a hit; further hits in the same update repeat the
                // sound, but saveHighScore sends only once, because the score is no longer above
                // the saved best.
                gameOver = true;

                playSound(obs.isFlying ?
                        SoundEvents.f_11913_ :
                        SoundEvents.f_12323_, 1.0f);

                saveHighScore();
            }

            // An obstacle is dropped only once its right edge has passed x = 0.
            if (obs.x + obs.width < 0) {
                obstacles.remove(i);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);

        int floorTop = this.f_96544_ - floorOffset;
        // The floor band from floorTop down is tiled with the sand texture in 32 px squares.
        for (int x = 0; x < this.f_96543_; x += 32) {
            for (int y = floorTop; y < this.f_96544_; y += 32) {
                graphics.m_280163_(SAND_TEXTURE, x, y, 0.0F, 0.0F, 32, 32, 32, 32);
            }
        }

        // The runner model is drawn only when ArcadeData supplies an entity, with its feet at the
        // bottom of the 32 px sprite box.
        LivingEntity runnerEntity = ArcadeData.getSelectedRunnerEntity();
        if (runnerEntity != null) {
            InventoryScreen.m_274545_(
                    graphics,
                    playerX + 16,
                    playerY + playerSize,
                    25,
                    playerX + 16 - mouseX,
                    playerY + playerSize / 2 - mouseY,
                    runnerEntity
            );
        }

        for (Obstacle obs : obstacles) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(obs.x, obs.y, 0);
            // Item sprites are doubled so they fill the 32 px obstacle box used for collision.
            graphics.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
            graphics.m_280480_(obs.isFlying ? tntItem : cactusItem, 0, 0);
            graphics.m_280168_().m_85849_();
        }

        graphics.m_280056_(this.f_96547_, "Score: " + score, 10, 10, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "High Score: " + ArcadeData.highScoreRunner, 10, 25, 0x55FF55, false);

        if (!hasStarted && !gameOver) {
            graphics.m_280137_(this.f_96547_, "Press SPACE to Start", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFFFF);
        }

        if (gameOver) {
            graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "Press ESC to return to Menu", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 0xAAAAAA);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 32 restarts after a game over; otherwise the first press both starts the run and
        // jumps, and presses while in the air are ignored.
        if (keyCode == 32) {
            if (gameOver) {
                resetGame();
            } else {
                if (!hasStarted) {
                    hasStarted = true;
                }
                if (!isJumping) {
                    velocityY = -16;
                    isJumping = true;
                    playSound(SoundEvents.f_12354_, 1.0f);
                }
            }
            return true;
        }
        if (keyCode == 256) {
            // The score is saved before leaving, so quitting mid-run can still set a new best.
            saveHighScore();
            this.f_96541_.m_91152_(parentMenu);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static class Obstacle {
        int x, y, width, height;
        boolean isFlying;

        Obstacle(int x, int y, int width, int height, boolean isFlying) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.isFlying = isFlying;
        }
    }

    private void saveHighScore() {
        // Only a strictly higher score updates and sends, so repeated calls are harmless.
        if (score > ArcadeData.highScoreRunner) {
            ArcadeData.highScoreRunner = score;
            ModMessages.sendToServer(new UpdateScorePacket("runner_score", "Runner High Score", ArcadeData.highScoreRunner));
        }
    }
}
