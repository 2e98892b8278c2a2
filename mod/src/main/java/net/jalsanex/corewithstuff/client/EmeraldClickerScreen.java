/*
 * Runs an idle clicker game. Clicking the large icon adds click power to a local emerald count,
 * and every 20th call of m_86600_ adds auto power. Three panel buttons spend emeralds on two
 * upgrade tracks, or on a rebirth that resets both tracks in exchange for a larger multiplier.
 * Progress lives in private fields copied from the static ArcadeData fields on first setup. It is
 * written back, and then sent to the server as four UpdateScorePacket messages, only when key code
 * 256 is pressed. Drawing and click handling each work out the same layout from the screen size,
 * so their coordinates must be changed together.
 */
package net.jalsanex.corewithstuff.client;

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

public class EmeraldClickerScreen extends Screen implements PhoneAppScreen {

    private final Screen parentMenu;
    private int emeralds;
    private int clickLevel;
    private int autoLevel;
    private int rebirths;
    /**
     * Flips to true on the first setup and is never reset, so this instance copies from ArcadeData
     * once.
     */
    private boolean loaded = false;

    /**
     * Counts calls of m_86600_; auto income is paid when it reaches a multiple of 20.
     */
    private int tickCounter = 0;
    /**
     * Scale factor for the big icon. A click drops it to 0.85 and each m_86600_ call adds 0.05,
     * clamped at 1.0, so the shrink lasts about three calls.
     */
    private float clickScale = 1.0f;

    private final ItemStack emeraldItem = new ItemStack(Items.f_42616_);
    private final ItemStack pickaxeItem = new ItemStack(Items.f_42385_);
    private final ItemStack villagerItem = new ItemStack(Items.f_42110_);
    private final ItemStack totemItem = new ItemStack(Items.f_42747_);

    public EmeraldClickerScreen(Screen parentMenu) {
        super(Component.m_237113_("Emerald Clicker"));
        this.parentMenu = parentMenu;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The local copies are filled in from ArcadeData only the first time this method runs, so
        // later runs (such as a window resize) keep progress not yet saved.
        if (this.loaded) return;
        this.loaded = true;
        this.emeralds = ArcadeData.emeralds;
        this.clickLevel = ArcadeData.clickLevel;
        this.autoLevel = ArcadeData.autoLevel;
        this.rebirths = ArcadeData.rebirths;
    }

    /**
     * Silently does nothing when f_96541_ or the object its m_91106_ returns is null, so sounds
     * can't fail the caller.
     */
    private void playSound(SoundEvent sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
        }
    }
    /**
     * Same as the SoundEvent overload, but first unwraps the holder with m_203334_.
     */
    private void playSound(Holder<SoundEvent> sound, float pitch) {
        if (this.f_96541_ != null && this.f_96541_.m_91106_() != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound.m_203334_(), pitch));
        }
    }

    /**
     * Both factors multiply: clickLevel 2 with 1 rebirth gives (1+2)*(1+1) = 6 per click, and a
     * fresh game gives 1.
     */
    private int getClickPower() { return (1 + clickLevel) * (1 + rebirths); }
    /**
     * Zero until the first villager level, which is why m_86600_ also checks autoLevel.
     */
    private int getAutoPower() { return autoLevel * (1 + rebirths); }

    /**
     * Quadratic in the current level: level 0 costs 20, and level 3 costs 20 + 3*3*5 = 65.
     */
    private int getClickUpgradeCost() { return 20 + (clickLevel * clickLevel * 5); }
    /**
     * Level 0 costs 100, and level 2 costs 100 + 2*2*15 = 160.
     */
    private int getAutoUpgradeCost() { return 100 + (autoLevel * autoLevel * 15); }

    /**
     * Grows linearly with rebirths: 25000 at first, then 50000 after one rebirth.
     */
    private int getRebirthCost() { return 25000 * (rebirths + 1); }

    @Override
    public void m_86600_() {
        this.tickCounter++;

        // Example: autoLevel 3 with no rebirths adds 3 emeralds on every 20th call.
        if (tickCounter % 20 == 0 && autoLevel > 0) {
            emeralds += getAutoPower();
        }

        // Eases the icon back to full size after a click, without overshooting 1.0.
        if (clickScale < 1.0f) {
            clickScale += 0.05f;
            if (clickScale > 1.0f) clickScale = 1.0f;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF112211);

        graphics.m_280056_(this.f_96547_, "EMERALDS: " + emeralds, 15, 15, 0x55FF55, false);
        graphics.m_280056_(this.f_96547_, "Emeralds per Click: " + getClickPower(), 15, 30, 0xAAAAAA, false);
        graphics.m_280056_(this.f_96547_, "Emeralds per Second: " + getAutoPower(), 15, 45, 0xAAAAAA, false);
        if (rebirths > 0) {
            graphics.m_280056_(this.f_96547_, "Rebirth Multiplier: x" + (1 + rebirths), 15, 60, 0xFF55FF, false);
        }

        // The icon centre must match the hit test in m_6375_, which repeats these two formulas.
        int emX = this.f_96543_ / 4;
        int emY = this.f_96544_ / 2;

        // Translating before scaling, then drawing at -8,-8, keeps the icon's point (8,8) fixed at
        // (emX, emY), so the icon shrinks around that point rather than around its corner.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(emX, emY, 0.0f);
        graphics.m_280168_().m_85841_(8.0f * clickScale, 8.0f * clickScale, 1.0f);
        graphics.m_280480_(emeraldItem, -8, -8);
        graphics.m_280168_().m_85849_();

        graphics.m_280137_(this.f_96547_, "CLICK ME!", emX, emY + 80, 0xFFFFFF);

        // The buttons fill the right half with a 20-unit margin on each side; m_6375_ repeats
        // these values for its hit tests.
        int panelX = this.f_96543_ / 2 + 20;
        int panelWidth = this.f_96543_ / 2 - 40;

        drawButton(graphics, panelX, 40, panelWidth, 40, mouseX, mouseY, "Upgrade Pickaxe (Lvl " + clickLevel + ")", "Cost: " + getClickUpgradeCost(), pickaxeItem, emeralds >= getClickUpgradeCost());
        drawButton(graphics, panelX, 90, panelWidth, 40, mouseX, mouseY, "Hire Villager (Lvl " + autoLevel + ")", "Cost: " + getAutoUpgradeCost(), villagerItem, emeralds >= getAutoUpgradeCost());
        // The rebirth button is anchored 60 units above the bottom edge, so its position follows
        // the screen height.
        drawButton(graphics, panelX, this.f_96544_ - 60, panelWidth, 40, mouseX, mouseY, "REBIRTH (+1 Multiplier)", "Cost: " + getRebirthCost() + " Em", totemItem, emeralds >= getRebirthCost());

        graphics.m_280137_(this.f_96547_, "Press ESC to Save & Exit", this.f_96543_ / 2, this.f_96544_ - 15, 0x666666);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Hover uses inclusive bounds, like isHovering. An unaffordable button gets one fixed colour
     * whether hovered or not, and the icon is drawn 1.5 times larger at offset (10,12), left of
     * text starting at x+40.
     */
    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, int mx, int my, String title, String subtitle, ItemStack icon, boolean canAfford) {
        boolean hovered = mx >= x && mx <= x + w && my >= y && my <= y + h;
        int bgColor = canAfford ? (hovered ? 0xFF226622 : 0xFF114411) : 0xFF442222;
        int outlineColor = canAfford ? 0xFF55FF55 : 0xFFFF5555;

        graphics.m_280509_(x, y, x + w, y + h, bgColor);
        graphics.m_280637_(x, y, w, h, outlineColor);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 10, y + 12, 0.0f);
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.0f);
        graphics.m_280480_(icon, 0, 0);
        graphics.m_280168_().m_85849_();

        graphics.m_280056_(this.f_96547_, title, x + 40, y + 8, 0xFFFFFF, false);
        graphics.m_280056_(this.f_96547_, subtitle, x + 40, y + 22, canAfford ? 0x55FF55 : 0xFF5555, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; any other button returns false without reaching the
        // superclass.
        if (button != 0) return false;

        int emX = this.f_96543_ / 4;
        int emY = this.f_96544_ / 2;
        // A half-width of 64 makes an inclusive 129-unit square around the icon centre, tested
        // before the panel so it wins wherever the two overlap.
        int hitBox = 64;

        if (mouseX >= emX - hitBox && mouseX <= emX + hitBox && mouseY >= emY - hitBox && mouseY <= emY + hitBox) {
            emeralds += getClickPower();
            clickScale = 0.85f;
            // Pitch varies randomly in [1.5, 1.7) so repeated clicks don't sound identical.
            playSound(SoundEvents.f_11871_, 1.5f + (float)(Math.random() * 0.2));
            return true;
        }

        int panelX = this.f_96543_ / 2 + 20;
        int panelWidth = this.f_96543_ / 2 - 40;

        // The cost is read before the level rises, so a level 0 purchase pays 20 and moves to
        // level 1. A hovered but unaffordable button falls through to the later checks and finally
        // to the superclass.
        if (isHovering(panelX, 40, panelWidth, 40, mouseX, mouseY) && emeralds >= getClickUpgradeCost()) {
            emeralds -= getClickUpgradeCost();
            clickLevel++;
            playSound(SoundEvents.f_11671_, 1.5f);
            return true;
        }
        if (isHovering(panelX, 90, panelWidth, 40, mouseX, mouseY) && emeralds >= getAutoUpgradeCost()) {
            emeralds -= getAutoUpgradeCost();
            autoLevel++;
            playSound(SoundEvents.f_12508_, 1.0f);
            return true;
        }
        if (isHovering(panelX, this.f_96544_ - 60, panelWidth, 40, mouseX, mouseY) && emeralds >= getRebirthCost()) {
            // The balance is zeroed rather than reduced by the cost, so 30000 emeralds at a 25000
            // cost leaves 0, not 5000.
            emeralds = 0;
            clickLevel = 0;
            autoLevel = 0;
            rebirths++;
            playSound(SoundEvents.f_12496_, 1.0f);
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean isHovering(int x, int y, int w, int h, double mx, double my) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Copies progress back and sends it before switching to parentMenu, so the parent sees the
        // saved values.
        if (keyCode == 256) {
            saveGame();
            this.f_96541_.m_91152_(parentMenu);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Static fields are updated first, so the next screen instance loads them on setup. Each
     * packet carries a key, a display label and the current value.
     */
    private void saveGame() {
        ArcadeData.emeralds = this.emeralds;
        ArcadeData.clickLevel = this.clickLevel;
        ArcadeData.autoLevel = this.autoLevel;
        ArcadeData.rebirths = this.rebirths;

        ModMessages.sendToServer(new UpdateScorePacket("emeralds", "Total Emeralds", this.emeralds));
        ModMessages.sendToServer(new UpdateScorePacket("click_lvl", "Pickaxe Level", this.clickLevel));
        ModMessages.sendToServer(new UpdateScorePacket("auto_lvl", "Villager Level", this.autoLevel));
        ModMessages.sendToServer(new UpdateScorePacket("rebirths", "Rebirth Count", this.rebirths));
    }
}
