/*
 * Shows a phone arcade menu: a three-column grid of item icons, one per game, a detail panel for
 * the selected game, and a START GAME button that opens that game's screen with this menu as its
 * parent. The index selectedGame ties the parts together. Icon clicks set it and rebuild the
 * buttons, the render pass reads it to highlight an icon and pick the name and stats, and the
 * START handler maps it to a game screen. Scores, model indices and preview entities come from
 * static ArcadeData fields and are read at draw time. Escape returns to the screen passed to the
 * constructor.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ArcadeMenuScreen extends Screen implements PhoneAppScreen {

    private final Screen parentScreen;
    /**
     * Index into gameIcons and gameNames; only the icon click loop changes it, and only to a value
     * below gameIcons.length.
     */
    private int selectedGame = 0;

    /**
     * Grid position i selects game i, and this array's length sets how many icons are drawn and
     * clickable.
     */
    private final ItemStack[] gameIcons = { new ItemStack(Items.f_42403_), new ItemStack(Items.f_42402_), new ItemStack(Items.f_42310_), new ItemStack(Items.f_42717_), new ItemStack(Items.f_42436_), new ItemStack(Items.f_42411_), new ItemStack(Items.f_41996_), new ItemStack(Items.f_42616_), new ItemStack(Items.f_42018_), new ItemStack(Items.f_42586_), new ItemStack(Items.f_42204_) };

    /**
     * Must line up index for index with gameIcons, the START branches and the drawGameStats cases;
     * the render pass indexes it with selectedGame, so it cannot be shorter than gameIcons.
     */
    private final String[] gameNames = { "Creeper Runner", "Flappy Bats", "Craftris", "MineDoom 64", "Pac-Steve", "Villager Def.", "Creeper-Sweep", "Emerald Click", "Silverfish", "Ghast Invaders", "Mine Jumper" };

    public ArcadeMenuScreen(Screen parentScreen) {

        super(Component.m_237113_("Arcade App"));

        // Kept only so Escape can switch back to it.
        this.parentScreen = parentScreen;

    }

    @Override

    protected void m_7856_() {

        super.m_7856_();

        // The buttons depend on selectedGame, so they are built by refreshMenu, which selection
        // changes also call.
        refreshMenu();

    }

    /**
     * Rebuilds every widget from scratch, which drops the old arrow buttons; the arrows exist only
     * while game 0 or 1 is selected.
     */
    private void refreshMenu() {

        this.m_169413_(); // Clear widgets

        // Centers the 180 by 320 phone panel; the render and click methods repeat this formula,
        // and all three must stay identical. Example: width 427 and height 400 give px 123 and py
        // 40.
        int px = (this.f_96543_ - 180) / 2;

        int py = (this.f_96544_ - 320) / 2;

        // PLAY BUTTON

        int btnWidth = 140;

        // Centers the 140-wide button in the 180-wide panel at px + 20; py + 285 puts its 20-pixel
        // height just inside the panel's bottom frame.
        int btnX = px + (180 - btnWidth) / 2;

        int btnY = py + 320 - 35;

        this.m_142416_(Button.m_253074_(Component.m_237113_("START GAME"), button -> {

            // selectedGame is read when the button is pressed, not when it is built; an index with
            // no branch does nothing.
            if (selectedGame == 0) this.f_96541_.m_91152_(new CreeperRunnerScreen(this));

            else if (selectedGame == 1) this.f_96541_.m_91152_(new FlappyBatsScreen(this));

            else if (selectedGame == 2) this.f_96541_.m_91152_(new TetrisScreen(this));

            else if (selectedGame == 3) this.f_96541_.m_91152_(new DoomScreen(this));

            else if (selectedGame == 4) this.f_96541_.m_91152_(new PacSteveScreen(this));

            else if (selectedGame == 5) this.f_96541_.m_91152_(new VillagerDefenseScreen(this));

            else if (selectedGame == 6) this.f_96541_.m_91152_(new CreeperSweeperScreen(this));

            else if (selectedGame == 7) this.f_96541_.m_91152_(new EmeraldClickerScreen(this));

            else if (selectedGame == 8) this.f_96541_.m_91152_(new SilverfishScreen(this));

            else if (selectedGame == 9) this.f_96541_.m_91152_(new GhastInvadersScreen(this));

            else if (selectedGame == 10) this.f_96541_.m_91152_(new MineJumperScreen(this));

        }).m_252987_(btnX, btnY, btnWidth, 20).m_253136_());

        // Arrows for Runner OR Flappy

        if (selectedGame == 0 || selectedGame == 1) {

            // Above the START button
            int arrowY = py + 320 - 90;

            this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {

                if (selectedGame == 0) {

                    // Steps back one model and wraps, so from index 0 it goes to the last entry of
                    // RUNNER_ENTITIES.
                    ArcadeData.runnerModelIndex = (ArcadeData.runnerModelIndex > 0) ? ArcadeData.runnerModelIndex - 1 : ArcadeData.RUNNER_ENTITIES.length - 1;

                } else {

                    ArcadeData.flappyModelIndex = (ArcadeData.flappyModelIndex > 0) ? ArcadeData.flappyModelIndex - 1 : ArcadeData.FLAPPY_ENTITIES.length - 1;

                }

            }).m_252987_(px + 10, arrowY, 20, 20).m_253136_());

            // No rebuild is needed after an arrow press, because drawGameStats asks ArcadeData for
            // the selected entity every frame.
            this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {

                if (selectedGame == 0) {

                    // Steps forward and wraps to 0 after the last entry, so with three entries the
                    // index runs 0, 1, 2, 0.
                    ArcadeData.runnerModelIndex = (ArcadeData.runnerModelIndex < ArcadeData.RUNNER_ENTITIES.length - 1) ? ArcadeData.runnerModelIndex + 1 : 0;

                } else {

                    ArcadeData.flappyModelIndex = (ArcadeData.flappyModelIndex < ArcadeData.FLAPPY_ENTITIES.length - 1) ? ArcadeData.flappyModelIndex + 1 : 0;

                }

            }).m_252987_(px + 180 - 30, arrowY, 20, 20).m_253136_());

        }

    }

    @Override

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        // Background first, then the panel layers, icons and stats, and the widgets last through
        // super, so the buttons sit on top.
        this.m_280273_(graphics);

        int px = (this.f_96543_ - 180) / 2;

        int py = (this.f_96544_ - 320) / 2;

        // The outer fill and an inner fill inset by 4 px leave a 4-pixel dark frame; the strip
        // from py + 4 to py + 20 is the title bar.
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF111111);

        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xFF282A36);

        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 20, 0xFF44475A);

        graphics.m_280137_(this.f_96547_, "ARCADE LIBRARY", px + 90, py + 8, 0x50FA7B);

        // A 37 px margin centers the grid: three columns 45 apart plus a 16-pixel icon span 37 +
        // 90 + 16 = 143, which leaves 37 px on the right.
        int startX = px + 37;

        int startY = py + 30;

        for (int i = 0; i < gameIcons.length; i++) {

            // Row-major, three per row. For i = 4, col 1 and row 1 place the icon at startX + 45,
            // startY + 35. With 11 icons the last row holds only i = 9 and 10, ending at py + 151,
            // above the detail panel.
            int col = i % 3;

            int row = i / 3;

            int iconX = startX + col * 45;

            int iconY = startY + row * 35;

            if (selectedGame == i) {

                // The highlight extends 4 px beyond the 16-pixel icon on each side and is
                // translucent so the icon shows through.
                graphics.m_280509_(iconX - 4, iconY - 4, iconX + 20, iconY + 20, 0x6650FA7B);

            }

            graphics.m_280480_(gameIcons[i], iconX, iconY);

        }

        int panelY = py + 180;

        // Detail panel from py + 180 to py + 275; the arrow buttons at py + 230 sit inside it at
        // its left and right edges.
        graphics.m_280509_(px + 10, panelY, px + 180 - 10, panelY + 95, 0xFF1E1F29);

        graphics.m_280137_(this.f_96547_, gameNames[selectedGame], px + 90, panelY + 5, 0x8BE9FD);

        drawGameStats(graphics, px, panelY, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

    }

    /**
     * Text is centered on px + 90, starting 20 px into the panel with 10 px per line and
     * instructions from +28; a case with no branch shows only the name.
     */
    private void drawGameStats(GuiGraphics graphics, int px, int panelY, int mouseX, int mouseY) {

        int cx = px + 90;

        int txtY = panelY + 20;

        switch (selectedGame) {

            case 0 -> {

                graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreRunner, cx, txtY, 0xFFFF55);

                // May be null, in which case only the score is drawn.
                LivingEntity e = ArcadeData.getSelectedRunnerEntity();

                // Draws the entity at (cx, txtY + 45) with size 20 and passes its offset from the
                // mouse, so the model turns toward the cursor.
                if (e != null) InventoryScreen.m_274545_(graphics, cx, txtY + 45, 20, cx - mouseX, txtY + 25 - mouseY, e);

            }

            case 1 -> {

                graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreFlappy, cx, txtY, 0xFFFF55);

                LivingEntity e = ArcadeData.getSelectedFlappyEntity();

                if (e != null) InventoryScreen.m_274545_(graphics, cx, txtY + 45, 20, cx - mouseX, txtY + 25 - mouseY, e);

            }

            case 2 -> graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreTetris, cx, txtY, 0xFFFF55);

            case 3 -> {

                graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreDoom, cx, txtY, 0xFFFF55);

                graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScoreDoom, cx, txtY + 10, 0xAAAAAA);

                graphics.m_280137_(this.f_96547_, "WASD to Move", cx, txtY + 28, 0x55FFFF);

                graphics.m_280137_(this.f_96547_, "SPACE to Shoot", cx, txtY + 38, 0x55FFFF);

            }

            case 4 -> {

                graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScorePac, cx, txtY, 0xFFFF55);

                graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScorePac, cx, txtY + 10, 0xAAAAAA);

                graphics.m_280137_(this.f_96547_, "WASD / ARROWS to Move", cx, txtY + 28, 0x55FFFF);

                graphics.m_280137_(this.f_96547_, "Eat Dots, Avoid Ghosts!", cx, txtY + 38, 0x55FFFF);

            }

            case 5 -> {

                graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreVillager, cx, txtY, 0xFFFF55);

                graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScoreVillager, cx, txtY + 10, 0xAAAAAA);

            }

            case 6 -> { graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreSweeper, cx, txtY, 0xFFFF55); graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScoreSweeper, cx, txtY + 10, 0xAAAAAA); graphics.m_280137_(this.f_96547_, "LEFT CLICK to Dig", cx, txtY + 28, 0x55FFFF); graphics.m_280137_(this.f_96547_, "RIGHT CLICK to Flag", cx, txtY + 38, 0x55FFFF); }

            // The clicker has no score line and shows its emerald and rebirth totals instead.
            case 7 -> { graphics.m_280137_(this.f_96547_, "EMERALDS: " + ArcadeData.emeralds, cx, txtY, 0x55FF55); graphics.m_280137_(this.f_96547_, "REBIRTHS: " + ArcadeData.rebirths, cx, txtY + 10, 0xFF55FF); }

            case 8 -> { graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreSilverfish, cx, txtY, 0xFFFF55); graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScoreSilverfish, cx, txtY + 10, 0xAAAAAA); graphics.m_280137_(this.f_96547_, "WASD / ARROWS to Move", cx, txtY + 28, 0x55FFFF); graphics.m_280137_(this.f_96547_, "Eat Apples, Don't Crash!", cx, txtY + 38, 0x55FFFF); }

            case 9 -> { graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreGhast, cx, txtY, 0xFFFF55); graphics.m_280137_(this.f_96547_, "LAST: " + ArcadeData.lastScoreGhast, cx, txtY + 10, 0xAAAAAA); }

            case 10 -> graphics.m_280137_(this.f_96547_, "HIGH: " + ArcadeData.highScoreJumper, cx, txtY, 0xFFFF55);

        }

    }

    @Override

    public boolean m_6375_(double mouseX, double mouseY, int button) {

        // Repeats the render pass's panel and grid origin so clicks land on the drawn icons.
        int px = (this.f_96543_ - 180) / 2;

        int py = (this.f_96544_ - 320) / 2;

        int startX = px + 37;

        int startY = py + 30;

        for (int i = 0; i < gameIcons.length; i++) {

            int col = i % 3;

            int row = i / 3;

            int iconX = startX + col * 45;

            int iconY = startY + row * 35;

            // Both bounds are inclusive, so each hit box is 17 by 17 px; the highlight's extra
            // margin is not clickable.
            if (mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= iconY && mouseY <= iconY + 16) {

                selectedGame = i;

                if (this.f_96541_ != null) {

                    // The sound needs the client reference, but the selection changes either way.
                    this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));

                }

                // Rebuilds the buttons so the arrows appear or vanish for the new game.
                refreshMenu();

                return true;

            }

        }

        // Clicks outside every icon go to super, which passes them on to the buttons.
        return super.m_6375_(mouseX, mouseY, button);

    }

    @Override

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {

        // 256 is the GLFW code for Escape; it switches straight to parentScreen instead of the
        // default handling.
        if (keyCode == 256) {

            this.f_96541_.m_91152_(parentScreen);

            return true;

        }

        return super.m_7933_(keyCode, scanCode, modifiers);

    }

    @Override

    public boolean m_7043_() { return false; }

}
