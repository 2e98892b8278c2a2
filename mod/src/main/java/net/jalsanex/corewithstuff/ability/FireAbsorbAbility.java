/*
 * Removes configured blocks in a cube around a server player each tick the ability is enabled,
 * adds how many it removed to a scoreboard objective and optionally shows particles and plays a
 * sound. The player's persistent data holds a flag marking whether the previous tick was enabled.
 * When the ability goes from enabled to disabled, the flag is cleared and the score can be reset
 * to 0. lastTick goes through the same path with enabled set to false, so a removed power still
 * triggers that reset.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * # Absorb Fire Ability
 * Scans a radius around the player and removes target blocks (like Fire) within range.
 * It adds the total number of absorbed blocks to a specific scoreboard.
 * _______________________________________________________________
 *
 * ### Properties
 * - "radius"
 * - "blocks_to_absorb": A comma-separated list of block IDs (e.g., "minecraft:fire,minecraft:soul_fire")
 * - "objective": The name of the scoreboard objective to increment
 * - "show_particles": If true, spawns particles flying from the blocks to the player.
 * - "reset_on_finish"
 * - "play_sound" / "sound_event"
 */
public class FireAbsorbAbility extends Ability {

    /**
     * A radius r scans a cube of (2r+1)^3 positions, so the default 4 checks 9^3 = 729 blocks on
     * every enabled tick.
     */
    public static final PalladiumProperty<Integer> RADIUS = new IntegerProperty("radius").configurable("How many blocks in each direction to scan.");
    public static final PalladiumProperty<String> OBJECTIVE = new StringProperty("objective").configurable("The scoreboard objective.");
    /**
     * Parsed again on every enabled tick; each entry is trimmed before lookup, so "minecraft:fire,
     * minecraft:soul_fire" also works.
     */
    public static final PalladiumProperty<String> BLOCKS_TO_ABSORB = new StringProperty("blocks_to_absorb").configurable("Comma-separated list of blocks to absorb.");
    public static final PalladiumProperty<Boolean> SHOW_PARTICLES = new BooleanProperty("show_particles").configurable("If true, particles will fly from the block to the entity.");
    public static final PalladiumProperty<Boolean> RESET_ON_FINISH = new BooleanProperty("reset_on_finish").configurable("If true, resets the scoreboard to 0 when the ability ends.");
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("If true, plays a sound when blocks are absorbed.");
    public static final PalladiumProperty<String> SOUND_EVENT = new StringProperty("sound_event").configurable("The sound event to play when absorbing.");

    public FireAbsorbAbility() {
        this.withProperty(RADIUS, 4);
        this.withProperty(OBJECTIVE, "absorbed_fire");
        this.withProperty(BLOCKS_TO_ABSORB, "minecraft:fire,minecraft:soul_fire");
        this.withProperty(SHOW_PARTICLES, true);
        this.withProperty(RESET_ON_FINISH, true);
        this.withProperty(PLAY_SOUND, true);
        this.withProperty(SOUND_EVENT, "minecraft:block.fire.extinguish");
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Forcing false sends tick into the reset branch, but only if the stored flag says the
        // last tick was enabled.
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Non-player entities and the client side return here, before any persistent data or
        // scoreboard is touched.
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        CompoundTag pData = player.getPersistentData();
        // A missing key reads as false, so the first tick a player ever has counts as "previously
        // disabled".
        boolean wasEnabled = pData.m_128471_("absorb_was_enabled");

        String objectiveName = instance.getProperty(OBJECTIVE);
        Scoreboard scoreboard = player.m_36329_();
        Objective objective = scoreboard.m_83477_(objectiveName);

        // --- RESET LOGIC ---
        if (!enabled && wasEnabled) {
            // Falling edge: the flag is cleared first so the reset runs once per deactivation, not
            // on every disabled tick.
            pData.m_128379_("absorb_was_enabled", false);
            if (instance.getProperty(RESET_ON_FINISH) && objective != null) {
                // With no matching objective the reset is skipped, but the flag is still cleared.
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(0);
            }
            return;
        }

        // Rising edge: setting the flag here is what lets a later disable trigger the reset.
        if (enabled && !wasEnabled) {
            pData.m_128379_("absorb_was_enabled", true);
        }

        if (!enabled) return;

        // Parse target blocks from configuration
        String blocksString = instance.getProperty(BLOCKS_TO_ABSORB);
        Set<Block> targetBlocks = new HashSet<>();
        for (String b : blocksString.split(",")) {
            // Registry lookup by id; the air check below keeps air itself, and any id the registry
            // resolves to air, out of the target set.
            Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(b.trim()));
            if (block != null && block != Blocks.f_50016_) {
                targetBlocks.add(block);
            }
        }

        // --- SCANNING LOGIC ---
        int radius = instance.getProperty(RADIUS);
        boolean showParticles = instance.getProperty(SHOW_PARTICLES);
        // Centre is the block at the player's feet, so the cube reaches r blocks below and above
        // it.
        BlockPos centerPos = player.m_20183_();

        int absorbedCount = 0;

        // Loop through a volumetric area around the player
        for (BlockPos pos : BlockPos.m_121940_(
                centerPos.m_7918_(-radius, -radius, -radius),
                centerPos.m_7918_(radius, radius, radius))) {

            BlockState state = level.m_8055_(pos);

            // Matches on the block type, so every state of a listed block is absorbed.
            if (targetBlocks.contains(state.m_60734_())) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); // Cleanly removes the block
                absorbedCount++;

                // Send particles flying to the player
                if (showParticles) {
                    // The state was read before removal, so the particle still reflects the
                    // original block.
                    ParticleOptions particleType = getParticleForBlock(state);
                    double originX = pos.m_123341_() + 0.5;
                    double originY = pos.m_123342_() + 0.5;
                    double originZ = pos.m_123343_() + 0.5;

                    // Calculate direction vectors for the flying effect
                    double dx = player.m_20185_() - originX;
                    // Aims one block above the feet instead of at the feet.
                    double dy = (player.m_20186_() + 1.0) - originY; // Aim at the torso
                    double dz = player.m_20189_() - originZ;

                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Guards the division below against a zero-length vector.
                    if (distance > 0) {
                        double nx = dx / distance;
                        double ny = dy / distance;
                        double nz = dz / distance;

                        // Speed scales with distance so farther particles travel faster
                        double speed = distance * 0.1;

                        // With a count of 0 the three offset arguments act as a direction and the
                        // last argument as its speed, so each block sends one particle toward the
                        // player.
                        level.m_8767_(particleType, originX, originY, originZ, 0, nx, ny, nz, speed);
                    }
                }
            }
        }

        // --- SCOREBOARD UPDATE ---
        if (absorbedCount > 0) {
            if (objective != null) {
                // Read-then-write: a score of 10 with 3 blocks absorbed this tick becomes 13. Both
                // calls fetch the same score entry.
                int currentScore = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
                scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(currentScore + absorbedCount);
            }

            // Play a sound effect if enabled
            if (instance.getProperty(PLAY_SOUND)) {
                // The sound id is resolved on each tick that absorbs something; a null result
                // skips the sound.
                SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(instance.getProperty(SOUND_EVENT)));
                if (sound != null) {
                    // Soft volume, raised pitch
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.PLAYERS, 0.5F, 1.5F);
                }
            }
        }
    }

    /**
     * Picks the particle shown for an absorbed block.
     */
    private ParticleOptions getParticleForBlock(BlockState state) {
        // Four specific blocks each map to a fixed particle type; the checks run in order and the
        // first match wins.
        if (state.m_60713_(Blocks.f_50083_)) return ParticleTypes.f_123744_;
        if (state.m_60713_(Blocks.f_50084_)) return ParticleTypes.f_123745_;
        if (state.m_60713_(Blocks.f_49991_)) return ParticleTypes.f_123756_;
        if (state.m_60713_(Blocks.f_49990_)) return ParticleTypes.f_123769_;

        // Default fallback: particles textured like the block itself
        return new BlockParticleOption(ParticleTypes.f_123794_, state);
    }
}
