package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Cheap render profiler for the client. Labelled probes record how long each measured
// section takes per frame, and the report prints the mean over the last WINDOW frames.
//
// Disabled by default -- every probe reads a boolean and does nothing while off. Toggle with
// the /cws-perf command; read the report in chat (one line per label, most expensive first).
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public final class ClientRenderProfiler {

    private ClientRenderProfiler() {}

    /**
     * One slot per frame; at 60 fps the report covers about two seconds of rendering.
     */
    private static final int WINDOW = 120;
    // Per-frame accumulation: probes may run more than once a frame, so each stop adds its
    // duration to the label's bucket. The bucket is flushed into the rings at frame end and emptied.
    private static final java.util.Map<String, long[]> HISTORY = new java.util.LinkedHashMap<>();
    /**
     * Keyed by label, filled by stop() and emptied at each AFTER_WEATHER flush.
     */
    private static final java.util.Map<String, Long> FRAME = new java.util.LinkedHashMap<>();
    private static final long[] FRAME_TOTAL = new long[WINDOW];
    private static volatile boolean enabled = false;
    /**
     * Next ring slot to write, cycling 0..WINDOW-1; guarded by HISTORY together with the maps.
     */
    private static int cursor = 0;
    /**
     * Zero means AFTER_SKY has not been seen yet, and the frame total is then recorded as zero.
     */
    private static long frameStart = 0L;

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Drop the history on every toggle so a later report never mixes sessions.
        synchronized (HISTORY) {
            HISTORY.clear();
            FRAME.clear();
            java.util.Arrays.fill(FRAME_TOTAL, 0L);
            cursor = 0;
        }
    }

    // Two-part API: start() returns a timestamp that is handed back to stop().
    // The disabled case returns 0 and the closing call ignores it.
    public static long start() {
        return enabled ? System.nanoTime() : 0L;
    }

    public static void stop(String name, long started) {
        // A started value of 0 came from a start() made while the profiler was off, so a pair
        // opened before enabling is never recorded.
        if (!enabled || started == 0L) return;
        long taken = System.nanoTime() - started;
        synchronized (HISTORY) {
            // Repeated stops under one label in the same frame add up instead of overwriting.
            FRAME.merge(name, taken, Long::sum);
        }
    }

    public static List<Component> report() {
        List<Component> lines = new ArrayList<>();
        if (!enabled) {
            lines.add(Component.m_237113_("Profiler is off. Run /cws-perf on").m_130940_(ChatFormatting.GRAY));
            return lines;
        }
        record Row(String name, double ms) {}
        List<Row> rows = new ArrayList<>();
        double total;
        synchronized (HISTORY) {
            for (java.util.Map.Entry<String, long[]> entry : HISTORY.entrySet()) {
                long sum = 0L;
                for (long value : entry.getValue()) sum += value;
                // Divides by WINDOW, not by the frames seen so far, so right after enabling the
                // means read low until the ring has filled.
                rows.add(new Row(entry.getKey(), sum / (double) WINDOW / 1_000_000));
            }
            long sum = 0L;
            for (long value : FRAME_TOTAL) sum += value;
            total = sum / (double) WINDOW / 1_000_000;
        }
        // Descending by cost, so the most expensive label is listed first.
        rows.sort((a, b) -> Double.compare(b.ms(), a.ms()));
        lines.add(Component.m_237113_(String.format(
                "CWS render cost, mean over %d frames  (world pass %.2f ms)", WINDOW, total))
                .m_130940_(ChatFormatting.AQUA));
        double measured = 0.0;
        for (Row row : rows) {
            // Labels indented with spaces are sub-steps of their parent -- excluded from
            // the total so nothing is counted twice.
            if (!row.name().startsWith(" ")) measured += row.ms();
            // Red at 3 ms or more, yellow at 1 ms or more, green below.
            ChatFormatting colour = row.ms() >= 3.0 ? ChatFormatting.RED
                    : row.ms() >= 1.0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
            lines.add(Component.m_237113_(String.format("  %-22s %7.3f ms", row.name(), row.ms()))
                    .m_130940_(colour));
        }
        if (rows.isEmpty()) {
            lines.add(Component.m_237113_("  (nothing recorded yet -- move the camera a moment)")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            lines.add(Component.m_237113_(String.format("  %-22s %7.3f ms", "measured total", measured))
                    .m_130940_(ChatFormatting.WHITE));
        }
        return lines;
    }

    public static void print() {
        Minecraft minecraft = Minecraft.m_91087_();
        // There is no player outside a world, so there is nowhere to send the chat lines.
        if (minecraft.f_91074_ == null) return;
        for (Component line : report()) minecraft.f_91074_.m_5661_(line, false);
    }

    @SubscribeEvent
    public static void onFrameBoundary(RenderLevelStageEvent event) {
        if (!enabled) return;
        // The measured world pass opens at AFTER_SKY and closes at AFTER_WEATHER; flushing
        // at the end commits this frame's buckets.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            frameStart = System.nanoTime();
            return;
        }
        // Every other stage is ignored; only AFTER_WEATHER commits a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        synchronized (HISTORY) {
            for (java.util.Map.Entry<String, Long> entry : FRAME.entrySet()) {
                // A label seen for the first time gets a zeroed ring, so its older slots count as
                // zero in the mean.
                long[] ring = HISTORY.computeIfAbsent(entry.getKey(), key -> new long[WINDOW]);
                ring[cursor] = entry.getValue();
            }
            // Labels absent this frame shift a zero in (they stopped firing).
            for (java.util.Map.Entry<String, long[]> entry : HISTORY.entrySet()) {
                // Without this, a label that stopped firing would keep its stale value from WINDOW
                // frames ago in this slot.
                if (!FRAME.containsKey(entry.getKey())) entry.getValue()[cursor] = 0;
            }
            FRAME_TOTAL[cursor] = frameStart == 0L ? 0L : System.nanoTime() - frameStart;
            FRAME.clear();
            // Advances only while enabled, so a disabled stretch leaves no gap in the ring.
            cursor = (cursor + 1) % WINDOW;
        }
    }
}
