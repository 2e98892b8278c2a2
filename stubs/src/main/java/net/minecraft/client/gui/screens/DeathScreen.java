// Stand-in for Minecraft's DeathScreen: the client shows it to its dead player (the host opens it; the mod calls none of it).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The Respawn button, active after 20 ticks, asks the server to respawn the player and goes inactive. */
public class DeathScreen extends Screen {
    private int delayTicker;
    private Button respawn;

    /**
     * Both arguments are ignored; Minecraft shows the cause and changes the buttons in hardcore.
     */
    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237115_("deathScreen.title"));
    }

    @Override
    protected void m_7856_() {
        respawn = m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.respawn"), button -> {
            f_96541_.f_91074_.m_7583_();
            button.f_93623_ = false;
        }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
        respawn.f_93623_ = delayTicker >= 20;
    }

    @Override
    public void m_86600_() {
        if (++delayTicker == 20) respawn.f_93623_ = true;
    }
}
