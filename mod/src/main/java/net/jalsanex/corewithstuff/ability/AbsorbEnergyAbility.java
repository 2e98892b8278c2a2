/*
 * Palladium ability that, while enabled on a server player, drains Forge energy each tick and adds
 * the total to a scoreboard objective. Energy comes from block entities and dropped item stacks
 * inside a box around the player, and optionally from held items. A per-aura flag in the player's
 * persistent data detects edges: the enabling tick starts the aura, and the first disabled tick
 * removes it and can reset the score; lastTick reuses that disabled path. Aura settings live under
 * cws_auras and reach the player and trackers as SyncAuraPacket, mode 0 to add and 1 to remove.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.events.ScoreboardSyncEvent;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAuraPacket;
import net.jalsanex.corewithstuff.network.SyncOverlayScorePacket;

public class AbsorbEnergyAbility extends Ability {
    /**
     * Half-extent of the scan in blocks. Radius 4 spans 9 blocks per axis before direction
     * trimming.
     */
    public static final PalladiumProperty<Integer> RADIUS = new IntegerProperty("radius").configurable("How many blocks in each direction to scan.");
    /**
     * Matched in lower case. An unknown value keeps the full box and behaves like all.
     */
    public static final PalladiumProperty<String> DIRECTIONS = new StringProperty("directions").configurable("The direction (all, above, below, north, south, east, west, look).");
    /**
     * If no objective has this name, energy is still drained but the total is not recorded
     * anywhere.
     */
    public static final PalladiumProperty<String> OBJECTIVE = new StringProperty("objective").configurable("The scoreboard objective.");
    public static final PalladiumProperty<Boolean> ITEM_FE = new BooleanProperty("item_fe").configurable("Absorb from held items.");
    public static final PalladiumProperty<Boolean> DROPPED_ITEMS_FE = new BooleanProperty("dropped_items_fe").configurable("Absorb from dropped items.");
    public static final PalladiumProperty<Boolean> BLOCK_FE = new BooleanProperty("block_fe").configurable("Absorb from nearby blocks.");

    public static final PalladiumProperty<Boolean> RESET_ON_FINISH = new BooleanProperty("reset_on_finish").configurable("Reset scoreboard to 0 when finished.");
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("Play sound when absorbed.");
    public static final PalladiumProperty<String> SOUND_EVENT = new StringProperty("sound_event").configurable("Sound to play.");

    public static final PalladiumProperty<Boolean> SHOW_PARTICLES = new BooleanProperty("show_particles").configurable("Toggle custom aura particles.");

    /**
     * Keys the edge flag, the tracking flag and the cws_auras entry, so two instances with the
     * same id share all three.
     */
    public static final PalladiumProperty<String> AURA_ID = new StringProperty("aura_id").configurable("Unique ID for this aura layer.");
    public static final PalladiumProperty<String> PARTICLE_TYPE = new StringProperty("particle_type").configurable("Type (bounce, float, etc.)");
    public static final PalladiumProperty<String> PARTICLE_SHAPE = new StringProperty("particle_shape").configurable("Shape (circle, star, etc.)");
    public static final PalladiumProperty<String> AURA_TYPE = new StringProperty("aura_type").configurable("Aura style (wings, halo, aura, etc.)");
    /**
     * Parsed as hex after removing #; text that fails to parse falls back to white.
     */
    public static final PalladiumProperty<String> START_HEX = new StringProperty("start_hex").configurable("Hex color code (#FFFFFF)");
    public static final PalladiumProperty<Integer> COUNT = new IntegerProperty("count").configurable("Particle count.");
    public static final PalladiumProperty<Double> PARTICLE_SIZE = new DoubleProperty("particle_size").configurable("Size.");
    public static final PalladiumProperty<Double> VISIBILITY = new DoubleProperty("visibility").configurable("Visibility radius.");




    public AbsorbEnergyAbility() {
        this.withProperty(RADIUS, 4)
                .withProperty(DIRECTIONS, "all")
                .withProperty(OBJECTIVE, "absorbed_fe")
                .withProperty(ITEM_FE, false)
                .withProperty(DROPPED_ITEMS_FE, true)
                .withProperty(BLOCK_FE, true)
                .withProperty(RESET_ON_FINISH, true)
                .withProperty(PLAY_SOUND, true)
                .withProperty(SOUND_EVENT, "minecraft:block.fire.extinguish")
                .withProperty(SHOW_PARTICLES, true)
                .withProperty(AURA_ID, "absorb_aura")
                .withProperty(PARTICLE_TYPE, "smoke")
                .withProperty(PARTICLE_SHAPE, "circle")
                .withProperty(AURA_TYPE, "aura")
                .withProperty(START_HEX, "#FFFFFF")
                .withProperty(COUNT, 10)
                .withProperty(PARTICLE_SIZE, 1.0)
                .withProperty(VISIBILITY, 1.0);
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Forcing enabled to false takes the deactivation branch, which removes the aura and
        // resets the score only if the edge flag is still set.
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Non-players return here. The level is cast to ServerLevel next, which this side check
        // must guarantee.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        ServerLevel level = (ServerLevel) player.m_9236_();
        CompoundTag pData = player.getPersistentData();
        String auraId = instance.getProperty(AURA_ID);
        // For example, aura id absorb_aura gives cws_aura_active_absorb_aura.
        String trackingKey = "cws_aura_active_" + auraId;

        // --- Particle/Aura Logic ---
        pData.m_128471_(trackingKey);
        // The enabled/disabled edge flag uses one key per aura id, so instances of this ability
        // with different AURA_ID values track their state separately.
        String edgeKey = "absorb_fe_was_enabled_" + auraId;
        // A flag saved under the old shared key is carried over to this aura's key once.
        if (pData.m_128441_("absorb_fe_was_enabled")) {
            // Copies the old value, then deletes the old key, so this carry-over runs on one tick
            // only.
            pData.m_128379_(edgeKey, pData.m_128471_("absorb_fe_was_enabled"));
            pData.m_128473_("absorb_fe_was_enabled");
        }
        // A missing key reads as false, so a player with no saved flag treats the first enabled
        // tick as an activation.
        boolean wasEnabled = pData.m_128471_(edgeKey);

        // Trigger Activation Effects
        if (enabled && !wasEnabled) {
            // The flag is set before building the aura, so activation runs once per enable edge.
            // Absorption still runs on this same tick after the branch.
            pData.m_128379_(edgeKey, true);
            // With particles off, no aura entry is written. Deactivation then finds no entry and
            // sends no removal packet.
            if (instance.getProperty(SHOW_PARTICLES)) {
                activateCustomAura(player, instance, pData, auraId, trackingKey);
            }
        }
        // Trigger Deactivation & Score Reset Logic
        else if (!enabled && wasEnabled) {
            pData.m_128379_(edgeKey, false);
            // Runs before the score reset, so the aura is removed even when no objective exists.
            deactivateCustomAura(player, pData, auraId, trackingKey);

            // The reset clears the scoreboard, the persisted cache key and the sync event's cache,
            // then sends 0 to the overlay, so all four agree.
            if (instance.getProperty(RESET_ON_FINISH)) {
                String objectiveName = instance.getProperty(OBJECTIVE);
                // A missing objective skips the whole reset.
                Objective obj = player.m_36329_().m_83477_(objectiveName);
                if (obj != null) {
                    // 1. Minecraft Skor Tablosunu Sıfırla
                    player.m_36329_().m_83471_(player.m_6302_(), obj).m_83402_(0);

                    // 2. Cache'i ve Overlay'i Sıfırla
                    String cacheKey = "cws_last_score_" + objectiveName;
                    // With the default objective this key is cws_last_score_absorbed_fe.
                    player.getPersistentData().m_128405_(cacheKey, 0);
                    ScoreboardSyncEvent.updateCacheManually(player, objectiveName, 0);
                    // Only the owning player gets the overlay update, unlike the aura packets,
                    // which also go to trackers.
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncOverlayScorePacket(objectiveName, 0));
                }
            }
            return; // Sıfırlandıktan sonra emilim yapma
        }

        // Absorption Logic
        if (!enabled) return;
        // Reached on every enabled tick, including the activation tick.
        performAbsorption(player, level, instance);
    }

    private void performAbsorption(ServerPlayer player, ServerLevel level, AbilityInstance instance) {
        int radius = instance.getProperty(RADIUS);
        // Lower-cased so the switch matches regardless of how the property was written.
        String dirProperty = instance.getProperty(DIRECTIONS).toLowerCase();

        if (dirProperty.equals("look")) {
            // look becomes a name taken from the player's facing, which then goes through the same
            // switch.
            dirProperty = player.m_6350_().m_122433_();
        }

        int minX = -radius, minY = -radius, minZ = -radius;
        int maxX = radius, maxY = radius, maxZ = radius;

        // Each direction zeroes one bound and keeps the player's own layer. For example, radius 4
        // with north gives z from -4 to 0, a 9 by 9 by 5 block volume. Unmatched strings keep the
        // full cube.
        switch (dirProperty) {
            case "above" -> minY = 0;
            case "below" -> maxY = 0;
            case "north" -> maxZ = 0;
            case "south" -> minZ = 0;
            case "west"  -> maxX = 0;
            case "east"  -> minX = 0;
        }

        BlockPos centerPos = player.m_20183_();
        // The entity box adds 1 to each max corner because the block loop is inclusive on both
        // ends. At radius 4, both cover 9 blocks per axis.
        AABB scanBox = new AABB(centerPos.m_7918_(minX, minY, minZ), centerPos.m_7918_(maxX + 1, maxY + 1, maxZ + 1));
        int totalAbsorbed = 0;

        if (instance.getProperty(BLOCK_FE)) {
            // Walks every position in the inclusive box, for example 729 positions at radius 4 in
            // all directions.
            for (BlockPos pos : BlockPos.m_121940_(centerPos.m_7918_(minX, minY, minZ), centerPos.m_7918_(maxX, maxY, maxZ))) {
                BlockEntity be = level.m_7702_(pos);
                if (be != null) {
                    // The one-element array lets the lambda hand out the amount. It stays 0 when
                    // there is no energy capability.
                    int[] ext = {0};
                    // Requests Integer.MAX_VALUE with simulate false, so each storage gives up as
                    // much as its own extract limit allows in one call.
                    be.getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> ext[0] = storage.extractEnergy(Integer.MAX_VALUE, false));
                    totalAbsorbed += ext[0];
                }
            }
        }

        if (instance.getProperty(DROPPED_ITEMS_FE)) {
            // Uses the same scan box, so dropped items are gathered from the same area as the
            // block loop.
            for (ItemEntity ie : level.m_45976_(ItemEntity.class, scanBox)) {
                int[] ext = {0};
                ie.m_32055_().getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> ext[0] = storage.extractEnergy(Integer.MAX_VALUE, false));
                totalAbsorbed += ext[0];
            }
        }

        if (instance.getProperty(ITEM_FE)) {
            // Drains both the main hand and the off hand.
            for (InteractionHand hand : InteractionHand.values()) {
                int[] ext = {0};
                player.m_21120_(hand).getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> ext[0] = storage.extractEnergy(Integer.MAX_VALUE, false));
                totalAbsorbed += ext[0];
            }
        }

        // Ticks that absorb nothing write no score and play no sound.
        if (totalAbsorbed > 0) {
            Objective obj = player.m_36329_().m_83477_(instance.getProperty(OBJECTIVE));
            if (obj != null) {
                // Read then write, for example a score of 100 plus 250 absorbed stores 350.
                int score = player.m_36329_().m_83471_(player.m_6302_(), obj).m_83400_();
                player.m_36329_().m_83471_(player.m_6302_(), obj).m_83402_(score + totalAbsorbed);
            }
            if (instance.getProperty(PLAY_SOUND)) {
                // The null check skips ids the sound registry does not hold.
                SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(instance.getProperty(SOUND_EVENT)));
                // Played at the player's position at volume 0.5 and pitch 1.5. The null first
                // argument means no player is excluded from hearing it.
                if (sound != null) level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 0.5f, 1.5f);
            }
        }
    }

    private void activateCustomAura(ServerPlayer player, AbilityInstance instance, CompoundTag pData, String auraId, String trackingKey) {
        // The tracking flag is set before the aura data is built.
        pData.m_128379_(trackingKey, true);
        String pType = instance.getProperty(PARTICLE_TYPE);
        String pShape = instance.getProperty(PARTICLE_SHAPE);
        String aType = instance.getProperty(AURA_TYPE);
        String hexStr = instance.getProperty(START_HEX).replace("#", "");
        int count = instance.getProperty(COUNT);
        float size = instance.getProperty(PARTICLE_SIZE).floatValue();
        float radius = instance.getProperty(VISIBILITY).floatValue();

        int color;
        // For example, #FF8800 becomes FF8800 and parses to 0xFF8800. An eight-digit value above
        // 7FFFFFFF fails and falls back to white.
        try { color = Integer.parseInt(hexStr, 16); }
        catch (NumberFormatException e) { color = 0xFFFFFF; }

        // Maps aura ids to their settings. Writing an existing id replaces its entry, and the
        // compound is put back so the map is stored even when it did not exist yet.
        CompoundTag allAuras = pData.m_128469_("cws_auras");
        CompoundTag auraTag = new CompoundTag();
        auraTag.m_128359_("pType", pType); auraTag.m_128359_("pShape", pShape); auraTag.m_128359_("aType", aType);
        auraTag.m_128405_("color", color); auraTag.m_128405_("count", count); auraTag.m_128350_("size", size);
        auraTag.m_128350_("radius", radius);
        allAuras.m_128365_(auraId, auraTag);
        pData.m_128365_("cws_auras", allAuras);

        // Mode 0 adds or replaces this aura, and goes to the player and everyone tracking them.
        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SyncAuraPacket(0, player.m_20148_(), auraId, pType, pShape, aType, color, count, size, radius));
    }

    private void deactivateCustomAura(ServerPlayer player, CompoundTag pData, String auraId, String trackingKey) {
        // Cleared whether or not an aura entry existed.
        pData.m_128379_(trackingKey, false);
        CompoundTag allAuras = pData.m_128469_("cws_auras");
        // Only an existing entry is removed and announced, so disabling without particles sends no
        // packet.
        if (allAuras.m_128441_(auraId)) {
            allAuras.m_128473_(auraId); pData.m_128365_("cws_auras", allAuras);
            // Mode 1 carries the player's id and the aura id; the other fields are sent empty or
            // zero.
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new SyncAuraPacket(1, player.m_20148_(), auraId, "", "", "", 0, 0, 0f, 0f));
        }
    }
}
