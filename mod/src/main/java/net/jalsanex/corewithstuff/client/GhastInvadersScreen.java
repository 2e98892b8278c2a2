/*
 * Runs a single-screen shooter in which the player slides along the bottom and fires upward at
 * rows of enemies that sweep sideways, drop at the edges and fire back. All game state lives in
 * this screen's fields and its bullet, enemy and power-up lists. The tick method moves and
 * collides everything, removes the dead, starts new waves and ends the game. The render method
 * only draws that state, along with start and game-over overlays. Key handling starts, shoots,
 * restarts and exits, and nothing moves until SPACE is first pressed.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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

public class GhastInvadersScreen extends Screen implements PhoneAppScreen {
	/**
	 * Screen reopened when ESC leaves the game.
	 */
	private final Screen parentMenu; 
	private boolean hasStarted; 
	private boolean gameOver; 
	private int score;
	private double playerX;
	/**
	 * Set on key press and cleared on key release, so the player keeps moving every tick while a
	 * key is held.
	 */
	private boolean leftDown, rightDown; 

	/**
	 * shootCooldown drops by one per tick and is reset to maxShootCooldown on each shot, so
	 * maxShootCooldown is the number of ticks between shots.
	 */
	private int shootCooldown, playerLives, weaponLevel, maxShootCooldown;
	private final List<Bullet> bullets = new ArrayList<>(); 
	private final List<Enemy> enemies = new ArrayList<>();
	private final List<PowerUp> powerUps = new ArrayList<>(); 
	private final Random random = new Random(); 
	/**
	 * ticksAlive drives the type-2 sine motion and the star scroll; resetGame does not zero it.
	 */
	private int wave = 1, ticksAlive = 0;
	private final ItemStack playerItem = new ItemStack(Items.f_42717_);
	private final ItemStack arrowItem = new ItemStack(Items.f_42412_); 
	private final ItemStack fireballItem = new ItemStack(Items.f_42613_);
	private final ItemStack lifeItem = new ItemStack(Items.f_42546_); 
	private final ItemStack upgradeWeaponItem = new ItemStack(Items.f_42737_); 
	private final ItemStack upgradeSpeedItem = new ItemStack(Items.f_42451_);
	
	/**
	 * Type 0 has 1 hp, type 1 has 3 + wave hp, and type 2 has 1 hp but is the fastest and follows
	 * a sine path. Speed grows with wave and starts in a random direction; for example at wave 2,
	 * vx is ±1.4 for type 0, ±0.7 for type 1 and ±3.1 for type 2.
	 */
	private static class Enemy {
		double x, y, startY, vx;
		double descendOffset; 
		/**
		 * tickOffset (0 to 99) shifts each type-2 enemy's sine phase so they do not bob in step;
		 * descendOffset stores their edge drops, because their y is recomputed every tick.
		 */
		int hp, maxHp, type; int tickOffset;
		Enemy(double x, double y, int type, int wave) {
			this.x = x; this.y = y; this.startY = y; this.type = type;
			this.tickOffset = new Random().nextInt(100);
			this.descendOffset = 0;
			double speedMult = random().nextBoolean() ? 1.0 : -1.0;
			if (type == 0) { this.hp = 1; this.maxHp = 1; this.vx = (1.0 + wave * 0.2) * speedMult; } 
			else if (type == 1) { this.hp = 3 + wave; this.maxHp = 3 + wave; this.vx = (0.5 + wave * 0.1) * speedMult; }
			else { this.hp = 1; this.maxHp = 1; this.vx = (2.5 + wave * 0.3) * speedMult; }
		}
		private Random random() { return new Random(); }
	}
	
	/**
	 * isPlayer decides which side the bullet can hit and which icon is drawn for it.
	 */
	private static class Bullet {

		double x, y, dx, dy;

		boolean isPlayer; 
		Bullet(double x, double y, double dx, double dy, boolean isPlayer) {
			this.x = x; 
			this.y = y; 
			this.dx = dx; 
			this.dy = dy; 
			this.isPlayer = isPlayer; 

		}

	}
	/**
	 * type 0 grants a life, 1 a weapon level and 2 a faster fire rate, as applied in the tick
	 * method.
	 */
	private static class PowerUp { 
		double x, y; 

		int type; 
		PowerUp(double x, double y, int type) { 
				this.x = x; 
				this.y = y; 
				this.type = type; 
		} 
	} 
	
	public GhastInvadersScreen(Screen parentMenu) {
		super(Component.m_237113_("Ghast Invaders"));
		this.parentMenu = parentMenu; 
	}

	@Override
	protected void m_7856_() { 
		super.m_7856_(); 
		// Resetting here rather than in the constructor lets the player's start position and the
		// wave layout use the screen width.
		resetGame(); 
	}

	/**
	 * Both overloads do nothing when the client or its sound manager is null; the Holder version
	 * unwraps the event first.
	 */
	private void playSound(SoundEvent sound, float pitch) { 
		if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) 
			this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch)); 
	}

	private void playSound(Holder<SoundEvent> sound, float pitch) { 
		if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) 
			this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound.m_203334_(), pitch));
	}

	/**
	 * hasStarted goes back to false, so after a restart the game waits for SPACE again.
	 */
	private void resetGame() { 
		this.hasStarted = false; 
		this.gameOver = false; 
		this.score = 0; 
		this.wave = 1; 
		this.playerLives = 3; 
		this.weaponLevel = 1; 
		this.maxShootCooldown = 20; 
		this.playerX = this.f_96543_ / 2.0; 
		this.leftDown = false; 
		this.rightDown = false; 
		this.bullets.clear(); 
		this.powerUps.clear(); 
		spawnWave(); 
	}

	private void spawnWave() {
		this.enemies.clear(); 
		this.bullets.clear(); 
		this.powerUps.clear(); 
		// The grid grows with the wave: wave 1 gives 8 columns and 3 rows, and wave 6 gives 12
		// columns and 5 rows; columns stop growing at 12.
		int cols = 7 + Math.min(this.wave, 5); 
		int rows = 3 + this.wave / 3; 
		// Centres the grid of 32 px cells; with a width of 400 and 8 columns, (400 - 256) / 2 =
		// 72.
		int startX = (this.f_96543_ - (cols * 32)) / 2; 
		int startY = 40; 
		for (int r = 0; r < rows; r++ ) { 
			for (int c = 0; c < cols; c++ ) { 
				int type = 0; 
				// From wave 3 the top row is type 1; from wave 4 the even columns of the bottom
				// row become type 2, overriding the type-1 rule on a single-row grid.
				if (this.wave > 2 && r == 0) 
					type = 1; 
				if (this.wave > 3 && r == rows - 1 && c % 2 == 0) 
					type = 2; 
				this.enemies.add(new Enemy(startX + c * 32, startY + r * 32, type, this.wave)); 
			} 
		} 
	}

	/**
	 * Each call advances one step, in this order: player movement, cooldown, power-ups, bullets
	 * and hits, removal of dead enemies, the wave check, then enemy movement and firing.
	 */
	public void m_86600_() {
		if (!this.hasStarted || this.gameOver)
			return;
		this.ticksAlive++;
		if (this.leftDown)
			this.playerX -= 5.0;
		if (this.rightDown)
			this.playerX += 5.0;
		// Keeps the player's centre at least 20 px from each side edge.
		if (this.playerX < 20.0)
			this.playerX = 20.0;
		if (this.playerX > (this.f_96543_ - 20))
			this.playerX = (this.f_96543_ - 20);
		if (this.shootCooldown > 0)
			this.shootCooldown--;
		Iterator<PowerUp> pIter = this.powerUps.iterator();
		while (pIter.hasNext()) {
			PowerUp p = pIter.next();
			p.y += 2.0;
			if (p.y > this.f_96544_) {
				pIter.remove();
				continue;
			}
			// A power-up is caught within 16 px of the player's centre and between 40 and 16 px
			// above the bottom edge.
			if (p.x > this.playerX - 16.0 && p.x < this.playerX + 16.0 && p.y > this.f_96544_ - 40 && p.y < this.f_96544_ - 16) {
				if (p.type == 0) {
					// Lives are capped at 5 and weapon level at 3.
					this.playerLives = Math.min(this.playerLives + 1, 5);
					playSound(SoundEvents.f_12275_, 1.0F);
				} else if (p.type == 1) {
					this.weaponLevel = Math.min(this.weaponLevel + 1, 3);
					playSound(SoundEvents.f_11671_, 2.0F);
				} else if (p.type == 2) {
					// Each speed pickup cuts 4 ticks, so maxShootCooldown goes 20, 16, 12, 8, then
					// stays at 6.
					this.maxShootCooldown = Math.max(this.maxShootCooldown - 4, 6);
					playSound(SoundEvents.f_11871_, 1.5F);
				} 
				// Every pickup adds 25 points, whatever its type.
				this.score += 25; pIter.remove(); 
			} 
		} 
		Iterator<Bullet> bIter = this.bullets.iterator(); 
		while (bIter.hasNext()) {
			Bullet b = bIter.next();
			b.x += b.dx;
			b.y += b.dy;
			// Off-screen bullets are dropped before any collision check.
			if (b.y < 0.0 || b.y > this.f_96544_ || b.x < 0.0 || b.x > this.f_96543_) {
				bIter.remove();
				continue;
			}
			// A player bullet damages only the first enemy it overlaps and is removed only on a
			// hit. Enemies at 0 hp stay in the list until the removeIf below, but are skipped
			// here so a second bullet in the same tick passes through them.
			if (b.isPlayer) {
				boolean hit = false;
				for (Enemy e : this.enemies) {
					// The hit area reaches 4 px past each side of the 16 px enemy square.
					if (e.hp > 0 && b.x > e.x - 4.0 && b.x < e.x + 20.0 && b.y > e.y - 4.0 && b.y < e.y + 20.0) {
						e.hp--;
						hit = true;
						if (e.hp <= 0) {
							// A kill scores 10 for type 0, 20 for type 1 and 30 for type 2.
							this.score += (e.type + 1) * 10;
							playSound(SoundEvents.f_11921_, 1.0F);
							// Each kill has a 15% chance to drop a power-up, with all three types
							// equally likely.
							if (this.random.nextInt(100) < 15) {
								int pType = this.random.nextInt(3);
								this.powerUps.add(new PowerUp(e.x, e.y, pType));
							} 
						} else {
							playSound(SoundEvents.f_11924_, 2.0F);
						} 
						break;
					} 
				} if (hit) bIter.remove();
				// Player bullets never reach the player-hit check below.
				continue;
			} 
			// An enemy bullet hits within 10 px of the player's centre and between 35 and 15 px
			// above the bottom edge.
			if (b.x > this.playerX - 10.0 && b.x < this.playerX + 10.0 && b.y > this.f_96544_ - 35 && b.y < this.f_96544_ - 15) {
				this.playerLives--;
				playSound(SoundEvents.f_12323_, 1.0F);
				bIter.remove();
				if (this.playerLives <= 0) triggerGameOver();
			} 
		} 
		// Dead enemies are removed only after the bullet loop, so the enemy list is never changed
		// while it is being iterated.
		this.enemies.removeIf(e -> (e.hp <= 0));
		if (this.enemies.isEmpty()) {
			this.wave++;
			playSound(SoundEvents.f_12496_, 1.0F);
			// Returning skips enemy movement, so the new wave first moves on the next tick.
			spawnWave();
			return;
		} 
		for (Enemy e : this.enemies) {
			if (e.type == 2) {
				e.x += e.vx;
				// y is rebuilt from startY each tick, with a 40 px sine swing and a period of
				// about 63 ticks (2π / 0.1), plus the accumulated edge drops.
				e.y = e.startY + Math.sin((this.ticksAlive + e.tickOffset) * 0.1) * 40.0 + e.descendOffset;
			} else {
				e.x += e.vx;
			} 
			// Each enemy bounces on its own rather than as a formation. Clamping to 11 through
			// width - 31 moves it inside the edge band, so the next tick does not flip it back.
			if (e.x <= 10.0 || e.x >= (this.f_96543_ - 30)) {
				e.vx *= -1.0;
				e.x = Math.max(11.0, Math.min(e.x, (this.f_96543_ - 31)));
				if (e.type == 2) {
					e.descendOffset += 20.0;
				} else {
					e.y += 20.0;
				} 
			} 
			// Because && binds tighter than ||, this reads as (type not 2 and y past height - 60)
			// or (type 2 and y past height - 40).
			if (e.type != 2 && e.y > this.f_96544_ - 60 || (e.type == 2 && e.y > this.f_96544_ - 40)) triggerGameOver(); 
			int shootChance = (e.type == 1) ? 40 : 120;
			// The chance per tick is 1 in max(10, base - 2 × wave), with base 40 for type 1 and
			// 120 otherwise; at wave 5 that is 1 in 30 and 1 in 110. Enemy bullets fall at 4 + 0.5
			// × wave px per tick.
			if (this.random.nextInt(Math.max(10, shootChance - this.wave * 2)) == 0) {
				this.bullets.add(new Bullet(e.x + 8.0, e.y + 16.0, 0.0, 4.0 + this.wave * 0.5, false));
				playSound(SoundEvents.f_11923_, 0.5F);
			} 
		} 
	}

	private void triggerGameOver() {
		this.gameOver = true;
		ArcadeData.lastScoreGhast = this.score;
		playSound(SoundEvents.f_11920_, 1.0F);
		saveHighScore();
	}

	/**
	 * Draw order is background, stars, power-ups, enemies, bullets, player, HUD, then overlays, so
	 * the translucent overlays dim everything beneath them.
	 */
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -15921894);
		for (int i = 0; i < 50; i++) {
			// Each star's x is fixed by its index. Its y scrolls with ticksAlive at 0.5, 1.0 or
			// 1.5 px per tick and wraps at the screen height.
			int sx = (int)((Math.sin(i * 123.45) * 0.5 + 0.5) * this.f_96543_);
			int sy = (int)((this.ticksAlive * (0.5 + (i % 3) * 0.5) + i * 98.76) % this.f_96544_);
			graphics.m_280509_(sx, sy, sx + 1, sy + 1, -11184726);
		} 
		for (PowerUp p : this.powerUps) {
			ItemStack icon = (p.type == 0) ? this.lifeItem : ((p.type == 1) ? this.upgradeWeaponItem : this.upgradeSpeedItem);
			graphics.m_280480_(icon, (int)p.x, (int)p.y);
		} 
		for (Enemy e : this.enemies) {
			int bodyColor = (e.type == 1) ? -5592406 : ((e.type == 2) ? -8739 : -1); 
			graphics.m_280509_((int)e.x, (int)e.y, (int)e.x + 16, (int)e.y + 16, bodyColor);
			graphics.m_280509_((int)e.x + 3, (int)e.y + 4, (int)e.x + 6, (int)e.y + 7, -65536);
			graphics.m_280509_((int)e.x + 10, (int)e.y + 4, (int)e.x + 13, (int)e.y + 7, -65536);
			graphics.m_280509_((int)e.x + 6, (int)e.y + 10, (int)e.x + 10, (int)e.y + 12, -16777216);
			if (e.maxHp > 1) {
				// Only enemies with more than 1 max hp get a bar; with 2 of 6 hp left, the bar is
				// (int)(16 × 2 / 6) = 5 px wide.
				int hpWidth = (int)(16.0 * ((double) e.hp / e.maxHp));
				graphics.m_280509_((int)e.x, (int)e.y - 4, (int)e.x + 16, (int)e.y - 2, -65536);
				graphics.m_280509_((int)e.x, (int)e.y - 4, (int)e.x + hpWidth, (int)e.y - 2, -16711936);
			} 
		} 
		for (Bullet b : this.bullets) {
			if (b.isPlayer) {
				graphics.m_280480_(this.arrowItem, (int)b.x - 8, (int)b.y - 8);
			} else {
				graphics.m_280480_(this.fireballItem, (int)b.x - 8, (int)b.y - 8);
			} 
		} 
		// The ship icon disappears once lives reach 0.
		if (this.playerLives > 0)
			graphics.m_280480_(this.playerItem, (int)this.playerX - 8, this.f_96544_ - 35); 
		graphics.m_280056_(this.f_96547_, "SCORE: " + this.score, 10, 10, 5635925, false);
		graphics.m_280056_(this.f_96547_, "WAVE: " + this.wave, 10, 25, 5636095, false);
		graphics.m_280056_(this.f_96547_, "HIGH SCORE: " + ArcadeData.highScoreGhast, this.f_96543_ - 120, 10, 16777045, false);
		for (int i = 0; i < this.playerLives; i++)
			graphics.m_280480_(this.lifeItem, 10 + i * 12, this.f_96544_ - 20);
		// This overlay shows only before the first start, while the game-over overlay replaces it
		// after a loss.
		if (!this.hasStarted && !this.gameOver) {
			graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -1442840576);
			graphics.m_280137_(this.f_96547_, "Press SPACE to Start & Shoot", this.f_96543_ / 2, this.f_96544_ / 2, 16777215);
			graphics.m_280137_(this.f_96547_, "A/D or Arrows to Move", this.f_96543_ / 2, this.f_96544_ / 2 + 15, 11184810);
			graphics.m_280137_(this.f_96547_, "Collect drops to upgrade!", this.f_96543_ / 2, this.f_96544_ / 2 + 35, 5635925);
		} 
		if (this.gameOver) {
			graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -1442840576);
			graphics.m_280137_(this.f_96547_, "GAME OVER", this.f_96543_ / 2, this.f_96544_ / 2 - 10, 16711680);
			graphics.m_280137_(this.f_96547_, "Press SPACE to Restart", this.f_96543_ / 2, this.f_96544_ / 2 + 10, 16777215);
			graphics.m_280137_(this.f_96547_, "Press ESC to Exit", this.f_96543_ / 2, this.f_96544_ / 2 + 30, 11184810);
		} 
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * ESC saves the high score and returns to the parent screen. SPACE restarts after a game over,
	 * or otherwise starts the game and fires when the cooldown allows.
	 */
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			saveHighScore();
			this.f_96541_.m_91152_(this.parentMenu);
			return true;
		} 
		if (keyCode == 32) {
			if (this.gameOver) {
				resetGame();
			} else {
				this.hasStarted = true;
				// Level 1 fires one arrow, level 2 fires two at ±6 px, and level 3 fires three,
				// with the outer two drifting 2 px sideways per tick. All of them rise 8 px per
				// tick.
				if (this.shootCooldown <= 0) {
					if (this.weaponLevel == 1) {
						this.bullets.add(new Bullet(this.playerX, this.f_96544_ - 35, 0.0, -8.0, true));
					} else if (this.weaponLevel == 2) {
						this.bullets.add(new Bullet(this.playerX - 6.0, this.f_96544_ - 35, 0.0, -8.0, true));
						this.bullets.add(new Bullet(this.playerX + 6.0, this.f_96544_ - 35, 0.0, -8.0, true));
					} else {
						this.bullets.add(new Bullet(this.playerX, this.f_96544_ - 35, 0.0, -8.0, true));
						this.bullets.add(new Bullet(this.playerX - 6.0, this.f_96544_ - 35, -2.0, -8.0, true));
						this.bullets.add(new Bullet(this.playerX + 6.0, this.f_96544_ - 35, 2.0, -8.0, true));
					}
					this.shootCooldown = this.maxShootCooldown;
					// The shot's pitch rises with weapon level.
					playSound(SoundEvents.f_11847_, 1.0F + this.weaponLevel * 0.2F);
				} 
			} 
			return true;
		} 
		// A or the left arrow and D or the right arrow only set flags, and the key still passes to
		// the parent handler.
		if (keyCode == 65 || keyCode == 263) this.leftDown = true; 
		if (keyCode == 68 || keyCode == 262) this.rightDown = true; 
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 65 || keyCode == 263) this.leftDown = false; 
		if (keyCode == 68 || keyCode == 262) this.rightDown = false; 
		return super.m_7920_(keyCode, scanCode, modifiers);
	}

	public boolean m_7043_() {
		return false;
	}

	/**
	 * Runs on game over and on ESC, and sends the score to the server only when it beats the
	 * stored high score.
	 */
	private void saveHighScore() { 
		if (this.score > ArcadeData.highScoreGhast) { 
			ArcadeData.highScoreGhast = this.score; 
			ModMessages.sendToServer(new UpdateScorePacket("ghast_score", "Ghast Invaders High Score", ArcadeData.highScoreGhast));
		} 
	}
}
