/*
 * Moves entities into and out of planet dimensions from the server tick, and calls
 * SyncPlayerPlanetDataPacket.syncToPlayer for a player on login and on every dimension change. At
 * the end of each server level tick every entity is tested. At or above the height
 * SpaceAltitudeData holds for its dimension, it goes to the dimension whose planet list holds a
 * planet leading here. Inside a planet's sphere, it goes to that planet's destination. Both moves
 * end in the cluster step, which shifts nearby entities by the trigger's own offset and writes the
 * PlanetTeleportCooldown deadline that the tick loop and the cluster step both read.
 */
package net.jalsanex.corewithstuff.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetTouchHandler {

    /**
     * Scale from the sphere around a planet to the destination world: a turned offset of 0.4
     * becomes 20 blocks.
     */
    private static final double PLANET_SCALE_FACTOR = 50.0;
    /**
     * Amount the trigger's bounding box is grown on every side when gathering the cluster, so the
     * search area is a box, not a sphere.
     */
    private static final double CLUSTER_RADIUS = 32.0;
    /**
     * Wall-clock milliseconds; the stored value is an absolute deadline, now plus 15000.
     */
    private static final long COOLDOWN_MS = 15000;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.side == LogicalSide.CLIENT || event.phase == TickEvent.Phase.START) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;

        MinecraftServer server = serverLevel.m_7654_();
        ResourceLocation currentDim = serverLevel.m_46472_().m_135782_();
        SpaceAltitudeData altitudeData = SpaceAltitudeData.get(server);
        // A dimension with no saved entry uses 900.
        double requiredYLevel = altitudeData.dimensionYLevels.getOrDefault(currentDim, 900.0);

        // Null when no planet in any list leads to this dimension, which turns the upward exit off
        // here.
        ResourceLocation spaceDimLoc = getHologramDimensionFor(currentDim);
        List<WorldPlanet> planetsInDim = PlanetManager.SERVER_WORLD_PLANETS.get(currentDim);

        // Copied first so that moving entities out of this level during the loop does not change
        // the collection being walked.
        List<Entity> entities = new ArrayList<>();
        serverLevel.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            // An entity for which m_20159_ holds is skipped here and in the cluster step, so in
            // this handler it only changes dimension as a rider listed by m_20197_ of a moved
            // entity.
            if (entity.m_213877_() || entity.m_20159_()) continue;

            long lastTeleportTime = entity.getPersistentData().m_128454_("PlanetTeleportCooldown");
            if (System.currentTimeMillis() < lastTeleportTime) continue;

            // 1. UZAY TELEPORTASYONU (Y Yüksekliği)
            if (spaceDimLoc != null && !currentDim.equals(spaceDimLoc) && entity.m_20186_() >= requiredYLevel) {
                // Reached only outside the space dimension itself. The flag is read per entity and
                // tick, and the refusal message shows on one tick in 40 of f_19797_.
                if (FeatureFlagManager.hasFlag("builtin/space_travel")) {
                    teleportClusterToSpace(entity, spaceDimLoc, currentDim);
                } else if (entity instanceof ServerPlayer player && entity.f_19797_ % 40 == 0) {
                    player.m_5661_(Component.m_237113_("§cSpace travel is not enabled on this world!"), true);
                }
                // Skips the planet test so an entity never leaves and lands in the same tick.
                continue; 
            }

            // 2. GEZEGENE DÜŞME / İNİŞ TAKİBİ (WorldPlanet Matematiğiyle)
            if (planetsInDim != null && !planetsInDim.isEmpty()) {
                long time = System.currentTimeMillis();
                
                for (WorldPlanet planet : planetsInDim) {
                    // Gezegenin o milisaniyedeki ANLIK 3D koordinatını al (Zincirleme halkalar dahil)
                    Vec3 dynPos = planet.getDynamicPosition(time, planetsInDim);
                    
                    // Half the size is the radius here, without landingRadiusScale. Example: a
                    // planet of size 20 centred at (0,100,0) takes an entity at (6,108,0), whose
                    // distance is 10.
                    double radius = planet.size / 2.0;
                    
                    // Gerçek 3D Küre çarpışması (Uzaynın herhangi bir yerindeyse)
                    if (entity.m_20182_().m_82554_(dynPos) <= radius) {
                        if (FeatureFlagManager.hasFlag("builtin/space_travel")) {
                            teleportClusterToPlanetSurface(entity, planet, dynPos, time);
                            // The first planet in list order wins where spheres overlap.
                            break; // Tek gezegene in
                        } else if (entity instanceof ServerPlayer player && entity.f_19797_ % 40 == 0) {
                            player.m_5661_(Component.m_237113_("§cPlanetary landing is not enabled!"), true);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the key of the first list, in map iteration order, that holds a planet whose
     * destination is planetDim, or null when none does.
     */
    private static ResourceLocation getHologramDimensionFor(ResourceLocation planetDim) {
        for (Map.Entry<ResourceLocation, List<WorldPlanet>> entry : PlanetManager.SERVER_WORLD_PLANETS.entrySet()) {
            if (entry.getValue() == null) continue;
            for (WorldPlanet planet : entry.getValue()) {
                if (planetDim.equals(planet.destination)) return entry.getKey(); 
            }
        }
        return null;
    }

    // --- UZAYA ÇIKIŞ ---
    private static void teleportClusterToSpace(Entity triggerEntity, ResourceLocation spaceDimLoc, ResourceLocation fromDimLoc) {
        // No level for the key means nothing moves and no cooldown is written.
        ServerLevel destLevel = triggerEntity.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, spaceDimLoc));
        if (destLevel == null) return;

        double targetX = triggerEntity.m_20185_();
        double targetY = triggerEntity.m_20186_();
        double targetZ = triggerEntity.m_20189_();

        List<WorldPlanet> spacePlanets = PlanetManager.SERVER_WORLD_PLANETS.get(spaceDimLoc);
        if (spacePlanets != null) {
            for (WorldPlanet planet : spacePlanets) {
                if (planet.destination.equals(fromDimLoc)) {
                    Vec3 dynPos = planet.getDynamicPosition(System.currentTimeMillis(), spacePlanets);
                    double radius = planet.size / 2.0;
                    
                    // 150 blokluk manevra alanı bırakarak dışarı ışınlama
                    double exitAngle = Math.atan2(triggerEntity.m_20189_(), triggerEntity.m_20185_());
                    // exitAngle is the entity's direction from the source origin in X and Z.
                    // Example: x=100, z=100 gives 45°; a planet of size 40 has radius 20 and
                    // distanceOut 170, so the target is about 120.2 blocks out on both X and Z
                    // from the planet centre, level with it. With no planet leading back, the
                    // entity's own coordinates are the target.
                    double distanceOut = radius + 150.0; 
                    
                    targetX = dynPos.f_82479_ + Math.cos(exitAngle) * distanceOut;
                    targetY = dynPos.f_82480_; 
                    targetZ = dynPos.f_82481_ + Math.sin(exitAngle) * distanceOut;
                    break;
                }
            }
        }
        executeClusterTeleport(triggerEntity, destLevel, targetX, targetY, targetZ);
    }

    // --- GEZEGENE İNİŞ (Matris Rotasyon İptalcisi) ---
    private static void teleportClusterToPlanetSurface(Entity triggerEntity, WorldPlanet planet, Vec3 planetPos, long time) {
        ServerLevel destLevel = triggerEntity.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, planet.destination));
        if (destLevel == null) return;

        double dx = triggerEntity.m_20185_() - planetPos.f_82479_;
        double dy = triggerEntity.m_20186_() - planetPos.f_82480_;
        double dz = triggerEntity.m_20189_() - planetPos.f_82481_;

        // The offset from the planet centre is turned back by the planet's current state: spin
        // about Y, then tiltY about Z, then tiltX about X, each negated. The spin is the
        // milliseconds within a 360000 ms cycle, in seconds, times rotationSpeed times 20, so 1500
        // ms at speed 2 gives 60°. Only X and Z of the result are used.
        Vector3f local = new Vector3f((float)dx, (float)dy, (float)dz);
        
        // Gezegenin anlık dönüş açısı (20.0 hız katsayısı ile)
        float rotAngle = (time % 360000L) / 1000.0f * planet.rotationSpeed * 20.0f;
        
        // Matrisi ters yöne çevirerek gerçek (Tilt Düzeltilmiş) koordinatları bul
        local.rotateY((float) Math.toRadians(-rotAngle));
        local.rotateZ((float) Math.toRadians(-planet.tiltY));
        local.rotateX((float) Math.toRadians(-planet.tiltX));

        // Local koordinatları Minecraft evrenine (x50) geri büyüt
        double targetX = local.x * PLANET_SCALE_FACTOR;
        double targetZ = local.z * PLANET_SCALE_FACTOR;
        // Fixed height used when the target dimension has a ceiling (the heightmap would give the roof).
        double targetY = 800.0;

        // Zemini bulmak için Chunk'ı uyandır
        if (!destLevel.m_6042_().f_63856_()) {
            // (int) truncates and >> 4 gives the chunk index, so -20.5 becomes -20 and then -2.
            // Arrival is 15 above the heightmap value.
            destLevel.m_6325_((int)targetX >> 4, (int)targetZ >> 4);
            targetY = destLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int)targetX, (int)targetZ) + 15.0;
        }

        executeClusterTeleport(triggerEntity, destLevel, targetX, targetY, targetZ);
    }

    // --- AKILLI KÜME IŞINLAMASI (Entity Clustering Engine) ---
    public static void executeClusterTeleport(Entity triggerEntity, ServerLevel destLevel, double targetX, double targetY, double targetZ) {
        executeClusterTeleport(triggerEntity, destLevel, targetX, targetY, targetZ, e -> true);
    }

    /**
     * The cluster teleport of a fast-travel jump: besides the player, only the other players,
     * hostile mobs and passive mobs that were chosen come along. True when the player was moved.
     */
    public static boolean executeFastTravelClusterTeleport(ServerPlayer player, ServerLevel destLevel, double targetX, double targetY, double targetZ,
                                                           boolean players, boolean hostiles, boolean passives) {
        // The root vehicle is triggered, so a player who is riding goes with what carries them.
        Entity root = player.m_20201_();
        // The root always passes. Otherwise a Player follows players, an Enemy follows hostiles,
        // any other LivingEntity follows passives, and non-living entities stay. The result
        // concerns the root, which may be a vehicle.
        return executeClusterTeleport(root, destLevel, targetX, targetY, targetZ, e -> e == root
                || (e instanceof Player ? players : e instanceof Enemy ? hostiles : e instanceof LivingEntity && passives));
    }

    /**
     * Example: a trigger taken from (10,200,10) to (0,80,0) gives offset (-10,-120,-10), so a
     * neighbour at (15,201,10) arrives at (5,81,0) and the group keeps its layout.
     */
    private static boolean executeClusterTeleport(Entity triggerEntity, ServerLevel destLevel, double targetX, double targetY, double targetZ,
                                                  Predicate<Entity> include) {
        boolean triggerMoved = false;
        ServerLevel currentLevel = (ServerLevel) triggerEntity.m_9236_();
        
        // Delta Offset Alma
        Vec3 oldTriggerPos = triggerEntity.m_20182_();
        Vec3 newTriggerPos = new Vec3(targetX, targetY, targetZ);
        Vec3 dimensionalOffset = newTriggerPos.m_82546_(oldTriggerPos);

        List<Entity> cluster = currentLevel.m_45933_(triggerEntity, triggerEntity.m_20191_().m_82400_(CLUSTER_RADIUS));
        // Appended so the trigger goes through the same filter and cooldown as its neighbours, all
        // sharing one deadline.
        cluster.add(triggerEntity);

        long newCooldown = System.currentTimeMillis() + COOLDOWN_MS;

        for (Entity e : cluster) {
            if (e.m_20159_() || !include.test(e)) continue;
            if (e.getPersistentData().m_128454_("PlanetTeleportCooldown") >= System.currentTimeMillis()) continue;

            e.getPersistentData().m_128356_("PlanetTeleportCooldown", newCooldown);
            // Set before the move is made, so the result says the trigger was chosen, not that it
            // arrived.
            if (e == triggerEntity) triggerMoved = true;
            Vec3 eNewPos = e.m_20182_().m_82549_(dimensionalOffset);
            // Motion read before the move is put back after it.
            Vec3 currentMotion = e.m_20184_();

            if (currentLevel.m_46472_().equals(destLevel.m_46472_())) {
                // Aynı boyut içi hızlı bağıl ışınlama
                e.m_6021_(eNewPos.f_82479_, eNewPos.f_82480_, eNewPos.f_82481_);
                e.m_20256_(currentMotion);
            } else {
                // Farklı boyuta ışınlama
                // The riders, taken before the move, go into the destination level too and ride
                // again the entity that arrives there.
                List<Entity> passengers = e.m_20197_();
                // Shared with the riders, so each rider is placed at its vehicle's new position
                // with the vehicle's motion.
                ITeleporter teleporter = new ITeleporter() {
                    @Override
                    public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                        // false asks the default repositioning for no portal; a null result leaves
                        // nothing to place.
                        Entity repositioned = repositionEntity.apply(false);
                        if (repositioned != null) {
                            repositioned.m_6021_(eNewPos.f_82479_, eNewPos.f_82480_, eNewPos.f_82481_);
                            repositioned.m_20256_(currentMotion);
                        }
                        return repositioned;
                    }
                };
                Entity moved = e.changeDimension(destLevel, teleporter);
                for (Entity passenger : passengers) {
                    Entity movedPassenger = passenger.changeDimension(destLevel, teleporter);
                    // A rider rides again only when both it and its vehicle arrived.
                    if (moved != null && movedPassenger != null) movedPassenger.m_7998_(moved, true);
                }
            }
        }
        return triggerMoved;
    }

    /**
     * Marks the entered dimension as visited, as a true flag keyed by its id text under
     * cws_visited_planets, then syncs even when the flag was already set.
     */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ResourceLocation dim = event.getTo().m_135782_();
            CompoundTag pd = player.getPersistentData();
            CompoundTag visited = pd.m_128469_("cws_visited_planets");
            if (!visited.m_128471_(dim.toString())) {
                visited.m_128379_(dim.toString(), true);
                // Storing the compound back keeps the flag when the compound read above was not
                // yet held under that key.
                pd.m_128365_("cws_visited_planets", visited);
            }
            // Oyuncu boyut değiştirdiğinde veriyi gönder
            SyncPlayerPlanetDataPacket.syncToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Oyuncu sunucuya girer girmez sahip olduğu keşifleri ona göster
            SyncPlayerPlanetDataPacket.syncToPlayer(player);
        }
    }
}
