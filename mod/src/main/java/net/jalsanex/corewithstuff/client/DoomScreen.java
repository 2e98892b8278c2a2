/*
 * Runs a small first-person maze shooter drawn by ray casting against a character grid. Key
 * presses set held-movement flags, and Space starts, shoots or restarts. Each update call turns
 * and moves the player and walks every creeper toward them until health hits zero. Rendering casts
 * one ray per column for walls, then draws only the creepers nearer than the wall in their column.
 * On game over or leaving, the score goes to ArcadeData and a new best is sent to the server.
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
 * MineDoom 64: a small ray-cast maze. WASD moves and turns, SPACE shoots the creeper in the
 * crosshair; each kill scores 100 and a creeper that reaches you drains your health.
 */
public class DoomScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    /**
     * Rows are indexed as MAP[y].charAt(x), and '#' marks a wall. The border is solid, so rays and
     * movement stay inside the 12 by 12 grid.
     */
    private static final String[] MAP = {
            "############", "#....#.....#", "#.##.#.###.#", "#.#........#", "#.#.####.#.#", "#..........#",
            "#.####.##..#", "#......#...#", "#.##.#.#.#.#", "#....#.....#", "#..#....#..#", "############" };
    /**
     * VIEW_W divides evenly by COLUMNS, so each wall column is 4 pixels wide and the columns fill
     * the 172-pixel view exactly.
     */
    private static final int COLUMNS = 43, VIEW_W = 172, VIEW_H = 150;
    private static final double FOV = Math.PI / 3;

    private final Screen parentMenu;
    private final Random random = new Random();
    /**
     * Each creeper is a two-element array holding its x and y in map units.
     */
    private final List<double[]> enemies = new ArrayList<>();
    private final boolean[] keys = new boolean[4];
    private double x, y, angle;
    private int score, health, flash;
    private boolean hasStarted, gameOver;

    public DoomScreen(Screen parentMenu) {
        super(Component.m_237113_("MineDoom 64"));
        this.parentMenu = parentMenu;
    }

    @Override protected void m_7856_() { super.m_7856_(); resetGame(); }

    private void resetGame() {
        x = 1.5; y = 1.5; angle = 0.5; score = 0; health = 100; flash = 0;
        hasStarted = false; gameOver = false;
        enemies.clear();
        for (int i = 0; i < 3; i++) spawnEnemy();
    }

    /**
     * Picks random interior cells until one is open and more than 4 units from the player. After
     * 100 failed tries it gives up and adds nothing.
     */
    private void spawnEnemy() {
        for (int tries = 0; tries < 100; tries++) {
            int cx = 1 + random.nextInt(10), cy = 1 + random.nextInt(10);
            if (!wall(cx + 0.5, cy + 0.5) && Math.hypot(cx + 0.5 - x, cy + 0.5 - y) > 4) {
                enemies.add(new double[]{cx + 0.5, cy + 0.5});
                return;
            }
        }
    }

    /**
     * Truncation maps a point to its cell. Anything outside the grid counts as wall, so
     * out-of-range points never index past MAP.
     */
    private static boolean wall(double px, double py) {
        int cx = (int) px, cy = (int) py;
        return cy < 0 || cy >= MAP.length || cx < 0 || cx >= MAP[cy].length() || MAP[cy].charAt(cx) == '#';
    }

    /**
     * Marches along the ray in 0.02-unit steps and returns the distance at the first wall,
     * stopping near 16 units. The result is accurate only to about one step.
     */
    private double castRay(double rayAngle) {
        double dx = Math.cos(rayAngle), dy = Math.sin(rayAngle), dist = 0;
        while (dist < 16 && !wall(x + dx * dist, y + dy * dist)) dist += 0.02;
        return dist;
    }

    @Override
    public void m_86600_() {
        if (!hasStarted || gameOver) return;
        if (flash > 0) flash--;
        if (keys[1]) angle -= 0.08;
        if (keys[3]) angle += 0.08;
        double step = keys[0] ? 0.08 : keys[2] ? -0.08 : 0;
        // The x and y moves are tried separately, so pushing diagonally into a wall still slides
        // along it instead of stopping.
        if (!wall(x + Math.cos(angle) * step, y)) x += Math.cos(angle) * step;
        if (!wall(x, y + Math.sin(angle) * step)) y += Math.sin(angle) * step;
        for (double[] enemy : enemies) {
            double dist = Math.hypot(x - enemy[0], y - enemy[1]);
            // A creeper within 0.6 units stays put and drains 2 health per update. A single
            // touching creeper empties 100 health in 50 updates.
            if (dist < 0.6) { health -= 2; continue; }
            double nx = enemy[0] + (x - enemy[0]) / dist * 0.025, ny = enemy[1] + (y - enemy[1]) / dist * 0.025;
            if (!wall(nx, enemy[1])) enemy[0] = nx;
            if (!wall(enemy[0], ny)) enemy[1] = ny;
        }
        if (health <= 0) { health = 0; gameOver = true; saveHighScore(); }
    }

    private void shoot() {
        flash = 3;
        double[] hit = null;
        // The crosshair's wall distance is the starting best, so a creeper behind that wall can
        // never be hit.
        double best = castRay(angle);
        for (double[] enemy : enemies) {
            double dist = Math.hypot(enemy[0] - x, enemy[1] - y);
            // The hit cone narrows with distance. At 2 units, atan2(0.35, 2) allows about 0.17
            // radians off-centre, and the nearest creeper inside the cone wins.
            if (dist < best && Math.abs(relativeAngle(enemy)) < Math.atan2(0.35, dist)) { best = dist; hit = enemy; }
        }
        if (hit != null) { enemies.remove(hit); score += 100; spawnEnemy(); }
    }

    /**
     * Wraps the bearing difference into the range minus pi to pi. For example, a raw 6.0 radians
     * comes back as about -0.28.
     */
    private double relativeAngle(double[] enemy) {
        double rel = Math.atan2(enemy[1] - y, enemy[0] - x) - angle;
        return Math.atan2(Math.sin(rel), Math.cos(rel));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }
        if (keyCode == 32) {
            if (gameOver) resetGame();
            else if (!hasStarted) hasStarted = true;
            else shoot();
            return true;
        }
        int index = keyIndex(keyCode);
        if (index >= 0) { keys[index] = true; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        int index = keyIndex(keyCode);
        if (index >= 0) keys[index] = false;
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    /** W, A, S, D map to forward, turn left, back, turn right. */
    private static int keyIndex(int keyCode) {
        return switch (keyCode) { case 87 -> 0; case 65 -> 1; case 83 -> 2; case 68 -> 3; default -> -1; };
    }

    @Override
    protected void renderQuizia(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int px = (this.f_96543_ - 180) / 2, py = (this.f_96544_ - 320) / 2;
        int vx = px + 4, vy = py + 60, colW = VIEW_W / COLUMNS;
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF111111);
        graphics.m_280509_(vx, vy, vx + VIEW_W, vy + VIEW_H / 2, 0xFF3A3A55);
        graphics.m_280509_(vx, vy + VIEW_H / 2, vx + VIEW_W, vy + VIEW_H, 0xFF4A3A2A);
        double[] depth = new double[COLUMNS];
        for (int c = 0; c < COLUMNS; c++) {
            // Column c samples the ray at (c + 0.5) / 43 of the field of view, measured from its
            // left edge. Multiplying by cos(rel) removes the fisheye bulge.
            double rel = (c + 0.5) / COLUMNS * FOV - FOV / 2;
            depth[c] = castRay(angle + rel) * Math.cos(rel);
            // Wall height is inverse to depth, with depth floored at 0.1 and height capped at the
            // view. For example, depth 2 gives 75 pixels and a shade of 200 - 28 = 172.
            int h = (int) Math.min(VIEW_H, VIEW_H / Math.max(0.1, depth[c]));
            int shade = Math.max(40, 200 - (int) (depth[c] * 14));
            graphics.m_280509_(vx + c * colW, vy + (VIEW_H - h) / 2, vx + (c + 1) * colW, vy + (VIEW_H + h) / 2, 0xFF000000 | shade << 16 | shade << 8 | shade);
        }
        for (double[] enemy : enemies) {
            double rel = relativeAngle(enemy), dist = Math.hypot(enemy[0] - x, enemy[1] - y) * Math.cos(rel);
            int c = (int) ((rel + FOV / 2) / FOV * COLUMNS);
            // A creeper is drawn only when its column is in range and it is nearer than that
            // column's wall depth, which hides it behind walls.
            if (c < 0 || c >= COLUMNS || dist <= 0.2 || dist > depth[c]) continue;
            int size = (int) Math.min(VIEW_H, VIEW_H * 0.7 / dist), cx = vx + c * colW;
            graphics.m_280509_(cx - size / 4, vy + VIEW_H / 2 - size / 3, cx + size / 4, vy + VIEW_H / 2 + size / 2, 0xFF2E9E2E);
        }
        graphics.m_280509_(vx + VIEW_W / 2 - 1, vy + VIEW_H / 2 - 4, vx + VIEW_W / 2 + 1, vy + VIEW_H / 2 + 4, flash > 0 ? 0xFFFFFF55 : 0xFFFFFFFF);
        graphics.m_280056_(this.f_96547_, "SCORE: " + score, px + 8, py + 20, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "HP: " + health, px + 8, py + 32, health > 30 ? 0x55FF55 : 0xFF5555, false);
        graphics.m_280056_(this.f_96547_, "HIGH: " + ArcadeData.highScoreDoom, px + 100, py + 20, 0xFFFF55, false);
        if (!hasStarted) graphics.m_280137_(this.f_96547_, "Press SPACE to Start", px + 90, py + 230, 0xFFFFFF);
        if (gameOver) {
            graphics.m_280137_(this.f_96547_, "GAME OVER", px + 90, py + 230, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", px + 90, py + 245, 0xFFFFFF);
        }
        super.renderQuizia(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }

    private void saveHighScore() {
        ArcadeData.lastScoreDoom = score;
        if (score > ArcadeData.highScoreDoom) {
            ArcadeData.highScoreDoom = score;
            ModMessages.sendToServer(new UpdateScorePacket("doom_score", "MineDoom High Score", ArcadeData.highScoreDoom));
        }
    }
}
