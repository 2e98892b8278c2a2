/*
 * Spends a player's scoreboard score as Forge energy. While the ability is on, each server tick
 * offers up to the current score to energy storages in held items, then dropped items in a box
 * around the player, then block entities in that box, and writes back what was not accepted.
 * Persistent player data records the last enabled state per aura id, so the turn-on and turn-off
 * steps run once. Turning on stores and broadcasts an aura description. Turning off removes it and
 * can zero the score and its synced copies. Transfers can be marked by vanilla particles flying
 * from the player toward each receiver, and by a sound.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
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

public class ChargeEnergyAbility extends Ability {

    /**
     * RADIUS applies on each axis around the player's block, so a radius of 4 gives a 9 by 9 by 9
     * block cube before DIRECTIONS trims it.
     */
    public static final PalladiumProperty<Integer> RADIUS = new IntegerProperty("radius").configurable("How many blocks in each direction to scan.");
    public static final PalladiumProperty<String> DIRECTIONS = new StringProperty("directions").configurable("The direction of where you are charging fe (all, above, below, north, south, east, west, look).");
    public static final PalladiumProperty<String> OBJECTIVE = new StringProperty("objective").configurable("The scoreboard objective.");
    public static final PalladiumProperty<Boolean> ITEM_FE = new BooleanProperty("item_fe").configurable("Lets you charge fe items you hold.");
    public static final PalladiumProperty<Boolean> DROPPED_ITEMS_FE = new BooleanProperty("dropped_items_fe").configurable("Lets you charge fe dropped items.");
    public static final PalladiumProperty<Boolean> BLOCK_FE = new BooleanProperty("block_fe").configurable("Lets you charge fe blocks near you.");
    /**
     * A name that is not a registered particle, or the text "null", makes spawnParticles return
     * without sending anything.
     */
    public static final PalladiumProperty<String> PARTICLES = new StringProperty("particles").configurable("What vanilla particle(s) shoot when you charge fe.");
    public static final PalladiumProperty<Boolean> RESET_ON_FINISH = new BooleanProperty("reset_on_finish").configurable("If true, resets the scoreboard to 0 when the ability ends.");

    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("If true, plays a sound when fe is charged.");
    public static final PalladiumProperty<String> SOUND_EVENT = new StringProperty("sound_event").configurable("The sound event to play when charging.");

    /**
     * Read when the ability turns on, to decide whether to store the aura, and on each transfer,
     * to decide on flying particles; turning off clears any stored aura regardless of it.
     */
    public static final PalladiumProperty<Boolean> SHOW_PARTICLES = new BooleanProperty("show_particles").configurable("Toggle custom aura particles and vanilla flying particles.");

    /**
     * AURA_ID keys the stored aura tag, the tracking flag and the was-enabled flag, so two
     * instances with the same id share that state.
     */
    public static final PalladiumProperty<String> AURA_ID = new StringProperty("aura_id").configurable("Unique ID for this aura layer.");
    public static final PalladiumProperty<String> PARTICLE_TYPE = new StringProperty("particle_type").configurable("Type (bounce, float, etc.)");
    public static final PalladiumProperty<String> PARTICLE_SHAPE = new StringProperty("particle_shape").configurable("Shape (circle, star, etc.)");
    public static final PalladiumProperty<String> AURA_TYPE = new StringProperty("aura_type").configurable("Aura style (wings, halo, aura, etc.)");
    public static final PalladiumProperty<String> START_HEX = new StringProperty("start_hex").configurable("Hex color code (#FFFFFF)");
    public static final PalladiumProperty<Integer> COUNT = new IntegerProperty("count").configurable("Particle count.");
    public static final PalladiumProperty<Double> PARTICLE_SIZE = new DoubleProperty("particle_size").configurable("Size.");
    public static final PalladiumProperty<Double> VISIBILITY = new DoubleProperty("visibility").configurable("Visibility radius.");

    public ChargeEnergyAbility() {
        // With these defaults there are no flying particles unless PARTICLES is configured, and
        // dropped items and blocks are charged but held items are not.
        this.withProperty(RADIUS, 4)
                .withProperty(DIRECTIONS, "all")
                .withProperty(OBJECTIVE, "absorbed_fe")
                .withProperty(ITEM_FE, false)
                .withProperty(DROPPED_ITEMS_FE, true)
                .withProperty(BLOCK_FE, true)
                .withProperty(PARTICLES, "null")
                .withProperty(RESET_ON_FINISH, true)
                .withProperty(PLAY_SOUND, true)
                .withProperty(SOUND_EVENT, "minecraft:block.fire.extinguish")
                .withProperty(SHOW_PARTICLES, true)
                .withProperty(AURA_ID, "charge_aura")
                .withProperty(PARTICLE_TYPE, "smoke")
                .withProperty(PARTICLE_SHAPE, "circle")
                .withProperty(AURA_TYPE, "aura")
                .withProperty(START_HEX, "#FFFFFF")
                .withProperty(COUNT, 10)
                .withProperty(PARTICLE_SIZE, 1.0D)
                .withProperty(VISIBILITY, 1.0D);
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only a ServerPlayer on the server side is handled; the cast of its level to ServerLevel
        // below relies on this.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        ServerLevel level = (ServerLevel) player.m_9236_();
        CompoundTag pData = player.getPersistentData();

        String auraId = instance.getProperty(AURA_ID);
        // Set true or false by the aura helpers below; nothing in this class reads it back.
        String trackingKey = "cws_aura_active_" + auraId;
        // The "was enabled" flag lives in persistent data, so the edge checks below fire once per
        // change of state rather than every tick. The key is suffixed with the aura id, so each
        // instance of this ability on the player has its own flag.
        String wasEnabledKey = "charge_fe_was_enabled_" + auraId;
        // A flag saved under the old shared key is carried over to this aura's key once.
        if (pData.m_128441_("charge_fe_was_enabled")) {
            pData.m_128379_(wasEnabledKey, pData.m_128471_("charge_fe_was_enabled"));
            // Removing the old key after copying it keeps this carry-over from running again and
            // overwriting a newer per-aura value.
            pData.m_128473_("charge_fe_was_enabled");
        }
        // A missing key reads as false, so the first enabled tick on a fresh player counts as a
        // turn-on.
        boolean wasEnabled = pData.m_128471_(wasEnabledKey);

        Scoreboard scoreboard = player.m_36329_();
        // Null when no objective of that name exists; the turn-off step then skips the reset and
        // the charging step stops.
        Objective objective = scoreboard.m_83477_(instance.getProperty(OBJECTIVE));

        if (enabled && !wasEnabled) {
            pData.m_128379_(wasEnabledKey, true);
            // The flag is set whether or not the aura is stored, so changing SHOW_PARTICLES while
            // the ability stays on has no effect until the next turn-on.
            if (instance.getProperty(SHOW_PARTICLES)) activateCustomAura(player, instance, pData, auraId, trackingKey);
        } else if (!enabled && wasEnabled) {
            pData.m_128379_(wasEnabledKey, false);
            // Runs even when no aura was stored; deactivateCustomAura only sends a packet if an
            // entry exists.
            deactivateCustomAura(player, pData, auraId, trackingKey);
            if (instance.getProperty(RESET_ON_FINISH) && objective != null) {
                // The score, the cached last score in persistent data, the event's cache and the
                // owner's overlay are all set to 0 together, so no copy keeps showing the old
                // amount.
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(0);
                String objectiveName = instance.getProperty(OBJECTIVE);
                String cacheKey = "cws_last_score_" + objectiveName;
                player.getPersistentData().m_128405_(cacheKey, 0);
                ScoreboardSyncEvent.updateCacheManually(player, objectiveName, 0);
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncOverlayScorePacket(objectiveName, 0));
            }
            // The turn-off tick charges nothing, since it returns before the transfer code.
            return;
        }

        if (!enabled || objective == null) return;

        int currentScore = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
        // A score of 0 or less leaves no budget, so nothing is scanned.
        if (currentScore <= 0) return;

        // remainingEnergy is the budget left: each receiver is offered all of it, and it drops by
        // what was accepted. Example: score 1000, a held item takes 300 and a dropped item takes
        // 700, so the block scan is skipped and the score becomes 0.
        int remainingEnergy = currentScore;
        boolean transferredAny = false;

        int radius = instance.getProperty(RADIUS);
        String dirProperty = instance.getProperty(DIRECTIONS).toLowerCase();
        // The value look is replaced by the name of the direction the player faces, which the
        // switch below then matches.
        if (dirProperty.equals("look")) {
            dirProperty = player.m_6350_().m_122433_();
        }

        int minX = -radius, minY = -radius, minZ = -radius;
        int maxX = radius, maxY = radius, maxZ = radius;

        // Each case sets one bound to 0, keeping the half of the cube on that side, including the
        // player's own layer. The value all, or any value that no case matches, keeps the full
        // cube. Example: radius 4 with north keeps z offsets -4 to 0, a 9 by 9 by 5 block region.
        switch (dirProperty) {
            case "above":
            case "up":
                minY = 0;
                break;
            case "below":
            case "down":
                maxY = 0;
                break;
            case "north":
                maxZ = 0;
                break;
            case "south":
                minZ = 0;
                break;
            case "west":
                maxX = 0;
                break;
            case "east":
                minX = 0;
                break;
        }

        BlockPos centerPos = player.m_20183_();
        BlockPos minPos = centerPos.m_7918_(minX, minY, minZ);
        BlockPos maxPos = centerPos.m_7918_(maxX, maxY, maxZ);
        // The box reaches to maxPos plus one on each axis because a box built from block positions
        // ends at their corners; without the extra block, the far row would be left out of the
        // dropped-item search.
        AABB scanBox = new AABB(minPos, maxPos.m_7918_(1, 1, 1));

        boolean showParticles = instance.getProperty(SHOW_PARTICLES);
        String particleName = instance.getProperty(PARTICLES);

        // Receivers are tried in a fixed order, held items, then dropped items, then block
        // entities, so earlier ones take from the budget first.
        if (instance.getProperty(ITEM_FE)) {
            for (InteractionHand hand : InteractionHand.values()) {
                if (remainingEnergy <= 0) break;
                ItemStack heldStack = player.m_21120_(hand);
                if (!heldStack.m_41619_()) {
                    // A lambda cannot assign a local variable, so the offer is copied into an
                    // effectively final int and the accepted amount comes back through a
                    // one-element array.
                    int finalRemaining = remainingEnergy;
                    int[] accepted = {0};
                    // Passing false to receiveEnergy commits the transfer rather than simulating
                    // it; a stack with no energy capability leaves accepted at 0.
                    heldStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> accepted[0] = storage.receiveEnergy(finalRemaining, false));
                    if (accepted[0] > 0) {
                        remainingEnergy -= accepted[0];
                        transferredAny = true;
                    }
                }
            }
        }

        if (instance.getProperty(DROPPED_ITEMS_FE) && remainingEnergy > 0) {
            // Only dropped items whose bounds touch the scan box are returned, in the order the
            // level gives them.
            List<ItemEntity> droppedItems = level.m_45976_(ItemEntity.class, scanBox);
            for (ItemEntity itemEntity : droppedItems) {
                if (remainingEnergy <= 0) break;

                ItemStack stack = itemEntity.m_32055_();
                int finalRemaining = remainingEnergy;
                int[] accepted = {0};
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> accepted[0] = storage.receiveEnergy(finalRemaining, false));

                if (accepted[0] > 0) {
                    remainingEnergy -= accepted[0];
                    transferredAny = true;
                    if (showParticles) {
                        // The particle aims a quarter block above the item's position.
                        spawnParticles(level, player, itemEntity.m_20185_(), itemEntity.m_20186_() + 0.25D, itemEntity.m_20189_(), particleName);
                    }
                }
            }
        }

        if (instance.getProperty(BLOCK_FE) && remainingEnergy > 0) {
            // Walks every block position between the two corners inclusive, so radius 4 with all
            // directions checks up to 729 positions per tick, stopping early once the budget is
            // spent.
            for (BlockPos pos : BlockPos.m_121940_(minPos, maxPos)) {
                if (remainingEnergy <= 0) break;
                BlockEntity be = level.m_7702_(pos);
                if (be != null) {
                    int finalRemaining = remainingEnergy;
                    int[] accepted = {0};
                    be.getCapability(ForgeCapabilities.ENERGY).ifPresent(storage -> accepted[0] = storage.receiveEnergy(finalRemaining, false));
                    if (accepted[0] > 0) {
                        remainingEnergy -= accepted[0];
                        transferredAny = true;
                        if (showParticles) {
                            // Block particles aim at the centre of the block.
                            spawnParticles(level, player, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, particleName);
                        }
                    }
                }
            }
        }

        // The score is only written when something was accepted, so a tick with no willing
        // receivers leaves it untouched.
        if (transferredAny) {
            scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(remainingEnergy);
            if (instance.getProperty(PLAY_SOUND)) {
                // The sound id comes from configuration, and the sound plays only if the registry
                // lookup returns a non-null event.
                SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(instance.getProperty(SOUND_EVENT)));
                if (sound != null) {
                    // No player is excluded, so everyone nearby hears it at the player's position,
                    // at volume 0.5 and pitch 1.5.
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 0.5f, 1.5f);
                }
            }
        }
    }

    /**
     * Stores the aura's settings under its id inside the cws_auras tag of persistent data, then
     * sends the same values to the player and to everyone tracking them.
     */
    private void activateCustomAura(ServerPlayer player, AbilityInstance instance, CompoundTag pData, String auraId, String trackingKey) {
        pData.m_128379_(trackingKey, true);

        String pType = instance.getProperty(PARTICLE_TYPE);
        String pShape = instance.getProperty(PARTICLE_SHAPE);
        String aType = instance.getProperty(AURA_TYPE);
        // The colour is parsed in base 16 after the '#' is removed, so "#FF8800" becomes 0xFF8800;
        // text that does not parse falls back to white, 0xFFFFFF.
        String hexStr = instance.getProperty(START_HEX).replace("#", "");
        int count = instance.getProperty(COUNT);
        float size = instance.getProperty(PARTICLE_SIZE).floatValue();
        float radius = instance.getProperty(VISIBILITY).floatValue();

        int color;
        try {
            color = Integer.parseInt(hexStr, 16);
        } catch (NumberFormatException e) {
            color = 0xFFFFFF;
        }

        // The compound is read, the entry added, and the compound put back, so a compound created
        // because none was stored also gets saved.
        CompoundTag allAuras = pData.m_128469_("cws_auras");
        CompoundTag auraTag = new CompoundTag();
        auraTag.m_128359_("pType", pType);
        auraTag.m_128359_("pShape", pShape);
        auraTag.m_128359_("aType", aType);
        auraTag.m_128405_("color", color);
        auraTag.m_128405_("count", count);
        auraTag.m_128350_("size", size);
        auraTag.m_128350_("radius", radius);

        allAuras.m_128365_(auraId, auraTag);
        pData.m_128365_("cws_auras", allAuras);

        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SyncAuraPacket(0, player.m_20148_(), auraId, pType, pShape, aType, color, count, size, radius)
        );
    }

    /**
     * Clears the tracking flag, then removes the aura entry and notifies clients only if an entry
     * was stored, so repeated calls send nothing more.
     */
    private void deactivateCustomAura(ServerPlayer player, CompoundTag pData, String auraId, String trackingKey) {
        pData.m_128379_(trackingKey, false);
        CompoundTag allAuras = pData.m_128469_("cws_auras");

        if (allAuras.m_128441_(auraId)) {
            allAuras.m_128473_(auraId);
            pData.m_128365_("cws_auras", allAuras);

            // The removal packet carries 1 where activation sends 0, with blank values in the
            // setting fields.
            PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new SyncAuraPacket(1, player.m_20148_(), auraId, "", "", "", 0, 0, 0, 0)
            );
        }
    }

    /**
     * Sends one particle from a block above the player's feet toward the target point. Its speed
     * is a tenth of the distance, so a target 5 blocks away gives a speed of 0.5.
     */
    private void spawnParticles(ServerLevel level, ServerPlayer player, double targetX, double targetY, double targetZ, String particleName) {
        if (particleName == null || "null".equalsIgnoreCase(particleName) || particleName.isEmpty()) return;
        ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(new ResourceLocation(particleName));
        // Only particle types that are themselves particle options, which are types needing no
        // extra data, can be sent; other types are skipped.
        if (!(type instanceof ParticleOptions pOptions)) return;

        double originX = player.m_20185_();
        double originY = player.m_20186_() + 1.0;
        double originZ = player.m_20189_();

        double dx = targetX - originX;
        double dy = targetY - originY;
        double dz = targetZ - originZ;

        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A distance of zero would divide by zero when normalising, so no particle is sent in that
        // case.
        if (distance > 0) {
            // These offsets form the unit vector pointing toward the target.
            double nx = dx / distance;
            double ny = dy / distance;
            double nz = dz / distance;
            double speed = distance * 0.1;

            // A count of 0 makes the offsets act as the particle's direction of travel
            level.m_8767_(pOptions, originX, originY, originZ, 0, nx, ny, nz, speed);
        }
    }
}
