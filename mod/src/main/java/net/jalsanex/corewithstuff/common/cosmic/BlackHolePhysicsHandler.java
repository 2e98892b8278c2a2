/*
 * Runs on the server every second player tick and bends the motion of the player's root entity
 * toward the black hole of the current space dimension. The root entity is the entity stored in
 * the variable `root`. The pull grows steeply inside the influence radius and adds a sideways
 * twist around a tilted spin axis. Near the event horizon the handler records how long the entity
 * has been inside. After enough ticks deep inside, it moves the entity to the far side of the
 * hole. Per-entity state is kept in persistent-data keys so that each root entity is handled once
 * per game tick.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.server.AnomalyManager;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackHolePhysicsHandler {
    /**
     * Measured in wall-clock milliseconds, whereas MINIMUM_INTERIOR_TICKS counts game ticks.
     */
    private static final long TRANSIT_COOLDOWN_MS = 9000L;
    private static final long MINIMUM_INTERIOR_TICKS = 50L;

    private BlackHolePhysicsHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and skips the client side, so motion is changed only by the
        // server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        // Skips every odd tick, so the forces below are applied every second tick.
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 2 != 0) return;
        ServerLevel level = player.m_284548_();
        if (!isRegisteredSpaceDimension(level.m_46472_().m_135782_())) return;
        Entity root = player.m_20201_();
        long gameTime = level.m_46467_();
        // Stores the last game time processed on the root entity. If several passengers share one
        // root, the later ones return here, and the force is not applied twice in the same tick.
        if (root.getPersistentData().m_128454_("CWS_BlackHolePhysicsTick") == gameTime) return;
        root.getPersistentData().m_128356_("CWS_BlackHolePhysicsTick", gameTime);

        BlackHoleDefinition hole = AnomalyManager.getAnomaly(level);
        Vec3 center = new Vec3(hole.x, hole.y, hole.z);
        Vec3 fromEntity = center.m_82546_(root.m_20182_());
        double distance = fromEntity.m_82553_();
        // Floors the distance to avoid dividing by zero when the entity sits exactly on the
        // centre.
        if (distance < 1.0e-5D) distance = 1.0e-5D;
        double horizon = BlackHoleConstants.eventHorizonRadius(hole.visualScale);
        double influence = BlackHoleConstants.influenceRadius(hole.visualScale);
        // Outside the influence radius there is no force. Clearing the interior keys here means a
        // later re-entry starts its timer again.
        if (distance > influence) { clearInteriorState(root); return; }

        // Unit vector from the entity toward the centre.
        Vec3 gravity = fromEntity.m_82490_(1.0D / distance);
        Vec3 spinAxis = tiltedSpinAxis(hole.tiltX, hole.tiltZ);
        // Sideways direction perpendicular to both the spin axis and the pull. If the two are
        // parallel, the cross product vanishes and +X is used instead.
        Vec3 tangent = spinAxis.m_82537_(gravity);
        if (tangent.m_82556_() < 1.0e-8D) tangent = new Vec3(1.0D, 0.0D, 0.0D);
        tangent = tangent.m_82541_();

        // Worked example at scale 18000: horizon 6120, influence 33300. At distance 19710,
        // normalized = (33300 − 19710) / 27180 = 0.5, pull = 0.0625, and strength = 0.00015 +
        // 0.0015 = 0.00165.
        double normalized = clamp01((influence - distance) / Math.max(1.0D, influence - horizon));
        double pull = normalized * normalized * normalized * normalized;
        Vec3 velocity = root.m_20184_();
        double strength = 0.00015D + pull * 0.024D;
        double radial = velocity.m_82526_(gravity);
        // A negative radial component means the entity is moving away from the centre. In that
        // case the pull is cut to 16% of its value.
        if (radial < 0.0D) strength *= 0.16D;
        // The sign of spin sets the twist direction. A spin of 0 gives no twist at all.
        double twist = pull * 0.010D * Math.signum(hole.spin);
        Vec3 motion = velocity.m_82549_(gravity.m_82490_(strength)).m_82549_(tangent.m_82490_(twist));

        // The interior zone extends 8% beyond the horizon. The entry time is written only when
        // none is stored, so the timer measures continuous time spent inside.
        if (distance < horizon * 1.08D) {
            long since = root.getPersistentData().m_128454_("CWS_BlackHoleInsideSince");
            if (since <= 0L) root.getPersistentData().m_128356_("CWS_BlackHoleInsideSince", gameTime);
            root.getPersistentData().m_128379_("CWS_InsideEventHorizon", true);
            root.f_19789_ = 0.0F;
            // Extra inward push that grows toward the centre. At half the zone radius, consume is
            // 0.5 and the added speed is 0.25 × 0.055 = 0.01375.
            double consume = clamp01(1.0D - distance / (horizon * 1.08D));
            motion = motion.m_82549_(gravity.m_82490_(consume * consume * 0.055D));
        } else {
            clearInteriorState(root);
        }
        root.m_20256_(motion);
        root.f_19864_ = true;

        long nowMillis = System.currentTimeMillis();
        long since = root.getPersistentData().m_128454_("CWS_BlackHoleInsideSince");
        // Counts as transited only after at least 50 game ticks inside the zone.
        boolean transited = since > 0L && gameTime - since >= MINIMUM_INTERIOR_TICKS;
        // Moves the entity only within 12% of the horizon radius, once the wall-clock cooldown has
        // expired.
        if (distance < horizon * 0.12D && transited
                && root.getPersistentData().m_128454_("CWS_BlackHoleTransitCooldown") <= nowMillis) {
            Vec3 passDirection = gravity;
            // The exit lies along the inward direction, 1.22 horizon radii past the centre, which
            // is the side opposite the entry. The velocity keeps that same direction, with a speed
            // of at least 0.72.
            Vec3 exit = center.m_82549_(passDirection.m_82490_(horizon * 1.22D));
            root.m_6021_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
            double speed = Math.max(0.72D, velocity.m_82553_() * 0.88D);
            root.m_20256_(passDirection.m_82490_(speed));
            root.getPersistentData().m_128356_("CWS_BlackHoleTransitCooldown", nowMillis + TRANSIT_COOLDOWN_MS);
            // Also sets a separate, shorter 2.5 s cooldown under another key.
            root.getPersistentData().m_128356_("CWS_CosmicTransitionCooldown", nowMillis + 2_500L);
            clearInteriorState(root);
            root.f_19789_ = 0.0F;
            root.f_19864_ = true;
        }
    }

    /**
     * Tilting by tiltX turns the +Y axis toward −Z, and tiltZ turns it toward +X. With both at 0
     * the result is (0, 1, 0).
     */
    private static Vec3 tiltedSpinAxis(float tiltX, float tiltZ) {
        double x = Math.sin(Math.toRadians(tiltZ));
        double z = -Math.sin(Math.toRadians(tiltX));
        double y = Math.cos(Math.toRadians(tiltX)) * Math.cos(Math.toRadians(tiltZ));
        Vec3 axis = new Vec3(x, y, z);
        return axis.m_82556_() < 1.0e-8D ? new Vec3(0.0D, 1.0D, 0.0D) : axis.m_82541_();
    }

    /**
     * Removes both interior keys, which resets the time-inside counter used for the transit check.
     */
    private static void clearInteriorState(Entity entity) {
        entity.getPersistentData().m_128473_("CWS_InsideEventHorizon");
        entity.getPersistentData().m_128473_("CWS_BlackHoleInsideSince");
    }

    /**
     * True for the default space dimension or for any galaxy's space dimension in
     * CosmicManager.SERVER_GALAXIES. The physics applies in no other dimension.
     */
    private static boolean isRegisteredSpaceDimension(ResourceLocation dimension) {
        if (CosmicManager.DEFAULT_SPACE_DIMENSION.equals(dimension)) return true;
        for (GalaxyDefinition galaxy : CosmicManager.SERVER_GALAXIES.values())
            if (galaxy.spaceDimension.equals(dimension)) return true;
        return false;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
