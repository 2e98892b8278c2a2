package net.jalsanex.corewithstuff.common;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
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

/**
 * Server-side space travel: lifts entities from a planet dimension into the space dimension that
 * shows it, lands entities that touch a planet in space, and tracks visited dimensions per player.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlanetTouchHandler {

    private static final double PLANET_SCALE_FACTOR = 50.0;
    private static final double CLUSTER_RADIUS = 32.0;
    /**
     * Wall-clock milliseconds, not ticks, so the cooldown keeps running across dimensions and
     * server lag; stored as an absolute expiry time.
     */
    private static final long COOLDOWN_MS = 15000;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level per tick, at END; client levels and the START phase are
        // skipped.
        if (event.side == LogicalSide.CLIENT || event.phase == TickEvent.Phase.START) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;

        MinecraftServer server = serverLevel.getServer();
        ResourceLocation currentDim = serverLevel.dimension().location();
        SpaceAltitudeData altitudeData = SpaceAltitudeData.get(server);
        // Default exit height is 900 when no altitude has been saved for this dimension.
        double requiredYLevel = altitudeData.dimensionYLevels.getOrDefault(currentDim, 900.0);

        // The space dimension is the one that lists a planet whose destination is this dimension;
        // null means this dimension cannot be left by altitude.
        ResourceLocation spaceDimLoc = getHologramDimensionFor(currentDim);
        List<WorldPlanet> planetsInDim = PlanetManager.SERVER_WORLD_PLANETS.get(currentDim);

        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity.isPassenger()) continue;

            // Holds an expiry time; a missing tag reads as 0, which means no cooldown.
            long lastTeleportTime = entity.getPersistentData().getLong("PlanetTeleportCooldown");
            if (System.currentTimeMillis() < lastTeleportTime) continue;

            // 1. UZAY TELEPORTASYONU (Y Yüksekliği)
            if (spaceDimLoc != null && !currentDim.equals(spaceDimLoc) && entity.getY() >= requiredYLevel) {
                if (FeatureFlagManager.hasFlag("builtin/space_travel")) {
                    teleportClusterToSpace(entity, spaceDimLoc, currentDim);
                } else if (entity instanceof ServerPlayer player && entity.tickCount % 40 == 0) {
                    player.displayClientMessage(Component.literal("§cSpace travel is not enabled on this world!"), true);
                }
                // An entity that is above the exit height never also gets a landing check in the
                // same tick.
                continue; 
            }

            // 2. GEZEGENE DÜŞME / İNİŞ TAKİBİ (WorldPlanet Matematiğiyle)
            if (planetsInDim != null && !planetsInDim.isEmpty()) {
                // One timestamp for every planet in the loop, so chained orbits are computed from
                // the same moment.
                long time = System.currentTimeMillis();
                
                for (WorldPlanet planet : planetsInDim) {
                    // Gezegenin o milisaniyedeki ANLIK 3D koordinatını al (Zincirleme halkalar dahil)
                    Vec3 dynPos = planet.getDynamicPosition(time, planetsInDim);
                    
                    double radius = planet.size / 2.0;
                    
                    // Gerçek 3D Küre çarpışması (Uzaynın herhangi bir yerindeyse)
                    if (entity.position().distanceTo(dynPos) <= radius) {
                        if (FeatureFlagManager.hasFlag("builtin/space_travel")) {
                            teleportClusterToPlanetSurface(entity, planet, dynPos, time);
                            break; // Tek gezegene in
                        } else if (entity instanceof ServerPlayer player && entity.tickCount % 40 == 0) {
                            player.displayClientMessage(Component.literal("§cPlanetary landing is not enabled!"), true);
                        }
                        // The first planet hit ends the search, whether or not landing is enabled.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first match in map order; if several space dimensions list the same destination,
     * which one wins depends on map iteration.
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
        ServerLevel destLevel = triggerEntity.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, spaceDimLoc));
        if (destLevel == null) return;

        double targetX = triggerEntity.getX();
        double targetY = triggerEntity.getY();
        double targetZ = triggerEntity.getZ();

        List<WorldPlanet> spacePlanets = PlanetManager.SERVER_WORLD_PLANETS.get(spaceDimLoc);
        if (spacePlanets != null) {
            for (WorldPlanet planet : spacePlanets) {
                // Matches the planet that stands for the dimension being left, so the entity comes
                // out beside it.
                if (planet.destination.equals(fromDimLoc)) {
                    Vec3 dynPos = planet.getDynamicPosition(System.currentTimeMillis(), spacePlanets);
                    double radius = planet.size / 2.0;
                    
                    // 150 blokluk manevra alanı bırakarak dışarı ışınlama
                    double exitAngle = Math.atan2(triggerEntity.getZ(), triggerEntity.getX());
                    // 150 blocks beyond the surface, so the arrival point lies outside the
                    // collision sphere and the entity is not landed again at once.
                    double distanceOut = radius + 150.0; 
                    
                    targetX = dynPos.x + Math.cos(exitAngle) * distanceOut;
                    targetY = dynPos.y; 
                    targetZ = dynPos.z + Math.sin(exitAngle) * distanceOut;
                    break;
                }
            }
        }
        // Without a matching planet the entity keeps its own coordinates in the space dimension.
        executeClusterTeleport(triggerEntity, destLevel, targetX, targetY, targetZ);
    }

    // --- GEZEGENE İNİŞ (Matris Rotasyon İptalcisi) ---
    private static void teleportClusterToPlanetSurface(Entity triggerEntity, WorldPlanet planet, Vec3 planetPos, long time) {
        ServerLevel destLevel = triggerEntity.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, planet.destination));
        if (destLevel == null) return;

        // Offset from the planet centre in space; the inverse rotations below turn it into the
        // planet's own unrotated frame.
        double dx = triggerEntity.getX() - planetPos.x;
        double dy = triggerEntity.getY() - planetPos.y;
        double dz = triggerEntity.getZ() - planetPos.z;

        Vector3f local = new Vector3f((float)dx, (float)dy, (float)dz);
        
        // Gezegenin anlık dönüş açısı (20.0 hız katsayısı ile)
        float rotAngle = (time % 360000L) / 1000.0f * planet.rotationSpeed * 20.0f;
        
        // Matrisi ters yöne çevirerek gerçek (Tilt Düzeltilmiş) koordinatları bul
        local.rotateY((float) Math.toRadians(-rotAngle));
        // Undoes rotations in reverse order: spin first, then Z tilt, then X tilt.
        local.rotateZ((float) Math.toRadians(-planet.tiltY));
        local.rotateX((float) Math.toRadians(-planet.tiltX));

        // Local koordinatları Minecraft evrenine (x50) geri büyüt
        double targetX = local.x * PLANET_SCALE_FACTOR;
        // Times 50 back to world size; for example, a hit 2 blocks east of the centre lands near X
        // = 100.
        double targetZ = local.z * PLANET_SCALE_FACTOR;
        // Fixed height used when the target dimension has no ceiling.
        double targetY = 800.0;

        // Zemini bulmak için Chunk'ı uyandır
        if (destLevel.dimensionType().hasCeiling()) {
            // Loads the target chunk so the heightmap below reads real terrain and not an unloaded
            // zero.
            destLevel.getChunk((int)targetX >> 4, (int)targetZ >> 4);
            // 15 blocks above the highest motion-blocking block.
            targetY = destLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, (int)targetX, (int)targetZ) + 15.0;
        }

        executeClusterTeleport(triggerEntity, destLevel, targetX, targetY, targetZ);
    }

    // --- AKILLI KÜME IŞINLAMASI (Entity Clustering Engine) ---
    public static void executeClusterTeleport(Entity triggerEntity, ServerLevel destLevel, double targetX, double targetY, double targetZ) {
        ServerLevel currentLevel = (ServerLevel) triggerEntity.level();
        
        // Delta Offset Alma
        Vec3 oldTriggerPos = triggerEntity.position();
        Vec3 newTriggerPos = new Vec3(targetX, targetY, targetZ);
        // Moving every entity in the cluster by this one vector keeps their positions relative to
        // each other.
        Vec3 dimensionalOffset = newTriggerPos.subtract(oldTriggerPos);

        // Takes entities within 32 blocks of the trigger's bounding box; the trigger itself is
        // excluded here and added after.
        List<Entity> cluster = currentLevel.getEntities(triggerEntity, triggerEntity.getBoundingBox().inflate(CLUSTER_RADIUS));
        cluster.add(triggerEntity);

        // One expiry time for the whole cluster, so none of them triggers again within the next 15
        // seconds.
        long newCooldown = System.currentTimeMillis() + COOLDOWN_MS;

        for (Entity e : cluster) {
            if (e.isPassenger()) continue;
            // Entities still cooling down stay behind, even though they are close to the trigger.
            if (e.getPersistentData().getLong("PlanetTeleportCooldown") >= System.currentTimeMillis()) continue;

            // Set before the move so the destination level's tick cannot send the entity back
            // right away.
            e.getPersistentData().putLong("PlanetTeleportCooldown", newCooldown);
            Vec3 eNewPos = e.position().add(dimensionalOffset);
            Vec3 currentMotion = e.getDeltaMovement();

            if (currentLevel.dimension().equals(destLevel.dimension())) {
                // Aynı boyut içi hızlı bağıl ışınlama
                e.teleportTo(eNewPos.x, eNewPos.y, eNewPos.z);
                // Teleporting clears velocity, so the earlier motion is put back to keep movement
                // going.
                e.setDeltaMovement(currentMotion);
            } else {
                // Farklı boyuta ışınlama
                e.changeDimension(destLevel, new ITeleporter() {
                    @Override
                    public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                        // false stops vanilla from searching for or building a portal; the
                        // position is then overwritten.
                        Entity repositioned = repositionEntity.apply(false);
                        if (repositioned != null) {
                            repositioned.teleportTo(eNewPos.x, eNewPos.y, eNewPos.z);
                            repositioned.setDeltaMovement(currentMotion);
                        }
                        return repositioned;
                    }
                });
            }
        }
    }

    /**
     * Marks the destination dimension as visited in the player's persistent data, then syncs
     * planet data to the client.
     */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ResourceLocation dim = event.getTo().location();
            CompoundTag pd = player.getPersistentData();
            CompoundTag visited = pd.getCompound("cws_visited_planets");
            if (!visited.getBoolean(dim.toString())) {
                visited.putBoolean(dim.toString(), true);
                // Written back because the compound from getCompound may be a new empty tag that
                // is not yet attached.
                pd.put("cws_visited_planets", visited);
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
