/*
 * Runs a grid maze game in which Steve steps every fourth update and the three ghosts step every
 * sixth, with a collision check after each kind of move. Keys only set the wanted direction or
 * start, restart or leave the game. The dots array mirrors the open cells of MAZE and dotsLeft
 * counts them, so clearing the last dot refills the maze and resets positions while the score
 * carries on. Game over or leaving stores the score in ArcadeData and sends a new best to the
 * server.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

/**
 * Pac-Steve: WASD or the arrows steer Steve through the maze; each dot scores 10, clearing the
 * maze refills it, and touching a ghost ends the game.
 */
public class PacSteveScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    private static final String[] MAZE = {
            "###############", "#......#......#", "#.##.#.#.#.##.#", "#.............#", "#.##.#####.##.#",
            "#....#...#....#", "####.#.#.#.####", "#......#......#", "#.##.#####.##.#", "#..#.......#..#",
            "##.#.#.#.#.#.##", "#....#.#.#....#", "#.###..#..###.#", "#.............#", "###############" };
    private static final int CELL = 11, SIZE = 15;
    /**
     * Direction indices 0 to 3 are up, left, down and right, given as column and row steps.
     * wantedDir, dir and the key switch all use this order.
     */
    private static final int[][] DIRS = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};

    private final Screen parentMenu;
    private final Random random = new Random();
    private final boolean[][] dots = new boolean[SIZE][SIZE];
    private final List<int[]> ghosts = new ArrayList<>();
    private int steveX, steveY, dir, wantedDir, score, tick, dotsLeft;
    private boolean hasStarted, gameOver;

    public PacSteveScreen(Screen parentMenu) {
        super(Component.m_237113_("Pac-Steve"));
        this.parentMenu = parentMenu;
    }

    @Override protected void m_7856_() { super.m_7856_(); resetGame(); }

    private void resetGame() {
        score = 0; tick = 0; hasStarted = false; gameOver = false;
        fillDots();
    }

    private void fillDots() {
        // Steve starts at column 7, row 13, heading left. Every '.' cell gets a dot, including his
        // starting cell.
        steveX = 7; steveY = 13; dir = wantedDir = 1; dotsLeft = 0;
        for (int row = 0; row < SIZE; row++)
            for (int col = 0; col < SIZE; col++) {
                dots[row][col] = MAZE[row].charAt(col) == '.';
                if (dots[row][col]) dotsLeft++;
            }
        ghosts.clear();
        // The ghosts start at columns 6 to 8 of row 5, inside the walled box in the middle of the
        // maze.
        ghosts.add(new int[]{6, 5}); ghosts.add(new int[]{7, 5}); ghosts.add(new int[]{8, 5});
    }

    private static boolean open(int col, int row) {
        return row >= 0 && row < SIZE && col >= 0 && col < SIZE && MAZE[row].charAt(col) != '#';
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;
        tick++;
        if (tick % 4 == 0) {
            // A buffered turn is taken only when the cell in that direction is open. Otherwise
            // Steve keeps his heading, and if he faces a wall he stands still.
            if (open(steveX + DIRS[wantedDir][0], steveY + DIRS[wantedDir][1])) dir = wantedDir;
            if (open(steveX + DIRS[dir][0], steveY + DIRS[dir][1])) { steveX += DIRS[dir][0]; steveY += DIRS[dir][1]; }
            if (dots[steveY][steveX]) {
                dots[steveY][steveX] = false;
                score += 10;
                // Reaching zero dots triggers a refill before the ghost check, so that check sees
                // the reset positions.
                if (--dotsLeft == 0) fillDots();
            }
            checkGhosts();
        }
        if (tick % 6 == 0) {
            for (int[] ghost : ghosts) moveGhost(ghost);
            checkGhosts();
        }
    }

    /** Half the time a ghost steps toward Steve, otherwise in a random open direction. */
    private void moveGhost(int[] ghost) {
        List<int[]> options = new ArrayList<>();
        // For example, a ghost at (7,5) with Steve at (7,13) has only left and right open. Both
        // are 9 cells away, so the strict comparison below keeps the random pick.
        for (int[] d : DIRS) if (open(ghost[0] + d[0], ghost[1] + d[1])) options.add(d);
        if (options.isEmpty()) return;
        int[] step = options.get(random.nextInt(options.size()));
        if (random.nextBoolean()) {
            for (int[] d : options) {
                // The chase switches only to an option strictly closer in Manhattan distance than
                // the current pick, so ties keep the earlier choice.
                if (Math.abs(ghost[0] + d[0] - steveX) + Math.abs(ghost[1] + d[1] - steveY)
                        < Math.abs(ghost[0] + step[0] - steveX) + Math.abs(ghost[1] + step[1] - steveY)) step = d;
            }
        }
        ghost[0] += step[0]; ghost[1] += step[1];
    }

    private void checkGhosts() {
        for (int[] ghost : ghosts) {
            if (ghost[0] == steveX && ghost[1] == steveY) { gameOver = true; saveHighScore(); return; }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }
        if (keyCode == 32) {
            if (gameOver) resetGame();
            else hasStarted = true;
            return true;
        }
        int next = switch (keyCode) { case 87, 265 -> 0; case 65, 263 -> 1; case 83, 264 -> 2; case 68, 262 -> 3; default -> -1; };
        if (next < 0) return super.m_7933_(keyCode, scanCode, modifiers);
        wantedDir = next;
        // A direction key also starts a waiting game, but not a finished one; only Space restarts.
        hasStarted = hasStarted || !gameOver;
        return true;
    }

    @Override
    protected void renderQuizia(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int px = (this.f_96543_ - 180) / 2, py = (this.f_96544_ - 320) / 2;
        // The 15 by 15 grid of 11-pixel cells is 165 pixels wide, so it is centred with a 7-pixel
        // margin in the 180-pixel panel.
        int ox = px + (180 - SIZE * CELL) / 2, oy = py + 60;
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF000000);
        for (int row = 0; row < SIZE; row++)
            for (int col = 0; col < SIZE; col++) {
                int cx = ox + col * CELL, cy = oy + row * CELL;
                if (MAZE[row].charAt(col) == '#') graphics.m_280509_(cx, cy, cx + CELL, cy + CELL, 0xFF2233AA);
                else if (dots[row][col]) graphics.m_280509_(cx + 4, cy + 4, cx + 7, cy + 7, 0xFFFFDDAA);
            }
        graphics.m_280509_(ox + steveX * CELL + 1, oy + steveY * CELL + 1, ox + steveX * CELL + CELL - 1, oy + steveY * CELL + CELL - 1, 0xFF00AAAA);
        int[] colors = {0xFFFF4444, 0xFFFFAAFF, 0xFF44FFFF};
        for (int i = 0; i < ghosts.size(); i++) {
            int[] ghost = ghosts.get(i);
            graphics.m_280509_(ox + ghost[0] * CELL + 1, oy + ghost[1] * CELL + 1, ox + ghost[0] * CELL + CELL - 1, oy + ghost[1] * CELL + CELL - 1, colors[i % 3]);
        }
        graphics.m_280056_(this.f_96547_, "SCORE: " + score, px + 8, py + 20, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "HIGH: " + ArcadeData.highScorePac, px + 100, py + 20, 0xFFFF55, false);
        if (!hasStarted && !gameOver) graphics.m_280137_(this.f_96547_, "Press SPACE to Start", px + 90, py + 240, 0xFFFFFF);
        if (gameOver) {
            graphics.m_280137_(this.f_96547_, "GAME OVER", px + 90, py + 240, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", px + 90, py + 255, 0xFFFFFF);
        }
        super.renderQuizia(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }

    private void saveHighScore() {
        ArcadeData.lastScorePac = score;
        if (score > ArcadeData.highScorePac) {
            ArcadeData.highScorePac = score;
            ModMessages.sendToServer(new UpdateScorePacket("pac_score", "Pac-Steve High Score", ArcadeData.highScorePac));
        }
    }
}
