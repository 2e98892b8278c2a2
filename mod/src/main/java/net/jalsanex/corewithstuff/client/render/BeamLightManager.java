package net.jalsanex.corewithstuff.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Per-frame list of point light sources and a distance-based light boost query; the list must be
 * cleared each frame or old sources accumulate.
 */
public class BeamLightManager {

    public record LightSource(Vec3 pos, int level, int color) {}

    private static final List<LightSource> FRAME_SOURCES = new ArrayList<>();

    /** Clears all sources; call at the start of each frame. */
    public static void beginFrame() {
        FRAME_SOURCES.clear();
    }

    /**
     * Submit a light source. Sources with a level of 0 or less are ignored.
     * @param worldPos      World-space center of the light
     * @param level         Light level to emit, also used as the radius in blocks
     * @param color         Light color
     */
    public static void submitSource(Vec3 worldPos, int level, int color) {
        if (level > 0) {
            FRAME_SOURCES.add(new LightSource(worldPos, level, color));
        }
    }

    /**
     * Query the boosted light level at a block position.
     * Returns the highest boost contribution from all active sources, capped at 15 (0 if none).
     */
    public static int getLightBoostAt(BlockPos pos) {
        if (FRAME_SOURCES.isEmpty()) return 0;
        // Measures from the block's centre, not its corner.
        double px = pos.m_123341_() + 0.5, py = pos.m_123342_() + 0.5, pz = pos.m_123343_() + 0.5;
        int max = 0;
        for (LightSource src : FRAME_SOURCES) {
            double dx = px - src.pos().f_82479_;
            double dy = py - src.pos().f_82480_;
            double dz = pz - src.pos().f_82481_;
            double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
            double radius = src.level();
            if (dist < radius) {
                double ratio = 1.0 - (dist / radius);
                // Quadratic falloff: level 12 at distance 6 gives ratio 0.5 and boost
                // (int)(12*0.25)=3; at or beyond the radius the source adds nothing.
                int boost = (int)(src.level() * ratio * ratio);
                if (boost > max) max = boost;
            }
        }
        return Math.min(15, max);
    }

    /**
     * Returns the live list, not a copy; it changes on the next beginFrame or submitSource.
     */
    public static List<LightSource> getSources() { return FRAME_SOURCES; }
}
