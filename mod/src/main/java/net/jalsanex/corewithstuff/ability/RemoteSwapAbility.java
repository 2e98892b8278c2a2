/*
 * Lets a server player pick two entities by looking at them on two separate activations, then
 * swaps their positions and facing, even across levels. All the work happens in firstTick. It
 * casts a ray along the player's view. The first pick is saved as a UUID under "swap_target_one"
 * in the player's persistent data, which carries it over to the next activation. With no saved
 * pick, the hit entity is stored; with one, that UUID is looked up, the two entities are swapped,
 * and the key is cleared. Sneaking on activation clears a pending pick instead of casting the ray.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class RemoteSwapAbility extends Ability {

    /**
     * Used as the ray length and, squared, as the hit distance limit; the default 32 gives a limit
     * of 1024.
     */
    public static final PalladiumProperty<Double> DISTANCE = new DoubleProperty("distance")
            .configurable("Range to pick targets");

    /**
     * Gates only the swap sound; the selection and cancel sounds play whatever this is set to.
     */
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound")
            .configurable("Play sound on swap?");
    /**
     * Looked up in the sound registry at swap time; an id that yields no sound makes the swap
     * silent.
     */
    public static final PalladiumProperty<String> SOUND_ID = new StringProperty("sound_id")
            .configurable("Sound to play");
    /**
     * Gates every chat message; sounds are unaffected.
     */
    public static final PalladiumProperty<Boolean> SHOW_MESSAGES = new BooleanProperty("show_messages")
            .configurable("Show chat feedback?");

    /**
     * The target's display name is appended directly, so the default's trailing space separates
     * the two.
     */
    public static final PalladiumProperty<String> MSG_FIRST = new StringProperty("msg_first_selected")
            .configurable("Message when picking target 1");
    public static final PalladiumProperty<String> MSG_NO_ENT = new StringProperty("msg_no_entity")
            .configurable("Message when raytrace miss");
    public static final PalladiumProperty<String> MSG_DONE = new StringProperty("msg_complete")
            .configurable("Message when swap succeeds");
    public static final PalladiumProperty<String> MSG_FAIL = new StringProperty("msg_invalid")
            .configurable("Message on failure");
    public static final PalladiumProperty<String> MSG_CANCEL = new StringProperty("msg_cancelled")
            .configurable("Message when reset");

    public RemoteSwapAbility() {
        this.withProperty(DISTANCE, 32.0D)
                .withProperty(PLAY_SOUND, true)
                .withProperty(SOUND_ID, "minecraft:entity.enderman.teleport")
                .withProperty(SHOW_MESSAGES, true)
                .withProperty(MSG_FIRST, "First target selected: ")
                .withProperty(MSG_NO_ENT, "No entity found. Look at a mob.")
                .withProperty(MSG_DONE, "Swap Complete!")
                .withProperty(MSG_FAIL, "Target 1 lost or invalid.")
                .withProperty(MSG_CANCEL, "Swap cancelled. Selection cleared.");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only an enabled ability on the server held by a server player does anything; because
        // this is firstTick, each step happens at the start of an activation, not on every tick.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        CompoundTag pData = player.getPersistentData();

        double maxDist = instance.getProperty(DISTANCE);
        boolean showMsgs = instance.getProperty(SHOW_MESSAGES);

        // Sneaking wins over everything else: it clears a pending pick with a message and a
        // low-pitched sound, and returns without casting the ray even when nothing was pending.
        if (player.m_6047_()) {
            if (pData.m_128441_("swap_target_one")) {
                pData.m_128473_("swap_target_one");
                if (showMsgs) player.m_213846_(Component.m_237113_(instance.getProperty(MSG_CANCEL)).m_130940_(ChatFormatting.YELLOW));
                player.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 1.0F, 0.5F);
            }
            return;
        }

        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 viewVec = player.m_20252_(1.0F);
        // The ray ends at the eye position plus the view direction scaled to maxDist, e.g. 32
        // blocks ahead.
        Vec3 targetVec = eyePos.m_82549_(viewVec.m_82490_(maxDist));
        // The search box is the player's bounding box stretched along the whole ray and grown by
        // one block, so entities near the ray's end are candidates.
        AABB aabb = player.m_20191_().m_82369_(viewVec.m_82490_(maxDist)).m_82400_(1.0D);

        // Yields the nearest entity along the ray that passes the predicate, within maxDist
        // squared, or null; the player is passed as the shooter and so is not a candidate.
        EntityHitResult hitResult = ProjectileUtil.m_37287_(
                player, eyePos, targetVec, aabb, e -> !e.m_5833_() && e.m_6087_(), maxDist * maxDist
        );

        // With no pick pending, a hit becomes the first target, while a miss only reports and
        // stores nothing.
        if (!pData.m_128441_("swap_target_one")) {
            if (hitResult != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
                Entity target1 = hitResult.m_82443_();

                // Only the UUID is kept, so the entity must be found again by lookup on the next
                // activation.
                pData.m_128362_("swap_target_one", target1.m_20148_());

                if (showMsgs) {
                    String entityName = target1.m_5446_().getString();
                    player.m_213846_(Component.m_237113_(instance.getProperty(MSG_FIRST) + entityName).m_130940_(ChatFormatting.GREEN));
                }
                player.m_6330_(SoundEvents.f_12209_.get(), SoundSource.PLAYERS, 1.0F, 0.5F);

            } else {
                if (showMsgs) player.m_213846_(Component.m_237113_(instance.getProperty(MSG_NO_ENT)).m_130940_(ChatFormatting.RED));
            }
        } else {
            // With a pick pending, a miss keeps it for the next activation and a hit attempts the
            // swap.
            if (hitResult != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
                Entity target2 = hitResult.m_82443_();

                UUID target1UUID = pData.m_128342_("swap_target_one");
                // The UUID is resolved only in the player's current level, so a first target that
                // is not found there comes back null.
                Entity target1 = ((ServerLevel) player.m_9236_()).m_8791_(target1UUID);

                // A missing first target, or looking at the same entity again, counts as failure
                // and discards the pick, so the next activation starts over.
                if (target1 == null || target1.m_20148_().equals(target2.m_20148_())) {
                    if (showMsgs) player.m_213846_(Component.m_237113_(instance.getProperty(MSG_FAIL)).m_130940_(ChatFormatting.RED));
                    pData.m_128473_("swap_target_one");
                    return;
                }

                // Both levels are captured before either teleport, since the swap may cross levels
                // and moving target1 changes its level.
                ServerLevel level1 = (ServerLevel) target1.m_9236_();
                ServerLevel level2 = (ServerLevel) target2.m_9236_();

                // All positions and rotations are read before anything moves; otherwise the second
                // entity would be sent to the first one's new spot, which is its own.
                double x1 = target1.m_20185_(), y1 = target1.m_20186_(), z1 = target1.m_20189_();
                float yRot1 = target1.m_146908_(), xRot1 = target1.m_146909_();

                double x2 = target2.m_20185_(), y2 = target2.m_20186_(), z2 = target2.m_20189_();
                float yRot2 = target2.m_146908_(), xRot2 = target2.m_146909_();

                // With an empty relative set, the coordinates and angles are absolute, so each
                // entity takes the other's exact place and facing.
                target1.m_264318_(level2, x2, y2, z2, Set.of(), yRot2, xRot2);
                target2.m_264318_(level1, x1, y1, z1, Set.of(), yRot1, xRot1);

                if (instance.getProperty(PLAY_SOUND)) {
                    String soundId = instance.getProperty(SOUND_ID);
                    SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(soundId));
                    if (sound != null) {
                        // The pre-swap coordinates are now where the other entity stands, so the
                        // sound plays at both arrival points, each in its own level.
                        level1.m_6263_(null, x1, y1, z1, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
                        level2.m_6263_(null, x2, y2, z2, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }

                if (showMsgs) player.m_213846_(Component.m_237113_(instance.getProperty(MSG_DONE)).m_130940_(ChatFormatting.GOLD));

                // The pick is cleared only after a completed swap; a miss in this branch keeps it.
                pData.m_128473_("swap_target_one");

            } else {
                if (showMsgs) player.m_213846_(Component.m_237113_(instance.getProperty(MSG_NO_ENT)).m_130940_(ChatFormatting.RED));
            }
        }
    }
    @Override
    public String getDocumentationDescription() {
        return "Select two entities to instantly swap their positions. Sneak while using to cancel selection.";
    }
}
