/*
 * Grants and removes mod flight for players from a flight attribute or, failing that, entity tags,
 * then drives sprint-flight movement on the client each tick. The three attribute readers feed the
 * tick handler, which keeps the flying and fast-flying state in the player's persistent data under
 * "cws_is_flying" and "cws_fast_flying" and sends changes from the server to the player and to
 * everyone tracking them. Writing those flags before the player's dimensions are refreshed lets
 * the size handler shrink the hitbox during fast flight. Roll dash timing lives in per-player data
 * from ClientAnimManager, and the fall handler cancels falls while flying.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncFlightStatePacket;
import net.jalsanex.corewithstuff.network.SyncFlightStylePacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FlightPhysicsEvents {

    /**
     * Share of the gap to the target velocity closed per tick in realistic mode; arcade mode uses
     * 0.45, so it reaches speed about three times faster.
     */
    private static final double ACCELERATION_SMOOTHNESS = 0.15;

    // =================================================================================
    // ATTRIBUTE BRIDGE (ATTRIBUTES FIRST, TAGS AS FALLBACK)
    // =================================================================================

    public static double getFlightSpeedMultiplier(Player player) {
        // An attribute value above -0.99 decides the result on its own, clamped at zero, so -0.5
        // yields 0.0 and the tags are ignored; values at or below -0.99, or any exception while
        // reading, fall through to the tag check.
        try {
            if (player.m_21204_().m_22171_((Attribute) ModAttributes.FLIGHT.get())) {
                double attrSpeed = player.m_21133_((Attribute) ModAttributes.FLIGHT.get());
                if (attrSpeed > -0.99) return Math.max(0.0, attrSpeed);
            }
        } catch (Exception ignored) {}

        // Either tag gives the baseline multiplier of 1.0, so the realistic-flight tag alone also
        // grants flight.
        if (player.m_19880_().contains("cws_can_fly") || player.m_19880_().contains("cws_realisticflight")) {
            return 1.0;
        }

        return 0.0;
    }

    /**
     * Flight power means a positive multiplier: an attribute of 0.3 gives true, while an attribute
     * of 0.0 gives false even with a flight tag present.
     */
    public static boolean hasModFlightPower(Player player) {
        return getFlightSpeedMultiplier(player) > 0.0;
    }

    /**
     * Same attribute rule as the speed multiplier, truncated to an int so 2.7 becomes style 2;
     * among the tags the lowest numbered one present wins, and 0 means no style.
     */
    public static int getFlightStyle(Player player) {
        try {
            if (player.m_21204_().m_22171_((Attribute) ModAttributes.FLIGHT_STYLES.get())) {
                double attrStyle = player.m_21133_((Attribute) ModAttributes.FLIGHT_STYLES.get());
                if (attrStyle > -0.99) return (int) Math.max(0.0, attrStyle);
            }
        } catch (Exception ignored) {}

        if (player.m_19880_().contains("cws_flightstyle_1")) return 1;
        if (player.m_19880_().contains("cws_flightstyle_2")) return 2;
        if (player.m_19880_().contains("cws_flightstyle_3")) return 3;
        if (player.m_19880_().contains("cws_flightstyle_4")) return 4;

        return 0;
    }

    /**
     * An attribute above -0.99 decides by sign alone, so 0.0 turns realistic flight off even when
     * the tag is present.
     */
    public static boolean isRealisticFlight(Player player) {
        try {
            if (player.m_21204_().m_22171_((Attribute) ModAttributes.REALISTIC_FLIGHT.get())) {
                double attrRealism = player.m_21133_((Attribute) ModAttributes.REALISTIC_FLIGHT.get());
                if (attrRealism > -0.99) return attrRealism > 0.0;
            }
        } catch (Exception ignored) {}
        return player.m_19880_().contains("cws_realisticflight");
    }

    // =================================================================================
    // PHYSICS ENGINE
    // =================================================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases; handling only END keeps every step to once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;

        boolean canFly = hasModFlightPower(player);
        boolean isCreative = player.m_7500_() || player.m_5833_();

        if (canFly) {

            // Grants the may-fly ability whenever it is missing; only the server pushes the
            // updated abilities to the client.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                if (!player.m_9236_().f_46443_) player.m_6885_();
            }

            // Every 10 ticks the server resends the flight style to the owning client, so a
            // changed attribute or tag reaches it within half a second.
            if (!player.m_9236_().f_46443_ && player.f_19797_ % 10 == 0 && player instanceof ServerPlayer serverPlayer) {
                int style = getFlightStyle(player);
                ModMessages.sendToPlayer(new SyncFlightStylePacket(style), serverPlayer);
            }

        } else {
            // UNDERLYING ABILITY IS REMOVED (CLEANUP)

            // Leaves creative and spectator flight alone
            if (!isCreative && !player.m_9236_().f_46443_ && player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = false;       // Turns off flight ability
                player.m_150110_().f_35935_ = false;       // Forces it back to walking

                if (!player.m_9236_().f_46443_) {
                    player.m_6885_();                       // Syncs network
                }
            }
        }

        // Counts as flying only with mod power too, so creative flight without the attribute or
        // tags is never tracked here; fast flight also needs sprinting and arcade mode.
        boolean isFlying = player.m_150110_().f_35935_ && canFly;
        boolean isFastFlying = isFlying && player.m_20142_() && !isRealisticFlight(player);

        // Keep the cape pinned to the player during fast flight
        if (isFastFlying && player.m_9236_().f_46443_) {
            // Both the current and previous cape positions are set from the player's own current
            // and previous positions, so interpolation between frames leaves the cape nothing to
            // trail behind.
            player.f_36105_ = player.m_20185_();
            player.f_36106_ = player.m_20186_();
            player.f_36075_ = player.m_20189_();
            player.f_36102_ = player.f_19854_;
            player.f_36103_ = player.f_19855_;
            player.f_36104_ = player.f_19856_;
        }

        // Each side keeps its own copy of these flags; comparing against them limits the writes,
        // the size refresh and the packet to ticks where the state changes.
        boolean wasFlying = player.getPersistentData().m_128471_("cws_is_flying");
        boolean wasFastFlying = player.getPersistentData().m_128471_("cws_fast_flying");

        if (wasFlying != isFlying || wasFastFlying != isFastFlying) {
            player.getPersistentData().m_128379_("cws_is_flying", isFlying);
            player.getPersistentData().m_128379_("cws_fast_flying", isFastFlying);
            // The flags are written first so the size handler, run by this refresh, reads the new
            // fast-flying value.
            player.m_6210_();

            if (!player.m_9236_().f_46443_) {
                // Trackers and the player receive the new state keyed by UUID, so the flags their
                // clients hold match the server's.
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new SyncFlightStatePacket(player.m_20148_(), isFlying, isFastFlying));
            }
        }

        if (player.m_9236_().f_46443_) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
            // The cooldown runs down every client tick even when not flying, and a roll ends once
            // 15 ticks have been counted.
            if (fData.rollCooldown > 0) fData.rollCooldown--;

            if (fData.isRolling) {
                fData.rollTicks++;
                if (fData.rollTicks >= 15) fData.isRolling = false;
            }

            if (player.m_150110_().f_35935_ && canFly) {
                player.f_267362_.m_267771_(0.0F);
                player.f_36099_ = player.f_36100_;

                if (player.m_20142_()) {
                    double speedMultiplier = getFlightSpeedMultiplier(player);

                    // Slower in water
                    double maxFlightSpeed = (player.m_20069_() ? 0.6 : 2.0) * speedMultiplier;

                    Vec3 forward = player.m_20154_();
                    double moveX = 0, moveY = 0, moveZ = 0;

                    boolean isRealistic = isRealisticFlight(player);
                    boolean isFastArcade = !isRealistic;

                    // Forward/backward input
                    if (player.f_20902_ != 0.0F) {
                        // Only the sign of the input counts and the full look vector is used, so
                        // pitch steers climbing and diving and backward input flies straight away
                        // from the view.
                        moveX += forward.f_82479_ * Math.signum(player.f_20902_);
                        moveY += forward.f_82480_ * Math.signum(player.f_20902_);
                        moveZ += forward.f_82481_ * Math.signum(player.f_20902_);
                    }

                    // At yaw 0 the right vector is (-1, 0), and with the negated strafe sign a
                    // positive strafe input adds +1 to moveX.
                    float yawRad = player.m_146908_() * 0.017453292F;
                    double rightX = -Math.cos(yawRad);
                    double rightZ = -Math.sin(yawRad);

                    // Strafe input
                    if (!isFastArcade && player.f_20900_ != 0.0F) {

                        // Realistic mode: plain sidestep
                        moveX += rightX * Math.signum(-player.f_20900_);
                        moveZ += rightZ * Math.signum(-player.f_20900_);

                    } else if (isFastArcade) {
                        // In arcade mode strafe input never sidesteps; it only starts a roll, and
                        // the 40-tick cooldown set at the start lets the next roll begin 25 ticks
                        // after this one ends.
                        if (player.f_20900_ != 0.0F && fData.rollCooldown <= 0 && !fData.isRolling) {
                            fData.isRolling = true;
                            fData.rollDirection = (int) Math.signum(player.f_20900_);
                            fData.rollTicks = 0;
                            fData.rollCooldown = 40;
                        }

                        if (fData.isRolling) {
                            double dashSpeed = 1.35;
                            // The sideways push follows half a sine wave: rollTicks 0 gives 0, 7
                            // about 1.34 and 14 about 0.28; on the tick a roll starts rollTicks is
                            // still 0, so the push begins next tick.
                            double progress = fData.rollTicks / 15.0;
                            double lateralMultiplier = Math.sin(progress * Math.PI);

                            moveX += rightX * -fData.rollDirection * dashSpeed * lateralMultiplier;
                            moveZ += rightZ * -fData.rollDirection * dashSpeed * lateralMultiplier;
                        }
                    }

                    Vec3 finalMovement = new Vec3(moveX, moveY, moveZ);
                    Vec3 currentMotion = player.m_20184_();
                    double smoothness = isRealistic ? ACCELERATION_SMOOTHNESS : 0.45;

                    // Normalising means input and roll pushes change only the direction, never the
                    // speed, which is always scaled to maxFlightSpeed; from rest toward 2.0 in
                    // arcade mode the speed is 0.9 after one tick, then 1.395.
                    if (finalMovement.m_82556_() > 0.0) {
                        Vec3 targetMotion = finalMovement.m_82541_().m_82490_(maxFlightSpeed);
                        player.m_20256_(currentMotion.m_165921_(targetMotion, smoothness));
                    } else {
                        // With no input the velocity eases toward zero, so releasing the keys
                        // brakes to a hover.
                        player.m_20256_(currentMotion.m_165921_(Vec3.f_82478_, smoothness));
                    }
                }
            } else {
                // Leaving flight cancels a roll in progress so it cannot resume mid-way on the
                // next flight.
                fData.isRolling = false;
            }
        }
    }

    /**
     * While the fast-flying flag is set the hitbox becomes 0.4 by 0.4 with the eyes 0.2 up;
     * otherwise the event is left unchanged and the normal size applies.
     */
    @SubscribeEvent
    public static void onPlayerSize(EntityEvent.Size event) {
        if (event.getEntity() instanceof Player player) {
            if (player.getPersistentData().m_128471_("cws_fast_flying")) {
                event.setNewSize(EntityDimensions.m_20398_(0.4F, 0.4F));
                event.setNewEyeHeight(0.2F);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Any player with the flying flag set skips fall handling, whether the flight comes
            // from this mod or from creative mode.
            if (player.m_150110_().f_35935_) {
                event.setCanceled(true);
            }
        }
    }
}
