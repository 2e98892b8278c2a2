/*
 * Phone call screen driven by callStatus: 0 ringing, 1 connected, 2 to 4 ended for different
 * reasons. While ringing, tick counts connectionTimer down, plays a sound every 40 ticks and times
 * out into "No Answer" while notifying the server. setConnected registers the screen in
 * ClientPhoneState and starts VoiceEngine. setCallFailed and endCall stop the voice engine, and
 * after endTimer runs out the screen returns to parentScreen. refreshMenu rebuilds the buttons
 * after every state change.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class ActiveCallScreen extends Screen implements PhoneAppScreen {
    private final net.minecraft.client.gui.screens.Screen parentScreen;

    private String callerIgn;
    private String callerName;
    private long callStartTime;
    private boolean isMuted = false;
    private boolean isSpeaker = true;
    private int callStatus = 0; // 0=Çalıyor, 1=Bağlandı, 2=Bitti, 3=Yanıtlanmadı, 4=Ulaşılamadı

    private int connectionTimer = 600; // 30 Saniye bekler
    private int endTimer = 0;          // Bitince bekleme süresi

    public ActiveCallScreen(net.minecraft.client.gui.screens.Screen parentScreen, String callerIgn, String callerName) {
        super(Component.m_237113_("Active Call"));
        this.parentScreen = parentScreen;
        this.callerIgn = callerIgn;
        this.callerName = callerName;
    }

    /**
     * Runs on open and on resize, so the buttons are rebuilt for the current screen size.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        refreshMenu();
    }

    public int getCallStatus() {
        return callStatus;
    }

    /**
     * The raw list is kept as callerIgn; the display name only changes when there is a comma, e.g.
     * "a,b" becomes "a, b", while a single name leaves callerName as it was.
     */
    public void updateParticipants(String commaSeparatedIgns) {
        this.callerIgn = commaSeparatedIgns;
        if (commaSeparatedIgns.contains(",")) this.callerName = commaSeparatedIgns.replace(",", ", ");
    }

    /**
     * Clears all widgets and lays them out again on a 180x320 phone centred in the window; once
     * the call has ended, no buttons are added.
     */
    private void refreshMenu() {
        this.m_169413_();

        if (callStatus >= 2) return;

        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // The label comes from the current flag, so toggling then rebuilding is what updates the
        // text; the flag is also copied into VoiceEngine.
        m_142416_(Button.m_253074_(Component.m_237113_(this.isMuted ? "§cUnmute" : "Mute"), b -> {
                    this.isMuted = !this.isMuted;
                    VoiceEngine.isMuted = this.isMuted; // Mikrofon sesini keser
                    refreshMenu();
                })
                .m_252987_(centerPhone - 55, py + 195, 50, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(this.isSpeaker ? "Speaker" : "§7Ear"), b -> {
                    this.isSpeaker = !this.isSpeaker;
                    refreshMenu();
                })
                .m_252987_(centerPhone + 5, py + 195, 50, 20).m_253136_());

        // Kırmızı END CALL butonu
        m_142416_(Button.m_253074_(Component.m_237113_("§cEND CALL"), b -> endCall())
                .m_252987_(centerPhone - 55, py + 230, 110, 24).m_253136_());
    }

    /**
     * Only a ringing call can connect; repeated calls are ignored, and callStartTime anchors the
     * elapsed-time display.
     */
    public void setConnected() {
        if (this.callStatus == 0) {
            this.callStatus = 1;
            this.callStartTime = System.currentTimeMillis();
            ClientPhoneState.activeCallScreen = this;

            VoiceEngine.startCall(this.callerIgn);
            refreshMenu();
        }
    }

    /**
     * Ignored once ended, so the first reason shown is kept. reasonCode becomes the status, and 40
     * ticks later tick switches back to parentScreen.
     */
    public void setCallFailed(int reasonCode) {
        if (this.callStatus >= 2) return;
        this.callStatus = reasonCode;
        this.endTimer = 40;
        ClientPhoneState.activeCallScreen = null;

        // Arama koptüğünde local ses engine döngüsünü sıfırla
        VoiceEngine.endCall();
        refreshMenu();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        if (this.callStatus == 0) {
            connectionTimer--;
            // Starting at 600 and decrementing first, the sound plays at 560, 520 and so on down
            // to 0, fifteen times in all.
            if (connectionTimer % 40 == 0 && f_96541_ != null && f_96541_.f_91074_ != null) {
                f_96541_.f_91074_.m_5496_(SoundEvents.f_12211_.get(), 1.0f, 1.0f);
            }
            if (connectionTimer <= 0) {
                // Local state fails first, then the server gets the same hang-up packet that
                // endCall sends.
                setCallFailed(3); // 3 = Yanıtlanmadı
                PacketHandler.INSTANCE.sendToServer(new net.jalsanex.corewithstuff.network.PhoneRingPacket(this.callerIgn, 2, ""));
            }
        } else if (this.callStatus >= 2) {
            if (this.endTimer > 0) {
                // Kısa süre bekle ve önceki ekrana dön
                endTimer--;
                // Only reached for ended calls, because setCallFailed is the only path that sets
                // endTimer.
                if (endTimer <= 0) f_96541_.m_91152_(parentScreen);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        g.m_280509_(px, py, px + 180, py + 320, 0xFF0D0D12);
        PhoneMainScreen.renderWallpaper(g, px, py);
        g.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xEE1C1C24);
        g.m_280509_(px + 4, py + 30, px + 180 - 4, py + 31, 0x55000000);

        // A slightly larger lighter rectangle drawn first shows as a 2-pixel border around the
        // avatar box.
        g.m_280509_(centerPhone - 37, py + 58, centerPhone + 37, py + 132, 0xFF3A3A4A);
        g.m_280509_(centerPhone - 35, py + 60, centerPhone + 35, py + 130, 0xFF2A2A36);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerPhone, py + 83, 0);
        g.m_280168_().m_85841_(3.0f, 3.0f, 1.0f);
        // Group calls, shown by a comma, show an emoji; otherwise the upper-cased first character
        // is drawn at 3x scale.
        String initial = callerName.contains(",") ? "👥" : String.valueOf(callerName.charAt(0)).toUpperCase();
        g.m_280137_(this.f_96547_, initial, 0, 0, 0xFFFFFF);
        g.m_280168_().m_85849_();

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerPhone, py + 145, 0);
        // Names over 14 characters shrink to 0.9 scale; names over 24 are cut to 21 characters
        // plus "...", 24 in all.
        float nameScale = callerName.length() > 14 ? 0.9f : 1.2f;
        g.m_280168_().m_85841_(nameScale, nameScale, 1.0f);
        String displayName = callerName;
        if (displayName.length() > 24) displayName = displayName.substring(0, 21) + "...";
        g.m_280137_(this.f_96547_, displayName, 0, 0, 0xFFFFFF);
        g.m_280168_().m_85849_();

        String statusText;
        int statusColor;
        if (callStatus == 0) {
            statusText = "Calling..."; statusColor = 0xFFAAAAAA;
        } else if (callStatus == 2) {
            statusText = "Call Ended"; statusColor = 0xFFFF4444;
        } else if (callStatus == 3) {
            statusText = "No Answer"; statusColor = 0xFFFF4444;
        } else if (callStatus == 4) {
            statusText = "Unreachable"; statusColor = 0xFFFF4444;
        } else {
            statusText = getFormattedTime(); statusColor = 0xFF34C759;
        }
        g.m_280137_(this.f_96547_, statusText, centerPhone, py + 165, statusColor);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Whole seconds since connecting; for example, 125 s gives "02:05". Minutes are not capped, so
     * 100 minutes prints "100:00".
     */
    private String getFormattedTime() {
        long diff = (System.currentTimeMillis() - callStartTime) / 1000;
        long min = diff / 60;
        long sec = diff % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Guarded so a second press after the call ends sends no duplicate packet to the server.
     */
    public void endCall() {
        if (this.callStatus >= 2) return;
        setCallFailed(2);
        PacketHandler.INSTANCE.sendToServer(new net.jalsanex.corewithstuff.network.PhoneRingPacket(this.callerIgn, 2, ""));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
