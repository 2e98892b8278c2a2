/*
 * A client-only minesweeper game drawn in a 180x320 panel at the centre of the screen. Creepers
 * are laid only on the first dig, so that cell is always safe. Digging a cell with no adjacent
 * creepers recursively digs all its neighbours. A win is detected once the score equals 10 for
 * every safe cell. Scores are saved to ArcadeData, and a new high score is also sent to the
 * server.
 */
package net.jalsanex.corewithstuff.client;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

/**
 * Creeper-Sweep: a 9x9 field with 10 creepers. Left click digs (empty areas open up), right click
 * flags; each safe cell dug scores 10 and clearing the field adds 500.
 */
public class CreeperSweeperScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    /**
     * The grid is 9 by 9, each cell 18 pixels wide, so it is 162 pixels across.
     */
    private static final int SIZE = 9, CREEPERS = 10, CELL = 18;

    private final Screen parentMenu;
    private final Random random = new Random();
    /**
     * All three grids are indexed [row][col].
     */
    private boolean[][] creeper, dug, flagged;
    private boolean placed, gameOver, won;
    private int score;

    public CreeperSweeperScreen(Screen parentMenu) {
        super(Component.m_237113_("Creeper-Sweep"));
        this.parentMenu = parentMenu;
    }

    /**
     * init also runs on resize, so the null check keeps a game in progress instead of restarting
     * it.
     */
    @Override protected void m_7856_() { super.m_7856_(); if (creeper == null) resetGame(); }

    private void resetGame() {
        creeper = new boolean[SIZE][SIZE]; dug = new boolean[SIZE][SIZE]; flagged = new boolean[SIZE][SIZE];
        placed = false; gameOver = false; won = false; score = 0;
    }

    /** Creepers are placed on the first dig, never on the dug cell. */
    private void placeCreepers(int safeCol, int safeRow) {
        // The count grows only when a creeper is actually placed; 80 free cells for 10 creepers
        // ensures the loop ends.
        for (int count = 0; count < CREEPERS; ) {
            int col = random.nextInt(SIZE), row = random.nextInt(SIZE);
            if (creeper[row][col] || (col == safeCol && row == safeRow)) continue;
            creeper[row][col] = true;
            count++;
        }
        placed = true;
    }

    /**
     * Counts creepers in the 3x3 block around the cell, including the cell itself, ignoring
     * positions off the grid.
     */
    private int neighbours(int col, int row) {
        int count = 0;
        for (int dr = -1; dr <= 1; dr++)
            for (int dc = -1; dc <= 1; dc++) {
                int r = row + dr, c = col + dc;
                if (r >= 0 && r < SIZE && c >= 0 && c < SIZE && creeper[r][c]) count++;
            }
        return count;
    }

    private void dig(int col, int row) {
        // Off-grid, already dug and flagged cells stop here, which also ends the recursion.
        if (col < 0 || col >= SIZE || row < 0 || row >= SIZE || dug[row][col] || flagged[row][col]) return;
        dug[row][col] = true;
        // Only a direct dig can hit a creeper, because the flood below reaches only cells next to
        // a zero count, and those have no creeper around them.
        if (creeper[row][col]) { gameOver = true; saveHighScore(); return; }
        score += 10;
        // The cell itself is visited again but returns at once, since it is already dug.
        if (neighbours(col, row) == 0) {
            for (int dr = -1; dr <= 1; dr++) for (int dc = -1; dc <= 1; dc++) dig(col + dc, row + dr);
        }
    }

    @Override
    protected boolean quiziaMouseClicked(double mouseX, double mouseY, int button) {
        // Same grid origin as in rendering; for a screen 400 wide, ox = (400 - 162) / 2 = 119.
        int ox = (this.f_96543_ - SIZE * CELL) / 2, oy = (this.f_96544_ - 320) / 2 + 70;
        // Floor keeps clicks left of or above the grid negative, so they fail the range check; x =
        // 150 gives (150 - 119) / 18 = 1.72, which is column 1.
        int col = (int) Math.floor((mouseX - ox) / CELL), row = (int) Math.floor((mouseY - oy) / CELL);
        // Clicks after the game ends or outside the grid go to the base screen.
        if (gameOver || col < 0 || col >= SIZE || row < 0 || row >= SIZE) return super.quiziaMouseClicked(mouseX, mouseY, button);
        // Button 1 (right) toggles a flag on undug cells only and never digs.
        if (button == 1) {
            if (!dug[row][col]) flagged[row][col] = !flagged[row][col];
            return true;
        }
        if (!placed) placeCreepers(col, row);
        dig(col, row);
        // There are 71 safe cells at 10 each, so a score of 710 means the field is clear; the
        // bonus then makes 1210.
        if (!gameOver && score == (SIZE * SIZE - CREEPERS) * 10) {
            won = true; gameOver = true; score += 500; saveHighScore();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape returns to the parent screen instead of closing the GUI.
        if (keyCode == 256) { this.f_96541_.m_91152_(parentMenu); return true; }
        // Space restarts only after the game has ended.
        if (keyCode == 32 && gameOver) { resetGame(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderQuizia(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int px = (this.f_96543_ - 180) / 2, py = (this.f_96544_ - 320) / 2;
        int ox = (this.f_96543_ - SIZE * CELL) / 2, oy = py + 70;
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF1E1F29);
        for (int row = 0; row < SIZE; row++)
            for (int col = 0; col < SIZE; col++) {
                int cx = ox + col * CELL, cy = oy + row * CELL;
                // At game over every creeper is revealed, dug or not.
                boolean open = dug[row][col] || (gameOver && creeper[row][col]);
                graphics.m_280509_(cx, cy, cx + CELL - 1, cy + CELL - 1, open ? 0xFF8B6B4A : 0xFF4CAF50);
                if (open && creeper[row][col]) graphics.m_280509_(cx + 4, cy + 4, cx + CELL - 5, cy + CELL - 5, 0xFF1B5E20);
                else if (open && neighbours(col, row) > 0) graphics.m_280137_(this.f_96547_, String.valueOf(neighbours(col, row)), cx + CELL / 2, cy + 5, 0xFFFFFF);
                else if (!open && flagged[row][col]) graphics.m_280509_(cx + 6, cy + 4, cx + 11, cy + 13, 0xFFFF3333);
            }
        graphics.m_280056_(this.f_96547_, "SCORE: " + score, px + 8, py + 20, 0xFFFFFF, false);
        // Shows the best score held in ArcadeData, which saveHighScore updates.
        graphics.m_280056_(this.f_96547_, "HIGH: " + ArcadeData.highScoreSweeper, px + 100, py + 20, 0xFFFF55, false);
        if (gameOver) {
            graphics.m_280137_(this.f_96547_, won ? "FIELD CLEARED!" : "BOOM!", px + 90, oy + SIZE * CELL + 12, won ? 0x55FF55 : 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", px + 90, oy + SIZE * CELL + 26, 0xFFFFFF);
        }
        super.renderQuizia(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean m_7043_() { return false; }

    private void saveHighScore() {
        ArcadeData.lastScoreSweeper = score;
        // Only a score above the stored best is sent to the server; the last score is always kept
        // locally.
        if (score > ArcadeData.highScoreSweeper) {
            ArcadeData.highScoreSweeper = score;
            ModMessages.sendToServer(new UpdateScorePacket("sweeper_score", "Creeper-Sweep High Score", ArcadeData.highScoreSweeper));
        }
    }
}
