/*
 * Client-side static store for arcade minigame high and last scores, the clicker counters and the
 * chosen preview models. The two getters use the selected index to pick one of two five-entry
 * entity type arrays. getOrCreateEntity lazily builds one living entity per type in the current
 * client level and caches it for reuse.
 */
package net.jalsanex.corewithstuff.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArcadeData {
    public static int highScoreRunner = 0;
    public static int highScoreFlappy = 0;
    public static int highScoreTetris = 0;
    public static int highScoreDoom = 0;
    public static int lastScoreDoom = 0;
    public static int highScorePac = 0;
    public static int lastScorePac = 0;
    /**
     * Indexes RUNNER_ENTITIES, so it must stay in 0 to 4; flappyModelIndex likewise indexes
     * FLAPPY_ENTITIES.
     */
    public static int runnerModelIndex = 0;
    public static int flappyModelIndex = 0;
    public static int highScoreVillager = 0;
    public static int lastScoreVillager = 0;
    public static int highScoreSweeper = 0;
    public static int lastScoreSweeper = 0;
    public static int emeralds = 0;
    public static int clickLevel = 0;
    public static int autoLevel = 0;
    public static int rebirths = 0;

    public static int highScoreSilverfish = 0;
    public static int lastScoreSilverfish = 0;

    public static int highScoreGhast = 0;
    public static int lastScoreGhast = 0;

    public static int highScoreJumper = 0;
    public static int lastScoreJumper = 0;

    public static final EntityType<?>[] RUNNER_ENTITIES = {
            EntityType.f_20558_, EntityType.f_20501_, EntityType.f_20524_,
            EntityType.f_20526_, EntityType.f_20511_
    };

    public static final EntityType<?>[] FLAPPY_ENTITIES = {
            EntityType.f_20549_, EntityType.f_20509_, EntityType.f_20550_,
            EntityType.f_20508_, EntityType.f_20453_
    };

    // Önizleme için oluşturulan varlıkları türüne göre saklar
    private static final Map<EntityType<?>, LivingEntity> entityCache = new HashMap<>();

    public static LivingEntity getSelectedRunnerEntity() {
        return getOrCreateEntity(RUNNER_ENTITIES[runnerModelIndex]);
    }

    public static LivingEntity getSelectedFlappyEntity() {
        return getOrCreateEntity(FLAPPY_ENTITIES[flappyModelIndex]);
    }

    /**
     * Returns null when no client level is loaded. The cache is keyed only by type, so an entity
     * created in an earlier level keeps being returned after the level changes.
     */
    private static LivingEntity getOrCreateEntity(EntityType<?> type) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        if (!entityCache.containsKey(type)) {
            // The created entity is cast to LivingEntity; each type is built at most once, on
            // first request.
            LivingEntity entity = (LivingEntity) type.m_20615_(level);
            entityCache.put(type, entity);
        }
        return entityCache.get(type);
    }
}
