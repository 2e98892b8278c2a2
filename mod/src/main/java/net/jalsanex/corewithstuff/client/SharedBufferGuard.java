package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sweeping for the shared Tesselator. If anything opens a batch through it
 * with {@code begin()} and then fails before {@code end()}, the builder stays
 * "building" and the next {@code begin()} anywhere fails. Drop the orphaned
 * batch instead so rendering can continue.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharedBufferGuard {
    private static boolean reported;
    private static int sweeps;

    private SharedBufferGuard() {
    }

    // Highest priority so the sweep runs before other listeners of each stage.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderStage(RenderLevelStageEvent event) {
        sweep("stage " + event.getStage());
    }

    /**
     * Drops a batch left open on the shared Tesselator. Does nothing when the
     * Tesselator cannot be reached from this thread or no batch is open; the
     * first sweep is reported once with a stack trace.
     */
    public static void sweep(String where) {
        BufferBuilder builder;
        try {
            // Tesselator access can throw when called off the render thread. That case is ignored
            // rather than swept.
            builder = Tesselator.m_85913_().m_85915_();
        } catch (RuntimeException offThread) {
            return;
        }
        if (!builder.m_85732_()) {
            return;
        }

        try {
            // The half-built batch is finished and discarded only so the builder leaves its
            // building state.
            builder.m_231168_();
        } catch (RuntimeException ignored) {
            // Best effort; the reset below still runs.
        }
        // Runs even when ending the batch failed, so the next begin() does not find the builder
        // still building.
        builder.m_85730_();
        sweeps++;

        // Only the first sweep is logged; after that sweepCount is the only trace.
        if (!reported) {
            reported = true;
            System.err.println("[CoreWithStuff] shared Tesselator was left mid-batch before "
                    + where + "; the orphaned batch was dropped so rendering can continue. "
                    + "Whoever called begin() without end() is upstream of this point.");
            new Throwable("[CoreWithStuff] shared Tesselator sweep site").printStackTrace();
        }
    }

    public static int sweepCount() {
        return sweeps;
    }
}
