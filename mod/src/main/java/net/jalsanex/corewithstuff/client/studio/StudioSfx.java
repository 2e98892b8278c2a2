package net.jalsanex.corewithstuff.client.studio;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.registry.ModSounds;

/**
 * Editör arayüz sesleri — {@link ModSounds}'taki özel {@code ui_*} event'leri.
 *
 * <p>UI sesi olduğu için hep {@code SimpleSoundInstance.m_119755_} ile çalınır.</p>
 *
 * <p>Ses kayıtlı değilse sessizce atlanır; çalma sırasında hata olursa sesler
 * kalıcı olarak kapatılır — UI sesi oyunu asla patlatmamalı.</p>
 */
public final class StudioSfx {
    private StudioSfx() {}

    /** Son çalma zamanı (saniye), throttle için. */
    private static double lastPlay = -1.0D;

    /**
     * Once set, this stays true for the rest of the session; nothing shown ever resets it.
     */
    private static boolean muted = false;

    private static void play(java.util.function.Supplier<RegistryObject<SoundEvent>> sup,
                             float pitch, float volume) {
        // The supplier is called inside the try block, so a failure while reading the registry
        // field also mutes sounds instead of throwing.
        if (muted) return;
        try {
            RegistryObject<SoundEvent> holder = sup.get();
            if (holder == null || !holder.isPresent()) return;
            Minecraft mc = Minecraft.m_91087_();
            // The game may have no client or sound manager yet, for example early during startup;
            // in that case the sound is skipped without muting.
            if (mc == null || mc.m_91106_() == null) return;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(holder.get(), pitch, volume));
        } catch (Throwable ignored) {
            // Catching Throwable means errors as well as exceptions disable UI sound for good.
            muted = true; // başarısızsa her karede denemeyi kes.
        }
    }

    /** Son çalmadan bu yana minGapSeconds geçmediyse true döner. */
    private static boolean throttled(double minGapSeconds) {
        double now = StudioTheme.now();
        // The first call always plays because lastPlay starts at -1. Time is only recorded when a
        // throttled sound plays, so calls to play() without throttled() do not delay row().
        if (now - lastPlay < minGapSeconds) return true;
        lastPlay = now;
        return false;
    }

    /** Panel açılışı. */
    public static void open() {
        play(() -> ModSounds.UI_OPEN, 1.05F, 0.6F);
    }

    /** Panel kapanışı. */
    public static void close() {
        play(() -> ModSounds.UI_CLOSE, 1.0F, 0.55F);
    }

    /** Sekme / liste geçişi. */
    public static void tab() {
        play(() -> ModSounds.UI_NAV, 1.12F, 0.5F);
    }

    /** Yumuşak onay tıklaması. */
    public static void select() {
        play(() -> ModSounds.UI_CLICK, 1.0F, 0.45F);
    }

    /** Satır tıklaması (throttled). */
    public static void row() {
        // Allows at most one row click every 40 ms, so fast repeated clicks do not stack sounds.
        if (throttled(0.040D)) return;
        play(() -> ModSounds.UI_CLICK, 1.25F, 0.28F);
    }

    /** Toggle satırı. */
    public static void toggle(boolean on) {
        play(() -> on ? ModSounds.UI_TOGGLE_ON : ModSounds.UI_TOGGLE_OFF, 1.0F, 0.5F);
    }

    /** Bölüm geçişi. */
    public static void section() {
        play(() -> ModSounds.UI_NAV, 0.9F, 0.35F);
    }

    /** Seçici açılışı. */
    public static void pickerOpen() {
        play(() -> ModSounds.UI_SLIDE, 1.15F, 0.5F);
    }

    /** Kaydetme. */
    public static void save() {
        play(() -> ModSounds.UI_SLIDE, 0.85F, 0.7F);
    }

    /** Silme. */
    public static void remove() {
        play(() -> ModSounds.UI_CLOSE, 0.8F, 0.7F);
    }

    /** Geri alma. */
    public static void undo() {
        play(() -> ModSounds.UI_NAV, 0.78F, 0.55F);
    }

    /** Yeni kayıt oluşturma. */
    public static void create() {
        play(() -> ModSounds.UI_OPEN, 1.3F, 0.6F);
    }
}
