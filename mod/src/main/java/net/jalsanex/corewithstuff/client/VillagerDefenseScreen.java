/*
 * Runs a tower-defense minigame on a 15x10 grid of 16-pixel cells. Enemies walk a fixed waypoint
 * path, player-built towers fire homing projectiles at the nearest enemy in range, and each kill
 * pays emeralds and score. m_86600_ advances the game one step in a fixed order: spawn, move
 * enemies, fire towers, move projectiles, then purge dead entries. The map, the three lists and
 * the emerald, life, wave and score counters are shared by that step, by the click handler that
 * builds and upgrades towers, and by m_88315_, which draws them. Scores are stored in ArcadeData,
 * and only a new best is sent to the server.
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.UpdateScorePacket;

public class VillagerDefenseScreen extends Screen implements PhoneAppScreen {
    private final Screen parentMenu;

    private static final int CELL_SIZE = 16;
    private static final int COLS = 15;
    private static final int ROWS = 10;

    /**
     * Cell codes, indexed [row][col]: 0 is buildable grass, 1 is path, 2 is a tower; clicks and
     * hover only act on 0 and 2.
     */
    private int[][] map = new int[ROWS][COLS];
    /**
     * Each waypoint is {column, row}, matching Enemy.x and Enemy.y; the path cells painted in
     * m_7856_ follow the same segments. The last point, column 16, lies past the last column (14),
     * so an enemy walks off the board before it counts as leaked.
     */
    private final int[][] waypoints = { {0, 2}, {4, 2}, {4, 7}, {10, 7}, {10, 3}, {16, 3} };

    /**
     * 60 starting emeralds buys three Skeleton towers (20 each) or one Snow Golem (50), but not a
     * Witch (150).
     */
    private int emeralds = 60;
    private int lives = 20;
    private int score = 0;

    private int wave = 1;
    private int enemiesLeftToSpawn = 10;
    /**
     * The first spawn of a wave waits 100 steps; later spawns use the shorter per-wave interval.
     */
    private int spawnTimer = 100;
    private int tickCounter = 0;
    private boolean gameOver = false;

    /**
     * Always 1, 2 or 3, set only by the key handler; it picks both the build cost and the hover
     * range preview.
     */
    private int selectedTower = 1;

    private final List<Enemy> enemies = new ArrayList<>();
    private final List<Tower> towers = new ArrayList<>();
    private final List<Projectile> projectiles = new ArrayList<>();
    private final Random rand = new Random();

    /**
     * These entities are used only as models for drawing and stay null when m_7856_ finds no
     * client level, in which case the renderer skips those sprites while the game logic still
     * runs.
     */
    private Zombie zombieEntity, babyZombieEntity;
    private Husk huskEntity;
    private Skeleton skeletonEntity;
    private SnowGolem snowGolemEntity;
    private Witch witchEntity;
    private Villager villagerEntity;

    public VillagerDefenseScreen(Screen parentMenu) {
        super(Component.m_237113_("Villager Defense"));
        this.parentMenu = parentMenu;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Rebuilds the grid from scratch and then re-marks existing towers, so a repeated m_7856_
        // call keeps towers blocking their cells instead of reverting them to grass.
        for (int r = 0; r < ROWS; r++) for (int c = 0; c < COLS; c++) map[r][c] = 0;
        for (int i = 0; i <= 4; i++) map[2][i] = 1;
        for (int i = 2; i <= 7; i++) map[i][4] = 1;
        for (int i = 4; i <= 10; i++) map[7][i] = 1;
        for (int i = 3; i <= 7; i++) map[i][10] = 1;
        for (int i = 10; i < 15; i++) map[3][i] = 1;
        for (Tower t : towers) map[t.r][t.c] = 2;

        // Entities need a level to be constructed, so the models are created only when the client
        // and its level are present.
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            zombieEntity = new Zombie(EntityType.f_20501_, this.f_96541_.f_91073_);
            babyZombieEntity = new Zombie(EntityType.f_20501_, this.f_96541_.f_91073_);
            babyZombieEntity.m_6863_(true);
            huskEntity = new Husk(EntityType.f_20458_, this.f_96541_.f_91073_);
            skeletonEntity = new Skeleton(EntityType.f_20524_, this.f_96541_.f_91073_);
            snowGolemEntity = new SnowGolem(EntityType.f_20528_, this.f_96541_.f_91073_);
            witchEntity = new Witch(EntityType.f_20495_, this.f_96541_.f_91073_);
            villagerEntity = new Villager(EntityType.f_20492_, this.f_96541_.f_91073_);
        }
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

    /**
     * lastScoreVillager is always overwritten, but a packet is sent only when the score strictly
     * beats the stored best, so a repeat call with the same score sends nothing.
     */
    private void saveHighScore() {
        ArcadeData.lastScoreVillager = score;
        if (score > ArcadeData.highScoreVillager) {
            ArcadeData.highScoreVillager = score;
            ModMessages.sendToServer(new UpdateScorePacket("vil_score", "Villager Defense", ArcadeData.highScoreVillager));
        }
    }

    @Override
    public void m_86600_() {
        // A finished game freezes all movement, spawning and firing while the overlay stays drawn.
        if (gameOver) return;
        tickCounter++;

        if (enemiesLeftToSpawn > 0) {
            if (spawnTimer <= 0) {
                int type = 1;
                // The second roll can override the first, so from wave 5 on a spawn is type 3 with
                // 20% chance, otherwise type 2 with 30%, otherwise type 1.
                if (wave > 2 && rand.nextInt(100) < 30) type = 2;
                if (wave > 4 && rand.nextInt(100) < 20) type = 3;
                enemies.add(new Enemy(0, 2, type, wave));
                enemiesLeftToSpawn--;
                // The interval shrinks by 2 steps per wave and bottoms out at 15: wave 1 gives 38,
                // and from wave 13 on the formula gives 14 or less, so it stays at 15.
                spawnTimer = Math.max(15, 40 - (wave * 2));
            } else spawnTimer--;
        } else if (enemies.isEmpty()) {
            wave++;
            enemiesLeftToSpawn = 10 + (wave * 2);
            spawnTimer = 100;
            emeralds += 20 + (wave * 5);
            playSound(SoundEvents.f_12275_, 1.0F);
        }

        for (Enemy e : enemies) {
            if (!e.alive) continue;
            // pathIndex is the waypoint currently being walked toward. A new enemy sits on
            // waypoints[0], so its first step just snaps there and advances to index 1.
            int[] target = waypoints[e.pathIndex];
            double dx = target[0] - e.x;
            double dy = target[1] - e.y;
            double dist = Math.sqrt(dx * dx + dy * dy);

            // Snapping when the remaining distance is under one step prevents overshooting a
            // corner. Passing the final waypoint marks the enemy dead and costs a life, and
            // reaching zero lives ends the game and saves the score.
            if (dist < e.speed) {
                e.x = target[0]; e.y = target[1]; e.pathIndex++;
                if (e.pathIndex >= waypoints.length) {
                    e.alive = false; lives--;
                    playSound(SoundEvents.f_12601_, 1.0F);
                    if (lives <= 0) { gameOver = true; saveHighScore(); }
                }
            } else { e.x += (dx / dist) * e.speed; e.y += (dy / dist) * e.speed; }
        }

        for (Tower t : towers) {
            // A cooling tower neither searches nor fires this step, and it keeps counting down
            // even when no enemy is near.
            if (t.cooldown > 0) { t.cooldown--; continue; }
            // minDist starts at the range, so only enemies strictly inside it qualify, and the
            // closest one wins; ties keep the earlier enemy in the list. Distances are measured in
            // cells between cell centers.
            Enemy target = null; double minDist = t.getRange();
            for (Enemy e : enemies) {
                if (!e.alive) continue;
                double dist = Math.sqrt(Math.pow((t.c + 0.5) - (e.x + 0.5), 2) + Math.pow((t.r + 0.5) - (e.y + 0.5), 2));
                if (dist < minDist) { minDist = dist; target = e; }
            }
            if (target != null) {
                projectiles.add(new Projectile(t.c + 0.5, t.r + 0.5, target, t.getDamage(), t.getProjSpeed(), t.type));
                // The cooldown resets only after an actual shot, so an idle tower stays ready to
                // fire at once.
                t.cooldown = t.getMaxCooldown();
                if (t.type == 1) playSound(SoundEvents.f_12382_, 1.0F);
                if (t.type == 2) playSound(SoundEvents.f_12479_, 1.0F);
                if (t.type == 3) playSound(SoundEvents.f_12553_, 1.0F);
            }
        }

        for (Projectile p : projectiles) {
            if (!p.active) continue;
            // A projectile whose target died, from another hit or by leaking, is dropped rather
            // than redirected.
            if (!p.target.alive) { p.active = false; continue; }
            double dx = (p.target.x + 0.5) - p.x;
            double dy = (p.target.y + 0.5) - p.y;
            double dist = Math.sqrt(dx * dx + dy * dy);
            // Projectiles home on the target's current center each step and count a hit once
            // within one step of it, like the enemy waypoint snap.
            if (dist < p.speed) {
                p.target.hp -= p.damage; p.active = false;
                // The alive check grants the reward once, even when a second projectile lands on
                // an already-killed target in the same step.
                if (p.target.hp <= 0 && p.target.alive) {
                    p.target.alive = false;
                    // Reward and score by enemy type: type 1 gives 5 emeralds and 10 score, type 2
                    // gives 8 and 16, type 3 gives 10 and 20.
                    int reward = (p.target.type == 3) ? 10 : (p.target.type == 2) ? 8 : 5;
                    emeralds += reward; score += reward * 2;
                    playSound(SoundEvents.f_12603_, 0.5F);
                }
            } else { p.x += (dx / dist) * p.speed; p.y += (dy / dist) * p.speed; }
        }

        // Removal happens after all loops so that no list is modified while it is being iterated.
        enemies.removeIf(e -> !e.alive);
        projectiles.removeIf(p -> !p.active);
    }

    private int getCost(int type) { return (type == 1) ? 20 : (type == 2) ? 50 : (type == 3) ? 150 : 0; }
    /**
     * Upgrading costs the base price times the current level: a Skeleton costs 20 to reach level 2
     * and 40 to reach level 3, a Witch costs 150 and then 300.
     */
    private int getUpgradeCost(int type, int level) { return getCost(type) * level; }
    private Tower getTowerAt(int c, int r) { for (Tower t : towers) if (t.c == c && t.r == r) return t; return null; }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (gameOver) return super.m_6375_(mouseX, mouseY, button);
        int boardWidth = CELL_SIZE * COLS; int boardHeight = CELL_SIZE * ROWS;
        int offsetX = (this.f_96543_ - boardWidth) / 2; int offsetY = (this.f_96544_ - boardHeight) / 2;
        // The board is centered in the screen, so the click is converted to a cell relative to
        // that offset; clicks outside it and clicks on path cells change nothing.
        if (mouseX >= offsetX && mouseX < offsetX + boardWidth && mouseY >= offsetY && mouseY < offsetY + boardHeight) {
            int c = (int)((mouseX - offsetX) / CELL_SIZE); int r = (int)((mouseY - offsetY) / CELL_SIZE);
            if (map[r][c] == 0) {
                int cost = getCost(selectedTower);
                if (emeralds >= cost) { emeralds -= cost; map[r][c] = 2; towers.add(new Tower(c, r, selectedTower)); playSound(SoundEvents.f_12635_, 1.0F); }
                else playSound(SoundEvents.f_12507_, 1.0F);
            } else if (map[r][c] == 2) {
                Tower t = getTowerAt(c, r);
                // Levels are capped at 3; clicking a maxed tower does nothing and plays no sound.
                if (t != null && t.level < 3) {
                    int upCost = getUpgradeCost(t.type, t.level);
                    if (emeralds >= upCost) { emeralds -= upCost; t.level++; playSound(SoundEvents.f_11871_, 1.0F); }
                    else playSound(SoundEvents.f_12507_, 1.0F);
                }
            }
        }
        // The click always falls through to the Screen handler, whether or not it built or
        // upgraded a tower.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Midpoint circle outline: each iteration plots the eight symmetric points of one octant step
     * as 1x1 fills, and err tracks when x must step inward.
     */
    private void drawCircle(GuiGraphics graphics, int cx, int cy, int r, int color) {
        int x = r; int y = 0; int err = 0;
        while (x >= y) {
            graphics.m_280509_(cx + x, cy + y, cx + x + 1, cy + y + 1, color); graphics.m_280509_(cx + y, cy + x, cx + y + 1, cy + x + 1, color);
            graphics.m_280509_(cx - y, cy + x, cx - y + 1, cy + x + 1, color); graphics.m_280509_(cx - x, cy + y, cx - x + 1, cy + y + 1, color);
            graphics.m_280509_(cx - x, cy - y, cx - x + 1, cy - y + 1, color); graphics.m_280509_(cx - y, cy - x, cx - y + 1, cy - x + 1, color);
            graphics.m_280509_(cx + y, cy - x, cx + y + 1, cy - x + 1, color); graphics.m_280509_(cx + x, cy - y, cx + x + 1, cy - y + 1, color);
            y++; err += 1 + 2 * y; if (2 * (err - x) + 1 > 0) { x--; err += 1 - 2 * x; }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF0A0A0A);
        // Same centering math as the click handler; the two must stay in sync or clicks will land
        // on the wrong cells.
        int boardWidth = CELL_SIZE * COLS; int boardHeight = CELL_SIZE * ROWS;
        int offsetX = (this.f_96543_ - boardWidth) / 2; int offsetY = (this.f_96544_ - boardHeight) / 2;

        graphics.m_280056_(this.f_96547_, "HOW TO PLAY", 5, 5, 0xFFFF55, false);
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(5, 20, 0); graphics.m_280168_().m_85841_(0.8f, 0.8f, 1);
        graphics.m_280056_(this.f_96547_, "1-2-3: Select Tower", 0, 0, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "Click Grass: Build", 0, 15, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "Click Tower: Upgrade", 0, 30, 0xAAAAAA, false);
        graphics.m_280168_().m_85849_();

        graphics.m_280056_(this.f_96547_, "WAVE: " + wave, 5, offsetY + boardHeight - 45, 0x55FFFF, false);
        graphics.m_280056_(this.f_96547_, "LIVES: " + lives, 5, offsetY + boardHeight - 30, 0xFF5555, false);
        graphics.m_280056_(this.f_96547_, "EMERALDS: " + emeralds, 5, offsetY + boardHeight - 15, 0x55FF55, false);
        graphics.m_280056_(this.f_96547_, "SCORE: " + score, 5, offsetY + boardHeight, 0xFFFFFF, false);

        int rightX = offsetX + boardWidth + 10;
        graphics.m_280056_(this.f_96547_, "TOWERS", rightX, 5, 0xFFFF55, false);
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(rightX, 20, 0); graphics.m_280168_().m_85841_(0.8f, 0.8f, 1);
        graphics.m_280056_(this.f_96547_, "[1] Skeleton (20E)", 0, 0, selectedTower == 1 ? 0x55FF55 : 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "  Fast, Low Dmg", 0, 12, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "[2] Snow Golem (50E)", 0, 30, selectedTower == 2 ? 0x55FF55 : 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "  Med, Med Dmg", 0, 42, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "[3] Witch (150E)", 0, 60, selectedTower == 3 ? 0x55FF55 : 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, "  Slow, High Dmg", 0, 72, 0xAAAAAA, false);
        graphics.m_280168_().m_85849_();

        // Path cells are brown, and grass alternates two greens in a checkerboard by (column +
        // row) parity.
        for (int r = 0; r < ROWS; r++) for (int c = 0; c < COLS; c++) {
            int px = offsetX + c * CELL_SIZE; int py = offsetY + r * CELL_SIZE;
            if (map[r][c] == 1) graphics.m_280509_(px, py, px + CELL_SIZE, py + CELL_SIZE, 0xFF8B4513);
            else graphics.m_280509_(px, py, px + CELL_SIZE, py + CELL_SIZE, (c + r) % 2 == 0 ? 0xFF228B22 : 0xFF1E7A1E);
        }

        // Villager stands near the path exit on the right side of the board
        if (villagerEntity != null) { InventoryScreen.m_274545_(graphics, offsetX + 14 * CELL_SIZE + CELL_SIZE / 2, offsetY + 4 * CELL_SIZE + CELL_SIZE / 4, 12, 0, 0, villagerEntity); }

        for (Tower t : towers) {
            // Sprites are anchored at the horizontal cell center and 2 pixels above the cell
            // bottom, so models appear to stand in their cell.
            int px = offsetX + t.c * CELL_SIZE + CELL_SIZE / 2; int py = offsetY + t.r * CELL_SIZE + CELL_SIZE - 2;
            if (t.type == 1 && skeletonEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, skeletonEntity);
            else if (t.type == 2 && snowGolemEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, snowGolemEntity);
            else if (t.type == 3 && witchEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, witchEntity);
        }

        // Hover uses the same cell mapping as clicks, so the preview matches what a click would
        // do.
        int hoverC = (mouseX - offsetX) / CELL_SIZE; int hoverR = (mouseY - offsetY) / CELL_SIZE;
        if (hoverC >= 0 && hoverC < COLS && hoverR >= 0 && hoverR < ROWS) {
            int centerPx = offsetX + hoverC * CELL_SIZE + CELL_SIZE/2; int centerPy = offsetY + hoverR * CELL_SIZE + CELL_SIZE/2;
            if (map[hoverR][hoverC] == 0) {
                // These preview radii equal Tower.getRange at level 1; a 3.5-cell range draws a
                // 56-pixel circle.
                double range = (selectedTower == 1) ? 3.5 : (selectedTower == 2) ? 2.5 : 4.5;
                drawCircle(graphics, centerPx, centerPy, (int)(range * CELL_SIZE), 0xFF00FF00);
                graphics.m_280509_(offsetX + hoverC * CELL_SIZE, offsetY + hoverR * CELL_SIZE, offsetX + hoverC * CELL_SIZE + CELL_SIZE, offsetY + hoverR * CELL_SIZE + CELL_SIZE, 0x4400FF00);
            } else if (map[hoverR][hoverC] == 2) {
                Tower t = getTowerAt(hoverC, hoverR);
                if (t != null) {
                    drawCircle(graphics, centerPx, centerPy, (int)(t.getRange() * CELL_SIZE), 0xFF00FFFF);
                    // The tooltip shows the next upgrade price in green when affordable and red
                    // otherwise, or MAX LVL at level 3.
                    int upCost = getUpgradeCost(t.type, t.level);
                    graphics.m_280509_(mouseX + 5, mouseY - 25, mouseX + 80, mouseY, 0xCC000000);
                    graphics.m_280056_(this.f_96547_, "Lvl: " + t.level, mouseX + 10, mouseY - 20, 0xFFFFFF, false);
                    if (t.level < 3) graphics.m_280056_(this.f_96547_, "UpG: " + upCost + "E", mouseX + 10, mouseY - 10, (emeralds >= upCost) ? 0x55FF55 : 0xFF5555, false);
                    else graphics.m_280056_(this.f_96547_, "MAX LVL", mouseX + 10, mouseY - 10, 0xFFFF55, false);
                }
            }
        }

        for (Enemy e : enemies) {
            if (!e.alive) continue;
            // Enemy coordinates are fractional cells scaled to pixels, so movement between cells
            // is drawn smoothly.
            int px = offsetX + (int)(e.x * CELL_SIZE) + CELL_SIZE / 2; int py = offsetY + (int)(e.y * CELL_SIZE) + CELL_SIZE - 2;
            if (e.type == 1 && zombieEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, zombieEntity);
            else if (e.type == 2 && babyZombieEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, babyZombieEntity);
            else if (e.type == 3 && huskEntity != null) InventoryScreen.m_274545_(graphics, px, py, 8, 0, 0, huskEntity);
            // The bar is 16 pixels wide like a cell: red underneath, with green covering the hp
            // fraction, so 15 of 30 hp shows 8 green pixels.
            int hpWidth = (int)(((double)e.hp / e.maxHp) * CELL_SIZE);
            graphics.m_280509_(px - 8, py - 18, px + 8, py - 16, 0xFFFF0000);
            graphics.m_280509_(px - 8, py - 18, (px - 8) + hpWidth, py - 16, 0xFF00FF00);
        }

        for (Projectile p : projectiles) {
            if (!p.active) continue;
            // Projectile coordinates already include the +0.5 cell-center offset from firing, so
            // no half-cell is added here.
            int px = offsetX + (int)(p.x * CELL_SIZE); int py = offsetY + (int)(p.y * CELL_SIZE);
            // Scaling the 16-pixel item icon to half size and drawing it at -8,-8 centers an
            // 8-pixel icon on the projectile point; the pose pop restores the transform for the
            // next projectile.
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(px, py, 0); graphics.m_280168_().m_85841_(0.5f, 0.5f, 1);
            if (p.type == 1) graphics.m_280480_(new ItemStack(Items.f_42412_), -8, -8);
            else if (p.type == 2) graphics.m_280480_(new ItemStack(Items.f_42452_), -8, -8);
            else if (p.type == 3) graphics.m_280480_(new ItemStack(Items.f_42736_), -8, -8);
            graphics.m_280168_().m_85849_();
        }

        // The overlay is drawn last among the game layers so it dims everything beneath it.
        if (gameOver) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);
            graphics.m_280137_(this.f_96547_, "VILLAGE DESTROYED", this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFF0000);
            graphics.m_280137_(this.f_96547_, "FINAL SCORE: " + score, this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFF00);
            graphics.m_280137_(this.f_96547_, "Press ESC to return", this.f_96543_ / 2, this.f_96544_ / 2 + 20, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 saves the score before returning to parentMenu, so leaving mid-game still
        // records it; keys 49 to 51 set selectedTower to 1 to 3.
        if (keyCode == 256) { saveHighScore(); this.f_96541_.m_91152_(parentMenu); return true; }
        if (keyCode == 49) { selectedTower = 1; return true; }
        if (keyCode == 50) { selectedTower = 2; return true; }
        if (keyCode == 51) { selectedTower = 3; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Enemy positions are in cell units. hp starts at maxHp and scales with the spawn wave. Wave 1
     * values: type 1 has 25 hp at speed 0.05, type 2 has 12 hp at 0.08, and type 3 has 60 hp at
     * 0.03.
     */
    private static class Enemy { double x, y, speed; int hp, maxHp; int pathIndex; boolean alive = true; int type; Enemy(double x, double y, int type, int wave) { this.x = x; this.y = y; this.type = type; if (type == 1) { maxHp = 20 + (wave * 5); speed = 0.05; } else if (type == 2) { maxHp = 10 + (wave * 2); speed = 0.08; } else { maxHp = 50 + (wave * 10); speed = 0.03; } this.hp = maxHp; } }
    /**
     * Tower stats grow with level. A Skeleton at level 3 has range 4.5, damage 39 and cooldown 20.
     * A Witch at level 3 has range 6.5, damage 250 and cooldown 40. cooldown starts at 0, so a new
     * tower can fire on its first step.
     */
    private static class Tower { int c, r, cooldown, type; int level = 1; Tower(int c, int r, int type) { this.c = c; this.r = r; this.type = type; this.cooldown = 0; } double getRange() { if (type == 1) return 3.5 + (level-1)*0.5; if (type == 2) return 2.5 + (level-1)*0.5; if (type == 3) return 4.5 + (level-1)*1.0; return 3.0; } int getDamage() { if (type == 1) return 15 + (level-1)*12; if (type == 2) return 30 + (level-1)*25; if (type == 3) return 80 + (level-1)*85; return 10; } int getMaxCooldown() { if (type == 1) return 30 - (level-1)*5; if (type == 2) return 40 - (level-1)*5; if (type == 3) return 60 - (level-1)*10; return 30; } double getProjSpeed() { return (type == 1) ? 0.4 : (type == 2) ? 0.3 : 0.2; } }
    /**
     * Projectiles keep a direct reference to their target, so they follow it until it dies or is
     * hit; type chooses only the item icon drawn for it.
     */
    private static class Projectile { double x, y, speed; int damage, type; Enemy target; boolean active = true; Projectile(double x, double y, Enemy target, int damage, double speed, int type) { this.x = x; this.y = y; this.target = target; this.damage = damage; this.speed = speed; this.type = type; } }
}
