/*
 * Runs a snake game on a 20 by 15 grid of 16-pixel cells inside a phone-app screen. Key presses
 * only record a pending direction and start the round. The periodic override counts calls and,
 * every currentSpeed calls, hands control to moveSnake. moveSnake commits the direction, ends the
 * round on a wall or body hit, and otherwise advances the snake, growing it when the head reaches
 * the food. Input, stepping and drawing all share the snake list, direction fields, score and two
 * state flags, and drawing only reads them. On game over or exit, a new best score is stored in
 * ArcadeData and sent to the server.
 */
package net.jalsanex.corewithstuff.client;

import java.util.LinkedList;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

import org.lwjgl.glfw.GLFW;

public class SilverfishScreen extends Screen implements PhoneAppScreen {

    private final Screen parentMenu;
    
    /**
     * COLS and ROWS times CELL_SIZE give a 320 by 240 pixel board, with grid coordinates running
     * 0..19 across and 0..14 down.
     */
    private static final int COLS = 20;
    private static final int ROWS = 15;
    private static final int CELL_SIZE = 16; 
    
    private static final int BOARD_WIDTH = COLS * CELL_SIZE;
    private static final int BOARD_HEIGHT = ROWS * CELL_SIZE;
    
    private boolean hasStarted = false;
    private boolean gameOver = false;
    private int score = 0;
    
    /**
     * Counts calls since the last step, and currentSpeed is how many calls make one step, so a
     * smaller value means a faster snake.
     */
    private int tickCounter = 0;
    private int currentSpeed;

    /**
     * Index 0 is the head and the last element is the tail; moveSnake, spawnFood and the drawing
     * loop all rely on that order.
     */
    private final LinkedList<Point> snake = new LinkedList<>();
    private int dirX;
    private int dirY = 0;
    /**
     * The pending direction holds the latest accepted key press and only becomes dirX/dirY when
     * the snake steps, so several presses between two steps collapse into the last accepted one.
     */
    private int nextDirX;
    private int nextDirY = 0;
    
    private Point food;
    private final Random random = new Random();
    
    private final ItemStack foodItem = new ItemStack(Items.f_42410_);

    /**
     * Keeps the screen to return to when Escape is pressed.
     */
    public SilverfishScreen(Screen parentMenu) { super(Component.m_237113_("Silverfish")); this.parentMenu = parentMenu; }
    
    /**
     * Calls resetGame after the superclass setup, so each run of this override starts a fresh
     * board rather than only the first.
     */
    @Override
    protected void m_7856_() { super.m_7856_(); resetGame(); }

    private void playSound(SoundEvent sound, float pitch) { 
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch)); 
    }
    
    private void playSound(Holder<SoundEvent> sound, float pitch) { 
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound.m_203334_(), pitch)); 
    }
    
    /**
     * Places three segments in a row heading right, with the head at (10, 7), and sets the
     * committed and pending directions equal so the first step goes straight.
     */
    private void resetGame() {
        hasStarted = false; gameOver = false; score = 0; 
        currentSpeed = 6;
        snake.clear();
        snake.add(new Point(10, 7)); snake.add(new Point(9, 7)); snake.add(new Point(8, 7));
        dirX = 1; dirY = 0; nextDirX = 1; nextDirY = 0;
        spawnFood();
    }

    /**
     * Draws random cells until one is not under any segment; callers update the snake list first,
     * so the food never lands on the body's new shape.
     */
    private void spawnFood() {
        boolean valid = false;
        int fx, fy;
        while (!valid) { fx = random.nextInt(COLS); fy = random.nextInt(ROWS); food = new Point(fx, fy); valid = true; for (Point p : snake) { if (p.x == fx && p.y == fy) { valid = false; break; } } }
    }

    @Override
    public void m_86600_() {
        // Nothing moves before the first direction key or after game over, so the counter also
        // stays frozen in those states.
        if (hasStarted && !gameOver) {
            tickCounter++;

            if (tickCounter >= currentSpeed) { 
                tickCounter = 0; 
                moveSnake(); 
            }
        }
    }

    private void moveSnake() {
        // The pending direction is committed here, once per step; keyPressed tests new keys
        // against this committed heading to forbid reversing.
        dirX = nextDirX; dirY = nextDirY;
        Point head = snake.getFirst(); Point newHead = new Point(head.x + dirX, head.y + dirY);
        // Leaving the grid on any side ends the round before the body test; for example, a head at
        // x 19 moving right gives x 20, which equals COLS.
        if (newHead.x < 0 || newHead.x >= COLS || newHead.y < 0 || newHead.y >= ROWS) { triggerGameOver(); return; }
        for (Point p : snake) { if (p.x == newHead.x && p.y == newHead.y) { triggerGameOver(); return; } }
        
        snake.addFirst(newHead);
        
        // On food the tail is kept, so the snake grows by one cell; otherwise the tail is dropped
        // and the length stays the same.
        if (newHead.x == food.x && newHead.y == food.y) {
            score += 10; 
            playSound(SoundEvents.f_11912_, 1.0f + random.nextFloat() * 0.2f);
            spawnFood();
            // Speed rises every fifth food: score 50 sets currentSpeed to 5, 100 gives 4, 150
            // gives 3 and 200 gives 2, and the floor of 2 holds after that.
            if (score % 50 == 0 && currentSpeed > 2) currentSpeed--;
        } else {
            snake.removeLast(); 
        }
    }

    /**
     * The final score goes to lastScoreSilverfish before saving, so it is recorded even when no
     * new best was reached.
     */
    private void triggerGameOver() { 
        gameOver = true; 
        ArcadeData.lastScoreSilverfish = score; 
        playSound(SoundEvents.f_12420_, 1.0f); 
        saveHighScore(); 
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF0D1117);
        // Centers the board; on a 480-wide screen, startX is (480 - 320) / 2 = 80.
        int startX = (this.f_96543_ - BOARD_WIDTH) / 2; int startY = (this.f_96544_ - BOARD_HEIGHT) / 2;
        
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Cells whose row plus column is even take one color and odd ones the other, which
                // gives a checkerboard.
                int color = ((r + c) % 2 == 0) ? 0xFF1A202C : 0xFF2D3748;
                graphics.m_280509_(startX + c * CELL_SIZE, startY + r * CELL_SIZE, startX + (c + 1) * CELL_SIZE, startY + (r + 1) * CELL_SIZE, color);
            }
        }
        // The outline sits 2 pixels outside the board on each side.
        graphics.m_280637_(startX - 2, startY - 2, BOARD_WIDTH + 4, BOARD_HEIGHT + 4, 0xFF888888);
        
        if (food != null) graphics.m_280480_(foodItem, startX + food.x * CELL_SIZE, startY + food.y * CELL_SIZE);
        
        for (int i = 0; i < snake.size(); i++) {
            Point p = snake.get(i);
            int px = startX + p.x * CELL_SIZE; int py = startY + p.y * CELL_SIZE;
            int color = (i % 2 == 0) ? 0xFFAAAAAA : 0xFF888888; // Gümüş halka deseni
            if (i == 0) color = 0xFF666666; // Koyu gümüş baş
            
            // Each segment is inset by one pixel on every side, leaving a 14 by 14 block with a
            // gap between neighbours.
            graphics.m_280509_(px + 1, py + 1, px + CELL_SIZE - 1, py + CELL_SIZE - 1, color);
            
            if (i == 0) {
                int eyeColor = 0xFFFF0000; // Parlak kırmızı gözler
                // Eye placement follows the committed direction, not the pending one, so the head
                // turns only once the snake has stepped.
                if (dirX == 1) { // Sağa bakıyor
                    graphics.m_280509_(px + 10, py + 3, px + 13, py + 6, eyeColor);
                    graphics.m_280509_(px + 10, py + 10, px + 13, py + 13, eyeColor);
                } else if (dirX == -1) { // Sola bakıyor
                    graphics.m_280509_(px + 3, py + 3, px + 6, py + 6, eyeColor);
                    graphics.m_280509_(px + 3, py + 10, px + 6, py + 13, eyeColor);
                } else if (dirY == 1) { // Aşağı bakıyor
                    graphics.m_280509_(px + 3, py + 10, px + 6, py + 13, eyeColor);
                    graphics.m_280509_(px + 10, py + 10, px + 13, py + 13, eyeColor);
                } else if (dirY == -1) { // Yukarı bakıyor
                    graphics.m_280509_(px + 3, py + 3, px + 6, py + 6, eyeColor);
                    graphics.m_280509_(px + 10, py + 3, px + 13, py + 6, eyeColor);
                }
            }
        }
        
        graphics.m_280056_(this.f_96547_, "SCORE: " + score, startX, startY - 15, 0x55FF55, false);
        graphics.m_280056_(this.f_96547_, "HIGH SCORE: " + ArcadeData.highScoreSilverfish, startX + BOARD_WIDTH - 100, startY - 15, 0xFFFF55, false);

        // The start prompt shows only before the first direction key of a round; once the round
        // ends, the game-over panel takes its place.
        if (!hasStarted && !gameOver) {
            graphics.m_280509_(startX, startY, startX + BOARD_WIDTH, startY + BOARD_HEIGHT, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "Press WASD or Arrows to Start", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFFFF);
        }
        if (gameOver) {
            graphics.m_280509_(startX, startY, startX + BOARD_WIDTH, startY + BOARD_HEIGHT, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 10, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "Press ESC to Exit", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 0xAAAAAA);
        }
        // The superclass call comes last, so anything it draws sits above the board.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape saves a new best score even in mid-round, before returning to the parent screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }
        // After game over every key is consumed, and only Space restarts.
        if (gameOver) { if (keyCode == GLFW.GLFW_KEY_SPACE) resetGame(); return true; }
        // A direction is refused when it would reverse the committed heading; since each round
        // starts heading right, A or Left neither turns the snake nor starts the game.
        if ((keyCode == GLFW.GLFW_KEY_W || keyCode == GLFW.GLFW_KEY_UP) && dirY != 1) { nextDirX = 0; nextDirY = -1; hasStarted = true; return true; }
        else if ((keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_DOWN) && dirY != -1) { nextDirX = 0; nextDirY = 1; hasStarted = true; return true; }
        else if ((keyCode == GLFW.GLFW_KEY_A || keyCode == GLFW.GLFW_KEY_LEFT) && dirX != 1) { nextDirX = -1; nextDirY = 0; hasStarted = true; return true; }
        else if ((keyCode == GLFW.GLFW_KEY_D || keyCode == GLFW.GLFW_KEY_RIGHT) && dirX != -1) { nextDirX = 1; nextDirY = 0; hasStarted = true; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    @Override public boolean m_7043_() { return false; }

    /**
     * Point has no equals method, so every cell match in this class is written out as separate x
     * and y comparisons.
     */
    private static class Point { int x, y; Point(int x, int y) { this.x = x; this.y = y; } }
    
    /**
     * Only a strictly higher score is stored and sent, so pressing Escape after game over calls
     * this again but sends nothing.
     */
    private void saveHighScore() {
        if (score > ArcadeData.highScoreSilverfish) {
            ArcadeData.highScoreSilverfish = score;
            ModMessages.sendToServer(new UpdateScorePacket("silverfish_sc", "Silverfish High Score", ArcadeData.highScoreSilverfish));
        }
    }
}
