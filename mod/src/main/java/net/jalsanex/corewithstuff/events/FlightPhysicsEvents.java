/*
 * Grants and drives mod flight from attributes with tag fallbacks, using one per-player tick
 * handler and two small event handlers. onPlayerTick grants or revokes the ability flags and
 * auto-starts flight. It sends the flight style every 10 ticks and records whether the player is
 * flying or fast flying in persistent data, broadcasting changes to trackers. In the branch where
 * f_46443_ is true it animates barrel rolls and steers sprint flight by blending velocity toward a
 * target. onPlayerSize shrinks players while cws_fast_flying is set, and onPlayerFall cancels fall
 * events while f_35935_ is set.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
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
     * Blend factor used for realistic flight; arcade sprint flight blends faster at 0.45.
     */
    private static final double ACCELERATION_SMOOTHNESS = 0.15;

    

    /**
     * The attribute wins when present and above -0.99: -0.5 gives 0, meaning no flight, and 1.5
     * gives 1.5. Values at or below -0.99 or any exception fall through to the tags, where either
     * tag gives 1.0. An attribute value of exactly 0 returns 0 without checking the tags.
     */
    public static double getFlightSpeedMultiplier(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.FLIGHT.get())) {
                double attrSpeed = player.m_21133_(ModAttributes.FLIGHT.get());
                if (attrSpeed > -0.99) return Math.max(0.0, attrSpeed);
            }
        } catch (Exception e) {}

        if (player.m_19880_().contains("cws_can_fly") || player.m_19880_().contains("cws_realisticflight")) return 1.0;

        return 0.0;
    }

    public static boolean hasModFlightPower(Player player) {
        return getFlightSpeedMultiplier(player) > 0.0;
    }

    /**
     * The attribute is clamped at 0 and truncated, so 2.7 gives style 2. The tags are checked from
     * 1 to 4, so the lowest numbered tag present wins.
     */
    public static int getFlightStyle(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.FLIGHT_STYLES.get())) {
                double attrStyle = player.m_21133_(ModAttributes.FLIGHT_STYLES.get());
                if (attrStyle > -0.99) return (int) Math.max(0.0, attrStyle);
            }
        } catch (Exception e) {}

        if (player.m_19880_().contains("cws_flightstyle_1")) return 1;
        if (player.m_19880_().contains("cws_flightstyle_2")) return 2;
        if (player.m_19880_().contains("cws_flightstyle_3")) return 3;
        if (player.m_19880_().contains("cws_flightstyle_4")) return 4;

        return 0;
    }

    /**
     * An attribute value of 0 returns false even if the player has the realistic-flight tag; only
     * values at or below -0.99 defer to the tag.
     */
    public static boolean isRealisticFlight(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.REALISTIC_FLIGHT.get())) {
                double attrRealism = player.m_21133_(ModAttributes.REALISTIC_FLIGHT.get());
                if (attrRealism > -0.99) return attrRealism > 0.0;
            }
        } catch (Exception e) {}
        
        return player.m_19880_().contains("cws_realisticflight");
    }

    /**
     * The attribute only forces true when above 0. Otherwise the persistent boolean decides, and a
     * missing key reads as false.
     */
    public static boolean hasAutoFlight(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.AUTO_FLIGHT.get())) {
                double attrAutoFlight = player.m_21133_(ModAttributes.AUTO_FLIGHT.get());
                if (attrAutoFlight > 0.0) return true;
            }
        } catch (Exception e) {}
        
        return player.getPersistentData().m_128471_("cws_auto_flight");
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, so the velocity changes below come after that tick's normal
        // movement.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;

        boolean canFly = hasModFlightPower(player);
        // Players for whom m_7500_ or m_5833_ is true keep their ability flags when mod flight is
        // lost.
        boolean isCreative = player.m_7500_() || player.m_5833_();

        

        if (canFly) {
            // The grant runs only when f_35936_ is off, so m_6885_ is not called every tick.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                if (!player.m_9236_().f_46443_) player.m_6885_();
            }

            boolean isAutoFlight = hasAutoFlight(player);
            // Auto flight turns on f_35935_ only while off the ground and when m_20069_ and
            // m_20077_ are both false.
            if (isAutoFlight && !player.m_20096_() && !player.m_150110_().f_35935_ && !player.m_20069_() && !player.m_20077_()) {
                player.m_150110_().f_35935_ = true; 
                if (!player.m_9236_().f_46443_) player.m_6885_();
            }

            // Style is resent at ticks 0, 10, 20 and so on, but only while the player can fly.
            if (!player.m_9236_().f_46443_ && player.f_19797_ % 10 == 0 && player instanceof ServerPlayer serverPlayer) {
                int style = getFlightStyle(player);
                ModMessages.sendToPlayer(
                    new SyncFlightStylePacket(style), serverPlayer);
            }
        } else {
            if (!isCreative && !player.m_9236_().f_46443_ && player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                if (!player.m_9236_().f_46443_) player.m_6885_();
            }
        }

        // Fast flying also needs m_20142_ and non-realistic flight, so realistic fliers never take
        // the small hitbox.
        boolean isFlying = player.m_150110_().f_35935_ && canFly;
        boolean isFastFlying = isFlying && player.m_20142_() && !isRealisticFlight(player);

        // Pin the cloak to the player so the cape doesn't stretch at high speed
        if (isFastFlying && player.m_9236_().f_46443_) {
            player.f_36105_ = player.m_20185_();
            player.f_36106_ = player.m_20186_();
            player.f_36075_ = player.m_20189_();
            player.f_36102_ = player.f_19854_;
            player.f_36103_ = player.f_19855_;
            player.f_36104_ = player.f_19856_;
        }

        // The stored flags let the block below run only on a change. They are written before
        // m_6210_ so that onPlayerSize, which reads cws_fast_flying, sees the new state.
        boolean wasFlying = player.getPersistentData().m_128471_("cws_is_flying");
        boolean wasFastFlying = player.getPersistentData().m_128471_("cws_fast_flying");

        if (wasFlying != isFlying || wasFastFlying != isFastFlying) {
            player.getPersistentData().m_128379_("cws_is_flying", isFlying);
            player.getPersistentData().m_128379_("cws_fast_flying", isFastFlying);

            player.m_6210_(); 

            if (!player.m_9236_().f_46443_) {
                // Trackers and the player get the new state keyed by the player's UUID.
                PacketHandler.INSTANCE.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new SyncFlightStatePacket(player.m_20148_(), isFlying, isFastFlying)
                );
            }
        }

        if (player.m_9236_().f_46443_) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
            // The cooldown counts down on every tick in this branch, even when not flying.
            if (fData.rollCooldown > 0) fData.rollCooldown--;

            if (fData.isRolling) {
                fData.rollTicks++;
                // A roll lasts ROLL_DURATION ticks, counted from rollTicks = 0.
                if (fData.rollTicks >= ClientAnimManager.FlightAnimData.ROLL_DURATION) fData.isRolling = false;
            }

            if (player.m_150110_().f_35935_ && canFly) {
                player.f_267362_.m_267771_(0.0F); 
                player.f_36099_ = player.f_36100_; 

                if (player.m_20142_()) {
                    double speedMultiplier = getFlightSpeedMultiplier(player);
                    // Top speed is 2.0, or 0.6 when m_20069_ is true, times the multiplier, so 1.5
                    // gives 3.0 in the open.
                    double maxFlightSpeed = (player.m_20069_() ? 0.6D : 2.0D) * speedMultiplier; 
                    Vec3 forward = player.m_20154_();
                    double moveX = 0, moveY = 0, moveZ = 0;
                    boolean isRealistic = isRealisticFlight(player);
                    boolean isFastArcade = !isRealistic;

                    // Only the sign of the forward input is used, and the full look vector is
                    // applied, so pitching up climbs.
                    if (player.f_20902_ != 0) {
                        moveX += forward.f_82479_ * Math.signum(player.f_20902_);
                        moveY += forward.f_82480_ * Math.signum(player.f_20902_);
                        moveZ += forward.f_82481_ * Math.signum(player.f_20902_);
                    }

                    float yawRad = player.m_146908_() * ((float)Math.PI / 180F);
                    // The right vector depends only on yaw; at yaw 0 it is (-1, 0).
                    double rightX = -Math.cos(yawRad);
                    double rightZ = -Math.sin(yawRad);

                    // Realistic flight strafes directly, while arcade flight turns strafe input
                    // into a roll dash.
                    if (!isFastArcade && player.f_20900_ != 0) {
                        moveX += rightX * Math.signum(-player.f_20900_);
                        moveZ += rightZ * Math.signum(-player.f_20900_);
                    } else if (isFastArcade) {
                        // Strafe input triggers a sideways barrel-roll dash
                        if (player.f_20900_ != 0 && fData.rollCooldown <= 0 && !fData.isRolling) {
                            fData.isRolling = true;
                            fData.rollDirection = (int) Math.signum(player.f_20900_);
                            fData.rollTicks = 0;
                            // A new roll cannot start for 40 ticks after this one begins.
                            fData.rollCooldown = 40;
                        }
                        if (fData.isRolling) {
                            double dashSpeed = 1.35D; 
                            double progress = fData.rollTicks / (double) ClientAnimManager.FlightAnimData.ROLL_DURATION;
                            // The sideways push follows half a sine wave: 0 at the start, the full
                            // 1.35 halfway through, and back to 0 at the end.
                            double lateralMultiplier = Math.sin(progress * Math.PI); 
                            moveX += rightX * -fData.rollDirection * dashSpeed * lateralMultiplier;
                            moveZ += rightZ * -fData.rollDirection * dashSpeed * lateralMultiplier;
                        }
                    }

                    Vec3 finalMovement = new Vec3(moveX, moveY, moveZ);
                    Vec3 currentMotion = player.m_20184_();
                    double smoothness = isRealistic ? ACCELERATION_SMOOTHNESS : 0.45D;

                    if (finalMovement.m_82556_() > 0) {
                        // Normalising first means forward plus dash still targets exactly
                        // maxFlightSpeed, so the dash changes direction but not speed.
                        Vec3 targetMotion = finalMovement.m_82541_().m_82490_(maxFlightSpeed);
                        player.m_20256_(currentMotion.m_165921_(targetMotion, smoothness));
                    } else {
                        // With no input, the velocity is blended toward Vec3.f_82478_ by the same
                        // factor.
                        player.m_20256_(currentMotion.m_165921_(Vec3.f_82478_, smoothness));
                    }
                }
            } else {
                // Leaving flight cancels a roll in progress, but its cooldown keeps counting.
                fData.isRolling = false; 
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerSize(EntityEvent.Size event) {
        if (event.getEntity() instanceof Player player) {
            if (player.getPersistentData().m_128471_("cws_fast_flying")) {
                // While fast flying, the hitbox becomes 0.4 × 0.4 with eye height 0.2.
                event.setNewSize(EntityDimensions.m_20398_(0.4F, 0.4F));
                event.setNewEyeHeight(0.2F);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Fall events are cancelled whenever f_35935_ is set, whether or not the player has
            // mod flight power.
            if (player.m_150110_().f_35935_) {
                event.setCanceled(true);
            }
        }
    }
}
