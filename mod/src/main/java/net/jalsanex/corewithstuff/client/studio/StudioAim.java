/*
 * Collects per-frame pick targets for the studio view and resolves which one the view direction or
 * the mouse points at. Callers call beginFrame, then record for each target, then endFrame.
 * endFrame publishes a copy as frame and computes aimed from it, so atScreen, targets, targetOf
 * and aimed all read the last completed frame while the next one is being built.
 */
package net.jalsanex.corewithstuff.client.studio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class StudioAim {

    public static final class Target {

        public final ResourceLocation id;

        public final Vec3 rendered;

        /**
         * Half-angle in radians that the target spans as seen from the eye, computed in record.
         */
        public final double angularRadius;

        public final double distance;

        public final float screenX;

        public final float screenY;

        public final float screenRadius;

        public final boolean onScreen;

        Target(ResourceLocation id, Vec3 rendered, double angularRadius, double distance,
               float screenX, float screenY, float screenRadius, boolean onScreen) {
            this.id = id;
            this.rendered = rendered;
            this.angularRadius = angularRadius;
            this.distance = distance;
            this.screenX = screenX;
            this.screenY = screenY;
            this.screenRadius = screenRadius;
            this.onScreen = onScreen;
        }
    }

    /**
     * Filled during a frame and cleared by beginFrame; only copies of it are handed out.
     */
    private static final List<Target> BUILDING = new ArrayList<>();

    /**
     * Replaced at each endFrame rather than changed in place, so a list already returned by
     * targets keeps its contents.
     */
    private static List<Target> frame = new ArrayList<>();

    private static ResourceLocation aimed;

    private StudioAim() {
    }

    public static void beginFrame() {
        BUILDING.clear();
    }

    public static void record(@Nullable ResourceLocation id, Vec3 rendered,
                              double renderedRadius, double distance,
                              float screenX, float screenY, float screenRadius,
                              boolean onScreen) {
        if (id == null || distance <= 1.0e-6) {
            return;
        }

        // atan2 of radius over distance gives the spanned half-angle: radius 10 at distance 10
        // gives π/4. The 1e-6 floor turns a zero radius into a tiny positive angle.
        double angular = Math.atan2(Math.max(renderedRadius, 1.0e-6), distance);
        BUILDING.add(new Target(id, rendered, angular, distance, screenX, screenY, screenRadius, onScreen));
    }

    /**
     * Picks the on-screen target whose centre is nearest the mouse and within max(screenRadius,
     * 7); on a tie the earlier recorded target wins.
     */
    public static @Nullable Target atScreen(double mouseX, double mouseY) {
        Target best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Target target : frame) {
            if (!target.onScreen) {
                continue;
            }
            double dx = mouseX - target.screenX;
            double dy = mouseY - target.screenY;
            double distance = Math.sqrt(dx * dx + dy * dy);
            double reach = Math.max(target.screenRadius, 7.0);
            if (distance <= reach && distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }

    public static void endFrame(@Nullable Vec3 eye, @Nullable Vec3 look) {
        frame = new ArrayList<>(BUILDING);
        // pick reads frame, so it must run after the assignment above.
        aimed = pick(eye, look);
    }

    public static List<Target> targets() {
        return frame;
    }

    public static @Nullable ResourceLocation aimed() {
        return aimed;
    }

    /**
     * When an id was recorded twice, the first one in record order is returned.
     */
    public static @Nullable Target targetOf(@Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }
        for (Target target : frame) {
            if (id.equals(target.id)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Returns null when eye or look is null, frame is empty, or lookLength is near zero.
     */
    private static @Nullable ResourceLocation pick(@Nullable Vec3 eye, @Nullable Vec3 look) {
        if (eye == null || look == null || frame.isEmpty()) {
            return null;
        }
        double lookLength = look.m_82553_();
        if (lookLength <= 1.0e-9) {
            return null;
        }

        ResourceLocation best = null;
        double bestScore = Double.MAX_VALUE;
        for (Target target : frame) {
            double dx = target.rendered.f_82479_ - eye.f_82479_;
            double dy = target.rendered.f_82480_ - eye.f_82480_;
            double dz = target.rendered.f_82481_ - eye.f_82481_;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length <= 1.0e-9) {
                continue;
            }
            double dot = (dx * look.f_82479_ + dy * look.f_82480_ + dz * look.f_82481_) / (length * lookLength);
            // Targets at or behind the plane of the eye are skipped.
            if (dot <= 0.0) {
                continue;
            }
            double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
            // The 1.4 degree floor lets small or distant targets still be aimed at.
            double tolerance = Math.max(target.angularRadius, Math.toRadians(1.4));
            if (angle <= tolerance) {
                // The score is negative inside the target's disc, so a larger body can win. With
                // angular 0.1 at angle 0.05, the score is -0.05, which beats angular 0.01 at angle
                // 0.005, whose score is -0.005.
                double score = angle - target.angularRadius;
                if (score < bestScore) {
                    bestScore = score;
                    best = target.id;
                }
            }
        }
        return best;
    }
}
