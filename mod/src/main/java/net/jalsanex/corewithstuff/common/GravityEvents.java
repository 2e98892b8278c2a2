package net.jalsanex.corewithstuff.common;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All handlers read gravity rules from PlanetManager's maps, using the client map or the server
 * map depending on which side the level belongs to, then GravityManager's data pack rules.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GravityEvents {

    /**
     * A fixed UUID lets each tick find and replace the same modifier instead of stacking a new
     * one.
     */
    private static final UUID GRAVITY_ID = UUID.fromString("a1b2c3d4-e5f6-7890-1234-56789abcdef0");

    /** A planet file's gravity_multiplier, else the data/corewithstuff/gravity rule (GravityManager) for the dimension. */
    private static Double gravityOf(Map<net.minecraft.resources.ResourceLocation, Double> planets, net.minecraft.resources.ResourceLocation dimension) {
        Double gravity = planets.get(dimension);
        return gravity != null ? gravity : GravityManager.CUSTOM_GRAVITY.get(dimension);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        net.minecraft.resources.ResourceLocation currentDim = entity.m_9236_().m_46472_().m_135782_();

        Map<net.minecraft.resources.ResourceLocation, Double> gravityMap = entity.m_9236_().m_5776_() ? PlanetManager.CLIENT_GRAVITY : PlanetManager.SERVER_GRAVITY;

        Double planetGravity = gravityOf(gravityMap, currentDim);
        if (planetGravity == null) {
            // No planet gravity here: the last planet's modifier goes.
            AttributeInstance gravityAttr = entity.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
            if (gravityAttr != null) gravityAttr.m_22120_(GRAVITY_ID);
            return;
        }

        // 1. Base Planet Gravity
        double baseMultiplier = planetGravity;

        // 2. Check if currently inside a Gravity Field
        boolean inGravityField = false;
        double fieldGravity = 1.0;

        // GravityTimeout is a game time; a missing tag reads as 0, so the field only counts while
        // the level time is below it.
        long timeout = entity.getPersistentData().m_128454_("GravityTimeout");
        if (entity.m_9236_().m_46467_() < timeout) {
            inGravityField = true;
            // Fallback to 1.0 if the value isn't there for some reason
            fieldGravity = entity.getPersistentData().m_128441_("GravityFieldValue")
                    ? entity.getPersistentData().m_128459_("GravityFieldValue") : 1.0;
        }

        // Gravity Fields override planet gravity as long as the player is inside them.
        // If they fly out of the field, we seamlessly revert to the planet's base gravity!
        double multiplier = inGravityField ? fieldGravity : baseMultiplier;

        // Apply gravity attribute
        AttributeInstance gravityAttr = entity.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        if (gravityAttr != null) {
            // With MULTIPLY_TOTAL the total becomes base*(1+value), so a multiplier of 0.4 gives a
            // value of -0.6.
            double modifierValue = multiplier - 1.0; // Standard Minecraft gravity is 1.0
            AttributeModifier modifier = gravityAttr.m_22111_(GRAVITY_ID);

            // Only update the attribute when the modifier is missing or its value changed
            if (modifier == null || modifier.m_22218_() != modifierValue) {
                gravityAttr.m_22120_(GRAVITY_ID); // Remove old gravity modifier cleanly

                // At a multiplier of exactly 1.0 the modifier is removed and not re-added.
                if (modifierValue != 0.0) {
                    // UUID, Description Name, Value, Operation
                    gravityAttr.m_22118_(new AttributeModifier(GRAVITY_ID, "CoreWithStuff Custom Gravity", modifierValue, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        }

        // Counteract vertical air drag while airborne in low gravity
        if (!entity.m_20096_() && multiplier < 1.0) {
            Vec3 motion = entity.m_20184_();
            // Vertical speed is scaled up a little each tick to offset drag: at a multiplier of
            // 0.5 it is multiplied by 1.0102.
            double dragReversal = 1.0 + 0.0204 * (1.0 - multiplier);
            entity.m_20334_(motion.f_82479_, motion.f_82480_ * dragReversal, motion.f_82481_);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            LivingEntity entity = event.getEntity();
            net.minecraft.resources.ResourceLocation currentDim = entity.m_9236_().m_46472_().m_135782_();

            // Planets with no fall damage cancel the event outright; the distance and multiplier
            // are zeroed as well in case a later listener reads them.
            if (PlanetManager.SERVER_NO_FALL_DAMAGE.getOrDefault(currentDim, false)) {
                event.setDamageMultiplier(0.0f);
                event.setDistance(0.0f);
                event.setCanceled(true);
                return;
            }
            Double planetGravity = gravityOf(PlanetManager.SERVER_GRAVITY, currentDim);
            if (planetGravity != null) {
                double baseMultiplier = planetGravity;

                boolean inGravityField = false;
                double fieldGravity = 1.0;
                long timeout = entity.getPersistentData().m_128454_("GravityTimeout");
                if (entity.m_9236_().m_46467_() < timeout) {
                    inGravityField = true;
                    fieldGravity = entity.getPersistentData().m_128441_("GravityFieldValue")
                            ? entity.getPersistentData().m_128459_("GravityFieldValue") : 1.0;
                }

                double finalGravity = inGravityField ? fieldGravity : baseMultiplier;

                // The fall distance scales with the gravity in effect, so 10 blocks under 0.5
                // gravity counts as 5.
                float scaledDistance = (float) (event.getDistance() * finalGravity);
                event.setDistance(scaledDistance);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // This runs only on the server, once per tick at the END phase, and only in dimensions
        // that have a gravity rule.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && !event.level.m_5776_()) {
            net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) event.level;
            net.minecraft.resources.ResourceLocation currentDim = level.m_46472_().m_135782_();

            Double planetGravity = gravityOf(PlanetManager.SERVER_GRAVITY, currentDim);
            if (planetGravity != null) {
                double baseMultiplier = planetGravity;

                // Apply gravity field logic to all non-living entities (including items)
                for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
                    // Non-living entities have no gravity attribute, so only zero gravity can be
                    // expressed for them, through the NoGravity flag.
                    if (entity instanceof LivingEntity) continue; // Living entities are handled by the smoother attribute method

                    long timeout = entity.getPersistentData().m_128454_("GravityTimeout");
                    boolean inGravityField = level.m_46467_() < timeout;
                    double fieldGravity = inGravityField && entity.getPersistentData().m_128441_("GravityFieldValue")
                            ? entity.getPersistentData().m_128459_("GravityFieldValue") : 1.0;

                    double multiplier = inGravityField ? fieldGravity : baseMultiplier;

                    // Only touch NoGravity if the gravity is specifically zero
                    boolean shouldFloat = (multiplier == 0.0D);
                    // Because the flag is turned off again whenever the multiplier is not zero,
                    // this loop also clears a NoGravity flag that was set by other means in these
                    // dimensions.
                    if (entity.m_20068_() != shouldFloat) {
                        entity.m_20242_(shouldFloat);
                    }
                }
            }
        }
    }
}
