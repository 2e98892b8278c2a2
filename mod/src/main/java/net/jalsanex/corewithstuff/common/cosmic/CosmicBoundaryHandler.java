/*
 * Moves players between a universe dimension, the galaxy space dimensions inside it, and the solar
 * systems within those spaces. A Forge player-tick handler first checks a cooldown deadline stored
 * in the root entity's persistent data. In a universe dimension it tries to enter the nearest
 * galaxy in range; in a registered space dimension it checks whether the player has crossed the
 * nearest system's exit boundary. requestLeaveSolarSystem offers the same exit on demand and
 * reports each refusal. Both directions store the selected galaxy and system and set the cooldown
 * before handing the move to PlanetTouchHandler.executeClusterTeleport, while system centers and
 * extents are recomputed on each call from planet positions at the current game time.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetTouchHandler;
import net.jalsanex.corewithstuff.common.WorldPlanet;

/**
 * Registered on the Forge bus, so the static onPlayerTick receives player tick events without
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CosmicBoundaryHandler {
    /**
     * Milliseconds added to wall-clock time after a transition; a jump at now=10000 blocks further
     * transitions until 15000.
     */
    private static final long COOLDOWN_MS = 5000L;
    /**
     * Blocks added beyond the farthest member planet's reach when sizing the automatic exit
     * boundary.
     */
    private static final double ENVELOPE_PADDING = 4096.0D;

    private CosmicBoundaryHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, and stops when m_5776_ on the player's level is true.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Throttles checks to ticks where the player's f_19797_ counter is a multiple of 5, which
        // limits the planet scans below.
        if ((player.f_19797_ % 5) != 0) return;

        // Cooldown and selection data are read and written on this root entity, and the root is
        // what gets teleported.
        Entity root = player.m_20201_();
        long now = System.currentTimeMillis();
        // The stored value is an absolute wall-clock deadline in milliseconds, so it compares
        // directly with now.
        if (root.getPersistentData().m_128454_("CWS_CosmicTransitionCooldown") > now) return;

        ResourceLocation current = player.m_284548_().m_46472_().m_135782_();
        // A universe dimension takes precedence: galaxy entry is tried and the exit path is
        // skipped on that tick.
        UniverseDefinition universeHere = findUniverseByDimension(current);
        if (universeHere != null) {
            tryEnterGalaxy(player, root, universeHere, now);
            return;
        }

        // Dimensions that no galaxy names as its space dimension are ignored.
        if (!isRegisteredSpaceDimension(current)) return;
        tryAutomaticSolarSystemExit(player, root, current, now);
    }

    /**
     * Manual exit; returns true only when the teleport is issued, and each refusal sends the
     * player a message.
     */
    public static boolean requestLeaveSolarSystem(ServerPlayer player) {
        if (player == null) return false;
        Entity root = player.m_20201_();
        long now = System.currentTimeMillis();
        long cooldown = root.getPersistentData().m_128454_("CWS_CosmicTransitionCooldown");
        if (cooldown > now) {
            // Remaining time in seconds, floored at 0.1: 2340 ms left shows "2.3s", and 40 ms
            // shows "0.1s".
            double seconds = Math.max(0.1D, (cooldown - now) / 1000.0D);
            player.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "Cosmic drive cooling down: %.1fs", seconds)), true);
            return false;
        }

        ResourceLocation current = player.m_284548_().m_46472_().m_135782_();
        SystemAnchor anchor = findNearestSystemAnchor(current, player.m_20182_());
        if (anchor == null) {
            player.m_5661_(Component.m_237113_("No registered solar system found here."), true);
            return false;
        }
        // The galaxy's exit mode alone decides whether this button path may be used; radius and
        // height are not checked here.
        if (!anchor.galaxy.systemExitMode.allowsButton()) {
            player.m_5661_(Component.m_237113_("Manual system exit is disabled for " + anchor.galaxy.displayName + "."), true);
            return false;
        }

        return exitToUniverse(player, root, anchor, now, true);
    }

    /**
     * Needs an anchor in this dimension and an exit mode that allows a radius or height test;
     * otherwise nothing happens.
     */
    private static void tryAutomaticSolarSystemExit(ServerPlayer player, Entity root, ResourceLocation spaceDimension, long now) {
        SystemAnchor anchor = findNearestSystemAnchor(spaceDimension, player.m_20182_());
        if (anchor == null) {
            return;
        }
        GalaxyDefinition.SystemExitMode mode = anchor.galaxy.systemExitMode;
        if (!mode.allowsRadius() && !mode.allowsHeight()) {
            return;
        }

        Vec3 fromCenter = player.m_20182_().m_82546_(anchor.center);
        // Horizontal distance from the center leaves out the vertical part, so it matches the
        // anchor's horizontalExtent.
        double horizontal = Math.sqrt(fromCenter.f_82479_ * fromCenter.f_82479_ + fromCenter.f_82481_ * fromCenter.f_82481_);

        // The boundary never lies inside the system's own planets plus padding
        boolean tooFar = false;
        // A non-positive configured radius disables this test even when the mode allows it.
        if (mode.allowsRadius() && anchor.galaxy.systemExitRadius > 0.0D) {
            // The boundary is the larger of the configured radius and the envelope plus padding:
            // radius 2000 with extent 3000 gives max(2000, 7096) = 7096.
            double horizontalBoundary = Math.max(anchor.galaxy.systemExitRadius, anchor.horizontalExtent + ENVELOPE_PADDING);
            tooFar = horizontal > horizontalBoundary;
        }
        boolean tooVertical = false;
        if (mode.allowsHeight() && anchor.galaxy.systemExitHeight > 0.0D) {
            double verticalBoundary = Math.max(anchor.galaxy.systemExitHeight, anchor.verticalExtent + ENVELOPE_PADDING);
            // Uses the absolute vertical offset, so leaving above or below the center both count.
            tooVertical = Math.abs(fromCenter.f_82480_) > verticalBoundary;
        }
        if (!tooFar && !tooVertical) return;

        exitToUniverse(player, root, anchor, now, false);
    }

    /**
     * Final step for both manual and automatic exits; manualRequest only decides whether failures
     * are reported, so automatic failures stay silent and are retried on a later throttled tick.
     */
    private static boolean exitToUniverse(ServerPlayer player, Entity root, SystemAnchor anchor, long now, boolean manualRequest) {
        UniverseDefinition universe = CosmicManager.SERVER_UNIVERSES.get(anchor.galaxy.universe);
        if (universe == null) {
            if (manualRequest) player.m_5661_(Component.m_237113_("The destination universe is not registered."), true);
            return false;
        }

        // Both failure returns happen before any persistent data is written, so a failed exit sets
        // no cooldown.
        ServerLevel destination = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, universe.dimension));
        if (destination == null) {
            if (manualRequest) player.m_5661_(Component.m_237113_("The universe dimension is not loaded."), true);
            return false;
        }

        // The exit side follows the player's horizontal offset from the system center, so they
        // reappear on the matching side of the galaxy.
        Vec3 fromCenter = player.m_20182_().m_82546_(anchor.center);
        Vec3 direction = new Vec3(fromCenter.f_82479_, 0.0D, fromCenter.f_82481_);
        // When standing on the center, falls back to the flattened look direction, then to
        // (1,0,0), so a zero vector never reaches m_82541_.
        if (direction.m_82556_() < 1.0E-6D) {
            Vec3 look = player.m_20154_();
            direction = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        }
        direction = direction.m_82541_();

        // Place the player just outside the galaxy's entry radius so they are not pulled straight back in
        double standOff = anchor.galaxy.enterRadius * 1.55D + 128.0D;
        // With enterRadius 1000, standOff is 1000 × 1.55 + 128 = 1678 blocks from the galaxy
        // position along the exit direction.
        Vec3 target = anchor.galaxy.position.m_82549_(direction.m_82490_(standOff));
        // Storing the system lets a later tryEnterGalaxy into this galaxy reuse it as the
        // preferred system.
        root.getPersistentData().m_128359_("CWS_SelectedGalaxy", anchor.galaxy.id.toString());
        root.getPersistentData().m_128359_("CWS_SelectedSystem", anchor.system);
        root.getPersistentData().m_128356_("CWS_CosmicTransitionCooldown", now + COOLDOWN_MS);

        PlanetTouchHandler.executeClusterTeleport(root, destination, target.f_82479_, target.f_82480_, target.f_82481_);
        return true;
    }

    /**
     * Picks the nearest galaxy belonging to this universe and enters only when the player is
     * within its enterRadius.
     */
    private static void tryEnterGalaxy(ServerPlayer player, Entity root, UniverseDefinition universe, long now) {
        GalaxyDefinition nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (GalaxyDefinition galaxy : CosmicManager.SERVER_GALAXIES.values()) {
            if (!galaxy.universe.equals(universe.id)) continue;
            double distance = galaxy.position.m_82554_(player.m_20182_());
            if (distance < nearestDistance) {
                nearest = galaxy;
                nearestDistance = distance;
            }
        }
        // Only a strictly smaller distance replaces the best, so ties keep the galaxy met first.
        if (nearest == null || nearestDistance > nearest.enterRadius) return;

        ServerLevel destination = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, nearest.spaceDimension));
        if (destination == null) return;

        // Reuses the stored system if the galaxy lists it, ignoring case. Otherwise it takes the
        // first listed system, or "" when none are listed, which makes findSystemCenter use the
        // galaxy's planets.
        String preferredSystem = root.getPersistentData().m_128461_("CWS_SelectedSystem");
        String system = containsIgnoreCase(nearest.systems, preferredSystem) ? preferredSystem : (nearest.systems.isEmpty() ? "" : nearest.systems.get(0));
        Vec3 center = findSystemCenter(nearest.spaceDimension, system, nearest);
        Vec3 velocity = root.m_20184_();
        // The arrival side follows the root's horizontal velocity, then the player's offset from
        // the galaxy position, then (1,0,0).
        Vec3 direction = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
        if (direction.m_82556_() < 1.0E-6D) {
            direction = player.m_20182_().m_82546_(nearest.position);
            direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        }
        if (direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        }
        direction = direction.m_82541_();
        // The direction has no vertical part, so arrival keeps the center's height and lies
        // systemEntryDistance away horizontally.
        Vec3 target = center.m_82549_(direction.m_82490_(nearest.systemEntryDistance));

        root.getPersistentData().m_128359_("CWS_SelectedGalaxy", nearest.id.toString());
        root.getPersistentData().m_128359_("CWS_SelectedSystem", system);
        root.getPersistentData().m_128356_("CWS_CosmicTransitionCooldown", now + COOLDOWN_MS);
        PlanetTouchHandler.executeClusterTeleport(root, destination, target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /**
     * Searches every galaxy whose space dimension matches, treating a galaxy without systems as
     * one unnamed system "". The envelope is computed only when a candidate becomes the new best.
     */
    private static SystemAnchor findNearestSystemAnchor(ResourceLocation spaceDimension, Vec3 position) {
        SystemAnchor best = null;
        double bestDistance = Double.MAX_VALUE;
        for (GalaxyDefinition galaxy : CosmicManager.SERVER_GALAXIES.values()) {
            if (!galaxy.spaceDimension.equals(spaceDimension)) continue;
            if (galaxy.systems.isEmpty()) {
                Vec3 center = findSystemCenter(spaceDimension, "", galaxy);
                // The smallest m_82557_ value across all candidates wins.
                double d = center.m_82557_(position);
                if (d < bestDistance) {
                    bestDistance = d;
                    SystemEnvelope envelope = findSystemEnvelope(spaceDimension, "", galaxy, center);
                    best = new SystemAnchor(galaxy, "", center, envelope.horizontalExtent, envelope.verticalExtent);
                }
                continue;
            }
            for (String system : galaxy.systems) {
                Vec3 center = findSystemCenter(spaceDimension, system, galaxy);
                double d = center.m_82557_(position);
                if (d < bestDistance) {
                    bestDistance = d;
                    SystemEnvelope envelope = findSystemEnvelope(spaceDimension, system, galaxy, center);
                    best = new SystemAnchor(galaxy, system, center, envelope.horizontalExtent, envelope.verticalExtent);
                }
            }
        }
        return best;
    }

    private static Vec3 findSystemCenter(ResourceLocation spaceDimension, String system, GalaxyDefinition fallbackGalaxy) {
        List<WorldPlanet> all = PlanetManager.SERVER_WORLD_PLANETS.get(spaceDimension);
        if (all == null || all.isEmpty()) {
            // With no planets recorded for the dimension, the galaxy's entryPosition is used, or
            // (0, 800, 0) when that is null.
            return fallbackGalaxy.entryPosition != null ? fallbackGalaxy.entryPosition : new Vec3(0.0D, 800.0D, 0.0D);
        }

        Set<ResourceLocation> members = new HashSet<>();
        // A named system takes its members from SERVER_SYSTEMS, and the galaxy's planets are used
        // otherwise. If both are empty, every planet in the dimension counts.
        if (system != null && !system.isBlank()) {
            List<ResourceLocation> listed = PlanetManager.SERVER_SYSTEMS.get(system);
            if (listed != null) members.addAll(listed);
        }
        if (members.isEmpty()) members.addAll(fallbackGalaxy.planets);

        // Average of the member planets' current orbital positions
        double time = ServerLifecycleHooks.getCurrentServer() == null ? 0.0D : ServerLifecycleHooks.getCurrentServer().m_129783_().m_46467_();
        Vec3 sum = Vec3.f_82478_;
        int count = 0;
        for (WorldPlanet planet : all) {
            if (!members.isEmpty() && !members.contains(planet.destination)) continue;
            sum = sum.m_82549_(planet.getDynamicPositionFromGameTime(time, all));
            count++;
        }
        // Reached when members were named but none appear in the dimension's planet list.
        if (count <= 0) return fallbackGalaxy.entryPosition != null ? fallbackGalaxy.entryPosition : new Vec3(0.0D, 800.0D, 0.0D);
        // Planets at (0,0,0) and (100,0,200) give a center of (50,0,100).
        return sum.m_82490_(1.0D / count);
    }

    private static SystemEnvelope findSystemEnvelope(ResourceLocation spaceDimension, String system, GalaxyDefinition fallbackGalaxy, Vec3 center) {
        List<WorldPlanet> all = PlanetManager.SERVER_WORLD_PLANETS.get(spaceDimension);
        // Zero extents make the exit boundary max(configured value, 4096).
        if (all == null || all.isEmpty()) return new SystemEnvelope(0.0D, 0.0D);

        Set<ResourceLocation> members = new HashSet<>();
        if (system != null && !system.isBlank()) {
            List<ResourceLocation> listed = PlanetManager.SERVER_SYSTEMS.get(system);
            if (listed != null) members.addAll(listed);
        }
        if (members.isEmpty()) members.addAll(fallbackGalaxy.planets);

        double time = ServerLifecycleHooks.getCurrentServer() == null ? 0.0D : ServerLifecycleHooks.getCurrentServer().m_129783_().m_46467_();
        double horizontalExtent = 0.0D;
        double verticalExtent = 0.0D;
        for (WorldPlanet planet : all) {
            if (!members.isEmpty() && !members.contains(planet.destination)) continue;
            Vec3 position = planet.getDynamicPositionFromGameTime(time, all);
            // A planet's reach is the larger of its landing radius and half its shadow diameter.
            double radius = Math.max(planet.getLandingRadius(), planet.getShadowDiameter() * 0.5D);
            double dx = position.f_82479_ - center.f_82479_;
            double dz = position.f_82481_ - center.f_82481_;
            // A planet 300 blocks from the center horizontally, with reach 50, gives a horizontal
            // extent of at least 350.
            horizontalExtent = Math.max(horizontalExtent, Math.sqrt(dx * dx + dz * dz) + radius);
            verticalExtent = Math.max(verticalExtent, Math.abs(position.f_82480_ - center.f_82480_) + radius);
        }
        return new SystemEnvelope(horizontalExtent, verticalExtent);
    }

    /**
     * Returns the first universe whose dimension matches, in the map's iteration order.
     */
    private static UniverseDefinition findUniverseByDimension(ResourceLocation dimension) {
        for (UniverseDefinition universe : CosmicManager.SERVER_UNIVERSES.values()) {
            if (universe.dimension.equals(dimension)) return universe;
        }
        return null;
    }

    private static boolean isRegisteredSpaceDimension(ResourceLocation dimension) {
        for (GalaxyDefinition galaxy : CosmicManager.SERVER_GALAXIES.values()) {
            if (galaxy.spaceDimension.equals(dimension)) return true;
        }
        return false;
    }

    /**
     * A null or blank target never matches, so an empty stored selection falls through to the
     * first listed system.
     */
    private static boolean containsIgnoreCase(List<String> list, String target) {
        if (target == null || target.isBlank()) return false;
        for (String value : list) {
            if (value.equalsIgnoreCase(target)) return true;
        }
        return false;
    }

    /**
     * A chosen system, its galaxy, center and extents, gathered so the exit checks and
     * exitToUniverse need no second planet scan.
     */
    private record SystemAnchor(GalaxyDefinition galaxy, String system, Vec3 center, double horizontalExtent, double verticalExtent) {
    }

    private record SystemEnvelope(double horizontalExtent, double verticalExtent) {
    }
}
