/*
 * Runs a falling-block game on a 10 by 20 grid inside a screen that can return to parentMenu.
 * resetGame empties the shared board and spawns a random shape, and m_86600_ then lowers that
 * piece one row every dropSpeed calls once play has started. When the piece can't fall further,
 * placePiece copies it into board, clears full rows, updates score and speed, and spawns the next
 * piece. m_7933_ turns key codes into start, restart, moves and rotation, each checked by
 * isValidMove, and m_88315_ draws the board, piece, scores and prompts. A new best score goes into
 * ArcadeData and is sent to the server as an UpdateScorePacket.
 */
package net.jalsanex.corewithstuff.client;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

public class TetrisScreen extends Screen implements PhoneAppScreen {
    private final Screen parentMenu;

    /**
     * The board is indexed board[row][col], with row 0 at the top.
     */
    private final int COLS = 10;
    private final int ROWS = 20;
    private final int BLOCK_SIZE = 12;

    /**
     * A cell holds 0 when empty, otherwise the value 1 to 7 of the shape that filled it, which is
     * also its index into COLORS.
     */
    private int[][] board;
    private boolean hasStarted;
    private boolean gameOver;
    private int score, linesCleared;
    /**
     * tickCounter counts m_86600_ calls since the last drop, and dropSpeed is how many calls one
     * row of fall takes: 15 at reset, never below 2.
     */
    private int tickCounter, dropSpeed;

    /**
     * currentPiece points at a SHAPES entry until rotated, and rotateMatrix returns a new array,
     * so SHAPES itself is never changed.
     */
    private int[][] currentPiece;
    private int currentX, currentY;
    private final Random random = new Random();

    /**
     * Each shape is a square matrix whose nonzero values are its colour index; rotateMatrix relies
     * on the squareness, using one length for both sides.
     */
    private static final int[][][] SHAPES = {
            {{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}},
            {{2, 0, 0}, {2, 2, 2}, {0, 0, 0}},
            {{0, 0, 3}, {3, 3, 3}, {0, 0, 0}},
            {{4, 4}, {4, 4}},
            {{0, 5, 5}, {5, 5, 0}, {0, 0, 0}},
            {{0, 6, 0}, {6, 6, 6}, {0, 0, 0}},
            {{7, 7, 0}, {0, 7, 7}, {0, 0, 0}}
    };

    private static final int[] COLORS = {
            0xFF111111, 0xFF00FFFF, 0xFF0000FF, 0xFFFFA500, 0xFFFFFF00, 0xFF00FF00, 0xFF800080, 0xFFFF0000
    };

    public TetrisScreen(Screen parentMenu) {
        super(Component.m_237113_("Tetris"));
        this.parentMenu = parentMenu;
    }

    /**
     * Calls resetGame every time this runs, so no game state survives from an earlier opening.
     */
    @Override protected void m_7856_() { super.m_7856_(); resetGame(); }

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
        board = new int[ROWS][COLS];
        score = 0; linesCleared = 0; dropSpeed = 15; tickCounter = 0;
        hasStarted = false;
        gameOver = false;
        spawnPiece();
    }

    private void spawnPiece() {
        currentPiece = SHAPES[random.nextInt(SHAPES.length)];
        // Centres by matrix width: a 4-wide piece gets x = 3 and covers columns 3 to 6, a 3-wide
        // piece x = 4, a 2-wide piece x = 4 covering columns 4 and 5.
        currentX = 5 - (currentPiece.length / 2);
        currentY = 0;
        // A fresh piece that overlaps filled cells ends the game at once.
        if (!isValidMove(currentPiece, currentX, currentY)) {
            gameOver = true;
            playSound(SoundEvents.f_12018_, 0.8F);
            saveHighScore();
        }
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;
        tickCounter++;
        // With dropSpeed 15 the piece falls one row every 15th call.
        if (tickCounter >= dropSpeed) {
            tickCounter = 0;
            if (isValidMove(currentPiece, currentX, currentY + 1)) currentY++;
            else placePiece();
        }
    }

    private void placePiece() {
        for (int r = 0; r < currentPiece.length; r++) {
            for (int c = 0; c < currentPiece[r].length; c++) {
                // Only nonzero cells are written, and indices stay in range because currentY
                // starts at 0 and only grows through checked moves.
                if (currentPiece[r][c] != 0) board[currentY + r][currentX + c] = currentPiece[r][c];
            }
        }
        playSound(SoundEvents.f_12635_, 1.0F);
        // Rows are cleared before spawning, so the new piece's overlap check sees the cleared
        // board.
        clearLines();
        spawnPiece();
    }

    private void clearLines() {
        int linesThisTurn = 0;
        // Scans upward from the bottom; after a full row is removed, the rows above shift down
        // one, so r++ makes the loop test the same index again. If rows 18 and 19 are full, row 19
        // is cleared, old row 18 moves into it, and it is cleared on the recheck.
        for (int r = ROWS - 1; r >= 0; r--) {
            boolean full = true;
            for (int c = 0; c < COLS; c++) {
                if (board[r][c] == 0) { full = false; break; }
            }
            if (full) {
                linesThisTurn++;
                for (int moveRow = r; moveRow > 0; moveRow--) System.arraycopy(board[moveRow - 1], 0, board[moveRow], 0, COLS);
                board[0] = new int[COLS];
                r++;
            }
        }
        if (linesThisTurn > 0) {
            linesCleared += linesThisTurn;
            // Points grow with the square of lines cleared at once: one line gives 100, two give
            // 400, four give 1600.
            score += (100 * linesThisTurn * linesThisTurn);
            // Speeds up one step per 5 lines: at 10 lines dropSpeed is 13, and it reaches the
            // floor of 2 at 65 lines.
            dropSpeed = Math.max(2, 15 - (linesCleared / 5));

            // Pitch rises with lines cleared together, four lines giving 1.4.
            playSound(SoundEvents.f_12275_, 1.0F + (linesThisTurn * 0.1F));
        }
    }

    /**
     * Only nonzero cells are tested, so empty padding in a matrix may hang off the board, and
     * cells above row 0 pass if they lie between the side walls.
     */
    private boolean isValidMove(int[][] piece, int newX, int newY) {
        for (int r = 0; r < piece.length; r++) {
            for (int c = 0; c < piece[r].length; c++) {
                if (piece[r][c] != 0) {
                    int boardX = newX + c; int boardY = newY + r;
                    if (boardX < 0 || boardX >= COLS || boardY >= ROWS) return false;
                    if (boardY >= 0 && board[boardY][boardX] != 0) return false;
                }
            }
        }
        return true;
    }

    private int[][] rotateMatrix(int[][] oldPiece) {
        int n = oldPiece.length;
        int[][] newPiece = new int[n][n];
        for (int r = 0; r < n; r++) {
            // Rotates clockwise: cell (r, c) moves to (c, n - 1 - r), so the top-middle cell of a
            // 3 by 3 shape ends at the right-middle.
            for (int c = 0; c < n; c++) newPiece[c][n - 1 - r] = oldPiece[r][c];
        }
        return newPiece;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Saves the score and returns to parentMenu even in the middle of a game.
        if (keyCode == 256) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }

        // This key starts a waiting game or restarts a finished one; during play it is consumed
        // with no effect.
        if (keyCode == 32) {
            if (gameOver) {
                resetGame();
                playSound(SoundEvents.f_11871_, 1.0F);
            } else if (!hasStarted) {
                hasStarted = true;
                playSound(SoundEvents.f_11871_, 1.0F);
            }
            return true;
        }

        // While not playing, every other key goes to the superclass.
        if (!hasStarted || gameOver) return super.m_7933_(keyCode, scanCode, modifiers);

        // Each movement branch returns true even when the move is blocked, so the key is not
        // passed on.
        if (keyCode == 263 || keyCode == 65) {
            if (isValidMove(currentPiece, currentX - 1, currentY)) {
                currentX--;
                playSound(SoundEvents.f_12490_, 1.0F);
            }
            return true;
        }
        if (keyCode == 262 || keyCode == 68) {
            if (isValidMove(currentPiece, currentX + 1, currentY)) {
                currentX++;
                playSound(SoundEvents.f_12490_, 1.0F);
            }
            return true;
        }
        // Stepping down by key neither resets tickCounter nor adds points.
        if (keyCode == 264 || keyCode == 83) {
            if (isValidMove(currentPiece, currentX, currentY + 1)) {
                currentY++;
                playSound(SoundEvents.f_12490_, 0.8F);
            }
            return true;
        }
        if (keyCode == 265 || keyCode == 87) {
            int[][] rotated = rotateMatrix(currentPiece);
            // A rotation that doesn't fit where the piece stands is refused; there is no shifting
            // sideways to make room.
            if (isValidMove(rotated, currentX, currentY)) {
                currentPiece = rotated;
                playSound(SoundEvents.f_12490_, 1.5F);
            }
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF050505);

        int boardWidth = COLS * BLOCK_SIZE; int boardHeight = ROWS * BLOCK_SIZE;
        // With BLOCK_SIZE 12 the board is 120 by 240 pixels, centred on the screen.
        int startX = this.f_96543_ / 2 - boardWidth / 2; int startY = this.f_96544_ / 2 - boardHeight / 2;

        // The white rectangle is 2 pixels larger on each side; the black board drawn over it
        // leaves a frame.
        graphics.m_280509_(startX - 2, startY - 2, startX + boardWidth + 2, startY + boardHeight + 2, 0xFFFFFFFF);
        graphics.m_280509_(startX, startY, startX + boardWidth, startY + boardHeight, 0xFF000000);

        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (board[r][c] != 0) drawBlock(graphics, startX + c * BLOCK_SIZE, startY + r * BLOCK_SIZE, COLORS[board[r][c]]);
            }
        }

        // The piece spawned by resetGame stays hidden until play starts.
        if (hasStarted && !gameOver) {
            for (int r = 0; r < currentPiece.length; r++) {
                for (int c = 0; c < currentPiece[r].length; c++) {
                    if (currentPiece[r][c] != 0) drawBlock(graphics, startX + (currentX + c) * BLOCK_SIZE, startY + (currentY + r) * BLOCK_SIZE, COLORS[currentPiece[r][c]]);
                }
            }
        }

        graphics.m_280056_(this.f_96547_, "Score: " + score, startX + boardWidth + 10, startY + 10, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "Lines: " + linesCleared, startX + boardWidth + 10, startY + 25, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "High Score: " + ArcadeData.highScoreTetris, 10, 10, 0x55FF55, false);

        if (!hasStarted && !gameOver) {
            graphics.m_280137_(this.f_96547_, "Press SPACE to Start", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "WASD or Arrows to Move/Rotate", this.f_96543_ / 2, this.f_96544_ / 2 + 15, 0xAAAAAA);
        }

        if (gameOver) {
            // A translucent black layer dims the board under the game-over text.
            graphics.m_280509_(startX, startY, startX + boardWidth, startY + boardHeight, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 10, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 0xFFFFFF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawBlock(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y, x + BLOCK_SIZE, y + BLOCK_SIZE, color);
        // The inner square sits 2 pixels in, with the same RGB and alpha lowered from 0xFF to
        // 0xAA.
        graphics.m_280509_(x + 2, y + 2, x + BLOCK_SIZE - 2, y + BLOCK_SIZE - 2, color & 0xAAFFFFFF);
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Sends only when the score beats the stored best, so reaching game over and then leaving
     * sends a new best once.
     */
    private void saveHighScore() {
        if (score > ArcadeData.highScoreTetris) {
            ArcadeData.highScoreTetris = score;
            ModMessages.sendToServer(new UpdateScorePacket("tetris_score", "Tetris High Score", ArcadeData.highScoreTetris));
        }
    }
}
