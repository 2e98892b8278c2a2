/*
 * Keeps one player's custom flight state and turns control input into a smoothed velocity each
 * tick, on both the server and the owning client. Input enters through acceptLocalInput or
 * acceptNetworkInput, which keep only newer sequence numbers and watch for a same-direction strafe
 * double tap that starts a roll. tickServer or tickClientPrediction then decides whether flight is
 * active, blends the stored flightVelocity toward the target from calculateDesiredVelocity, caps
 * it and writes it to the player. Changes to published fields raise stateRevision and the dirty
 * flag, which shouldSendSnapshot and markSnapshotSent use to pace snapshots.
 * applyAuthoritativeSnapshot copies received state fully for other players, but only new rolls and
 * large velocity corrections for the local one.
 */
package net.jalsanex.corewithstuff.flight;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.movement.MovementRestriction;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

public final class FlightController {
    public static final int INPUT_HEARTBEAT_TICKS = 4;
    /**
     * Input older than this many ticks counts as stale: tick clears its movement and, on the
     * server, also drops the flight request.
     */
    public static final int INPUT_TIMEOUT_TICKS = 12;
    /**
     * Snapshot spacing while active; INACTIVE_SNAPSHOT_HEARTBEAT_TICKS applies otherwise, and a
     * dirty controller sends regardless of either.
     */
    public static final int SNAPSHOT_HEARTBEAT_TICKS = 10;
    public static final int INACTIVE_SNAPSHOT_HEARTBEAT_TICKS = 40;
    /**
     * A roll runs for this many ticks, and getRollProgress divides rollTicks by it, so 9 ticks in
     * gives 0.5.
     */
    public static final int ROLL_DURATION_TICKS = 18;
    public static final int ROLL_COOLDOWN_TICKS = 32;
    /**
     * The second strafe press must come 1 to 7 ticks after the armed first press; a press on the
     * same tick only re-arms.
     */
    public static final int ROLL_DOUBLE_TAP_WINDOW_TICKS = 7;

    private static final double CRUISE_SPEED = 0.42D;
    private static final double BOOST_SPEED = 2.0D;
    private static final double WATER_CRUISE_SPEED = 0.18D;
    private static final double WATER_BOOST_SPEED = 0.62D;
    /**
     * Threshold below which a desired or stored vector is treated as no motion in tick and
     * calculateDesiredVelocity.
     */
    private static final double MOTION_EPSILON = 0.0000001D;

    private final Player player;
    private InputState input = InputState.EMPTY;
    /**
     * Starts at -1 so that sequence 0 is accepted first; any sequence not above the last accepted
     * one is dropped.
     */
    private int lastInputSequence = -1;
    /**
     * Long.MIN_VALUE means no input has been accepted since construction or resetInput, which tick
     * treats as stale.
     */
    private long lastInputGameTime = Long.MIN_VALUE;

    private boolean active;
    private boolean fast;
    private Phase phase = Phase.NONE;
    /**
     * Carried across ticks so each tick blends from the previous result instead of from raw player
     * motion.
     */
    private Vec3 flightVelocity = Vec3.f_82478_;
    private int rollDirection;
    private int rollTicks;
    private int rollCooldown;
    /**
     * Counts roll starts; snapshots carry it so receivers can tell a new roll from one they
     * already applied.
     */
    private int rollSequence;
    /**
     * Direction (-1 or 1) and game time of the first press of a possible double tap; 0 and
     * Long.MIN_VALUE mean nothing is armed.
     */
    private int armedStrafeDirection;
    private long armedStrafeGameTime = Long.MIN_VALUE;

    private int stateRevision;
    private int lastAuthoritativeRevision = -1;
    /**
     * Starts true so the first shouldSendSnapshot call returns true.
     */
    private boolean dirty = true;
    private long lastSnapshotGameTime = Long.MIN_VALUE;

    // Owning client's toggle. The server-owned active state remains authoritative.
    private boolean localIntentInitialized;
    private boolean localRequestedFlying;
    private boolean lastPublishedActive;
    private boolean lastPublishedFast;
    private Phase lastPublishedPhase = Phase.NONE;
    /**
     * Start values no real style (0 to 4) or realism amount can equal, so the first publishChanges
     * call always marks the state dirty.
     */
    private int lastPublishedStyle = Integer.MIN_VALUE;
    private float lastPublishedRealism = Float.NaN;
    private int lastPublishedRollSequence = Integer.MIN_VALUE;

    public FlightController(Player player) {
        this.player = player;
    }

    /**
     * Throws IllegalStateException when the player object does not implement CWSFlightPlayer,
     * rather than returning null.
     */
    public static FlightController get(Player player) {
        if (player instanceof CWSFlightPlayer extension) {
            return extension.corewithstuff$getFlightController();
        }
        throw new IllegalStateException("CoreWithStuff flight mixin is not applied to " + player.getClass().getName());
    }

    /**
     * The attribute decides when present and usable; otherwise either tag gives 1.0. The result is
     * scaled by the FLIGHT size factor, so an attribute of 1.5 with a scale of 2.0 gives 3.0.
     */
    public static double getFlightSpeedMultiplier(Player player) {
        Double multiplier = null;
        try {
            if (player.m_21204_().m_22171_(ModAttributes.FLIGHT.get())) {
                double raw = player.m_21133_(ModAttributes.FLIGHT.get());
                // A raw value at or below -0.99, or non-finite, leaves multiplier null so the tags
                // decide; a value between -0.99 and 0 clamps to 0 and disables flight without
                // checking tags.
                if (Double.isFinite(raw) && raw > -0.99D) {
                    multiplier = Math.max(0.0D, raw);
                }
            }
        } catch (RuntimeException ignored) {
            // Fall back to tags.
        }

        if (multiplier == null) {
            multiplier = player.m_19880_().contains("cws_can_fly") || player.m_19880_().contains("cws_realisticflight") ? 1.0D : 0.0D;
        }
        // Zero power returns before the scale is computed.
        if (multiplier <= 0.0D) return 0.0D;

        float sizeMultiplier = ScaleManager.computeScale(player, ScaleType.FLIGHT);
        // A non-finite scale counts as 1, and a negative scale clamps to 0, which removes flight
        // power.
        if (!Float.isFinite(sizeMultiplier)) sizeMultiplier = 1.0F;
        return multiplier * Math.max(0.0F, sizeMultiplier);
    }

    public static boolean hasFlightPower(Player player) {
        return getFlightSpeedMultiplier(player) > 0.0D;
    }

    /**
     * The attribute is floored to an int and clamped to 0 to 4, so 2.7 gives 2 and 9 gives 4;
     * otherwise the lowest-numbered cws_flightstyle_N tag wins, else 0.
     */
    public static int getFlightStyle(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.FLIGHT_STYLES.get())) {
                double raw = player.m_21133_(ModAttributes.FLIGHT_STYLES.get());
                if (Double.isFinite(raw) && raw > -0.99D) return Mth.m_14045_((int) Math.max(0.0D, raw), 0, 4);
            }
        } catch (RuntimeException ignored) {
        }

        for (int style = 1; style <= 4; style++) {
            if (player.m_19880_().contains("cws_flightstyle_" + style)) return style;
        }
        return 0;
    }

    /**
     * No upper clamp here; calculateDesiredVelocity clamps the amount to 0 to 1 where it blends
     * directions.
     */
    public static float getRealismAmount(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.REALISTIC_FLIGHT.get())) {
                double raw = player.m_21133_(ModAttributes.REALISTIC_FLIGHT.get());
                if (Double.isFinite(raw) && raw > -0.99D) return (float) Math.max(0.0D, raw);
            }
        } catch (RuntimeException ignored) {
        }
        return player.m_19880_().contains("cws_realisticflight") ? 1.0F : 0.0F;
    }

    public static boolean isRealistic(Player player) {
        return getRealismAmount(player) > 0.0F;
    }

    /**
     * An attribute that is present but not above zero still falls through to the persistent
     * cws_auto_flight flag.
     */
    public static boolean hasAutoFlight(Player player) {
        try {
            if (player.m_21204_().m_22171_(ModAttributes.AUTO_FLIGHT.get())
                    && player.m_21133_(ModAttributes.AUTO_FLIGHT.get()) > 0.0D) return true;
        } catch (RuntimeException ignored) {
        }
        return player.getPersistentData().m_128471_("cws_auto_flight");
    }

    /**
     * Same filtering as acceptNetworkInput; both feed acceptInput only for sequences newer than
     * any accepted so far.
     */
    public void acceptLocalInput(InputState next, int sequence, long gameTime) {
        if (sequence <= lastInputSequence) return;
        acceptInput(next, sequence, gameTime);
    }

    public void acceptNetworkInput(InputState next, int sequence, long gameTime) {
        if (sequence <= lastInputSequence) return;
        acceptInput(next, sequence, gameTime);
    }

    /**
     * The strafe value is replaced every time, but roll logic runs only when |strafe| rises from
     * under 0.5 to at least 0.5. Example: a right press at tick 100 arms (1, 100); a release and a
     * right press at tick 104 gives a delta of 4, inside 1 to 7, so a roll starts; a press at tick
     * 109 would instead re-arm at 109.
     */
    private void acceptInput(InputState next, int sequence, long gameTime) {
        InputState sanitized = next.sanitized();
        float previousStrafe = input.strafe();
        input = sanitized;
        lastInputSequence = sequence;
        lastInputGameTime = gameTime;
        boolean freshStrafePress = Math.abs(previousStrafe) < 0.5F && Math.abs(sanitized.strafe()) >= 0.5F;
        if (!freshStrafePress) return;

        int direction = sanitized.strafe() < 0.0F ? -1 : 1;
        // Rolls need active boosting flight, arcade mode and an expired cooldown; any other fresh
        // press disarms.
        boolean rollAvailable = active && fast && !isRealistic(player) && rollCooldown <= 0;
        if (!rollAvailable) {
            clearArmedRoll();
            return;
        }

        // Mapping the unarmed marker to Long.MAX_VALUE avoids the overflow of subtracting
        // Long.MIN_VALUE and fails the window check.
        long deltaTicks = armedStrafeGameTime == Long.MIN_VALUE ? Long.MAX_VALUE : gameTime - armedStrafeGameTime;
        if (armedStrafeDirection == direction && deltaTicks >= 1L && deltaTicks <= ROLL_DOUBLE_TAP_WINDOW_TICKS) {
            startRoll(direction);
            clearArmedRoll();
        } else {
            armedStrafeDirection = direction;
            armedStrafeGameTime = gameTime;
        }
    }

    /**
     * The local toggle is copied into input first, so the tick that follows sees the owner's
     * current request.
     */
    public void tickClientPrediction() {
        captureLocalFlightIntent();
        tick(false);
    }

    public void tickServer() {
        // Runs before tick so an old save's ability flags are cleared before this tick's checks
        // read them.
        cleanupLegacyMayflyGrant();
        tick(true);
    }

    /**
     * Shared by server and client prediction; server selects which flight request counts and
     * whether ability changes are pushed by clearVanillaFlying.
     */
    private void tick(boolean server) {
        boolean allowed = hasFlightPower(player);
        boolean inputFresh = lastInputGameTime != Long.MIN_VALUE
                && player.m_9236_().m_46467_() - lastInputGameTime <= INPUT_TIMEOUT_TICKS;
        // Stale input keeps yaw, pitch and the flight request but loses all movement, so the
        // player settles instead of drifting on old keys.
        InputState controls = inputFresh ? input : input.withMovementCleared();
        if (MovementRestriction.isRestricted(player)) controls = controls.withMovementCleared();

        // The server follows the fresh input packet; the owning client's
        // prediction follows its local toggle.
        boolean requestedFlight = server
                ? inputFresh && controls.requestedFlying()
                : localRequestedFlying;
        // Auto flight can switch flight on even without a request, but only while canAutoActivate
        // passes.
        if (allowed && hasAutoFlight(player) && canAutoActivate()) {
            requestedFlight = true;
        }

        boolean shouldBeActive = allowed && requestedFlight && canRemainInFlight();
        setActiveInternal(shouldBeActive);

        // While inactive, all roll and boost state is reset each tick, yet the cooldown still
        // counts down.
        if (!active) {
            fast = false;
            phase = Phase.NONE;
            rollDirection = 0;
            rollTicks = 0;
            clearArmedRoll();
            rollCooldown = Math.max(0, rollCooldown - 1);
            flightVelocity = Vec3.f_82478_;
            // The vanilla flying flag is cleared only for players with flight power who are not
            // using native creative flight.
            if (allowed && player.m_150110_().f_35935_ && !usesNativeCreativeFlight()) {
                clearVanillaFlying(server);
            }
            publishChanges();
            return;
        }

        // Vanilla ability flight is only kept for native creative/spectator flight.
        if (player.m_150110_().f_35935_ && !usesNativeCreativeFlight()) {
            clearVanillaFlying(server);
        }
        player.f_19789_ = 0.0F;
        player.m_183634_();

        boolean realistic = isRealistic(player);
        boolean wantsFast = controls.sprinting() && Math.abs(controls.forward()) > 0.05F && !player.m_6117_();
        // Only a change in boost mode marks dirty; a steady mode leaves the revision alone.
        if (fast != wantsFast) {
            fast = wantsFast;
            player.m_6210_();
            markDirty();
        }
        // An armed tap expires once more than ROLL_DOUBLE_TAP_WINDOW_TICKS have passed, or at once
        // outside arcade boost.
        if (!fast || realistic) {
            clearArmedRoll();
        } else if (armedStrafeGameTime != Long.MIN_VALUE
                && player.m_9236_().m_46467_() - armedStrafeGameTime > ROLL_DOUBLE_TAP_WINDOW_TICKS) {
            clearArmedRoll();
        }

        if (rollCooldown > 0) rollCooldown--;
        // rollTicks runs 1 to 17 during a roll, then direction and ticks reset on the 18th tick.
        if (rollDirection != 0) {
            rollTicks++;
            if (rollTicks >= ROLL_DURATION_TICKS) {
                rollDirection = 0;
                rollTicks = 0;
            }
        }

        Vec3 desired = calculateDesiredVelocity(controls, realistic);
        Vec3 current = player.m_20184_();
        if (!isFinite(current)) current = Vec3.f_82478_;
        // A negligible or non-finite stored velocity is reseeded from the player's current motion
        // so flight picks up existing momentum.
        if (flightVelocity.m_82556_() <= MOTION_EPSILON || !isFinite(flightVelocity)) flightVelocity = current;

        double smoothing;
        // Arcade mode uses 0.20. Realistic mode uses 0.085 with no target motion, 0.13 when
        // boosting and 0.18 when cruising, so it responds more slowly.
        if (!realistic) {
            // Default Arcade Mode uses one fixed response.
            smoothing = 0.20D;
        } else if (desired.m_82556_() <= MOTION_EPSILON) {
            smoothing = realistic ? 0.085D : 0.24D;
        } else {
            smoothing = fast ? (realistic ? 0.13D : 0.30D) : (realistic ? 0.18D : 0.34D);
        }
        flightVelocity = flightVelocity.m_165921_(desired, smoothing);
        // Runs after blending so collision loss from the last move overrides the blended value on
        // blocked axes.
        flightVelocity = resolveCollisionLoss(flightVelocity, current);
        // Once the target is still and the remainder is tiny, the stored velocity is reset so it
        // stops creeping.
        if (desired.m_82556_() <= MOTION_EPSILON && flightVelocity.m_82556_() < 0.00001D) {
            flightVelocity = Vec3.f_82478_;
        }

        // Example at multiplier 1 in arcade mode: cruise caps at 0.42 × 1.12 + 0.08 = 0.5504 and
        // boost at 2.32; a roll raises the boost cap to 2.32 × 1.35 = 3.132.
        double ceiling = maximumAllowedSpeed(realistic);
        if (rollDirection != 0) ceiling *= 1.35D;
        // Compares against the square of the ceiling; a ceiling of 0 skips the cap entirely.
        if (flightVelocity.m_82556_() > ceiling * ceiling && ceiling > 0.0D) {
            flightVelocity = flightVelocity.m_82541_().m_82490_(ceiling);
        }
        if (!isFinite(flightVelocity)) flightVelocity = Vec3.f_82478_;

        player.m_20256_(flightVelocity);
        player.f_19812_ = true;

        boolean movingMeaningfully = flightVelocity.m_82556_() > 0.0025D || controls.hasMovement();
        // Priority is rolling, then boosting, then cruising, then hovering; cruising needs motion
        // above 0.0025 or any movement key.
        phase = rollDirection != 0 ? Phase.ROLLING
                : fast ? Phase.BOOSTING
                : movingMeaningfully ? Phase.CRUISING
                : Phase.HOVERING;
        publishChanges();
    }


    /**
     * Builds a direction from forward, strafe and vertical input, normalizes it and scales it to
     * the current speed, so diagonal input is no faster than straight input. Boosting uses the
     * full view vector and damps strafe and vertical input, to 0.28 and 0.38 in arcade mode or
     * 0.78 and 0.72 in realistic mode.
     */
    private Vec3 calculateDesiredVelocity(InputState controls, boolean realistic) {
        double multiplier = getFlightSpeedMultiplier(player);
        if (multiplier <= 0.0D) return Vec3.f_82478_;

        Vec3 view = directionFromRotation(controls.pitch(), controls.yaw());
        Vec3 horizontal = directionFromRotation(0.0F, controls.yaw()).m_82541_();
        Vec3 right = horizontal.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        // The realism amount blends the cruising forward basis from the level
        // yaw direction (0) to the full view vector (1).
        float realism = Mth.m_14036_(getRealismAmount(player), 0.0F, 1.0F);
        Vec3 forward = fast ? view : horizontal.m_165921_(view, realism).m_82541_();
        double strafeScale = fast ? (realistic ? 0.78D : 0.28D) : 1.0D;
        double verticalScale = fast ? (realistic ? 0.72D : 0.38D) : 1.0D;

        Vec3 direction = forward.m_82490_(controls.forward())
                .m_82549_(right.m_82490_(controls.strafe() * strafeScale))
                .m_82520_(0.0D, controls.vertical() * verticalScale, 0.0D);
        // With no input the target is returned before speed is computed, so hovering never picks
        // up a roll impulse here.
        if (direction.m_82556_() <= MOTION_EPSILON) return Vec3.f_82478_;

        double speed = baseSpeed() * multiplier;
        // Backing up at more than 0.05 runs at 72 % speed, e.g. 0.42 × 0.72 ≈ 0.30 when cruising
        // at multiplier 1.
        if (controls.forward() < -0.05F) speed *= 0.72D;
        Vec3 desired = direction.m_82541_().m_82490_(speed);
        // The sideways push follows sin² of progress, rising from 0 to 1 at the midpoint and back;
        // at progress 0.5 with boost speed 2.0 it adds 0.68 along the right vector.
        if (rollDirection != 0) {
            double progress = getRollProgress();
            double envelope = Math.sin(progress * Math.PI);
            envelope *= envelope;
            double impulse = envelope * speed * 0.34D;
            desired = desired.m_82549_(right.m_82490_(rollDirection * impulse));
        }
        return desired;
    }


    /**
     * Either submersion check switches to the slower water speeds, in both cruise and boost modes.
     */
    private double baseSpeed() {
        boolean submerged = player.m_20069_() || player.m_20077_();
        if (submerged) return fast ? WATER_BOOST_SPEED : WATER_CRUISE_SPEED;
        return fast ? BOOST_SPEED : CRUISE_SPEED;
    }

    /**
     * Shares baseSpeed and the power multiplier with calculateDesiredVelocity, so the cap tracks
     * the target speed; a zero or non-finite speed returns 0.
     */
    private double maximumAllowedSpeed(boolean realistic) {
        double multiplier = getFlightSpeedMultiplier(player);
        double speed = baseSpeed() * multiplier;
        if (speed <= 0.0D || !Double.isFinite(speed)) return 0.0D;
        // The cap follows the current speed multiplier immediately.
        return speed * (realistic ? 1.18D : 1.12D) + 0.08D;
    }

    /**
     * When the first player flag is set, x and z each take the actual value if that is smaller in
     * magnitude by more than 0.0001; the second flag does the same for y. Example: a predicted x
     * of 0.5 against an actual 0.1 becomes 0.1.
     */
    private Vec3 resolveCollisionLoss(Vec3 predicted, Vec3 actual) {
        double x = predicted.f_82479_;
        double y = predicted.f_82480_;
        double z = predicted.f_82481_;
        if (player.f_19862_) {
            if (Math.abs(actual.f_82479_) + 0.0001D < Math.abs(x)) x = actual.f_82479_;
            if (Math.abs(actual.f_82481_) + 0.0001D < Math.abs(z)) z = actual.f_82481_;
        }
        if (player.f_19863_) {
            if (Math.abs(actual.f_82480_) + 0.0001D < Math.abs(y)) y = actual.f_82480_;
        }
        return new Vec3(x, y, z);
    }

    private boolean canAutoActivate() {
        return !player.m_20096_()
                && !player.m_20069_()
                && !player.m_20077_()
                && !player.m_20159_();
    }

    private boolean canRemainInFlight() {
        return player.m_6084_()
                && !player.m_5803_()
                && !player.m_21255_()
                && !player.m_20159_();
    }

    private void cleanupLegacyMayflyGrant() {
        // The marker is removed before any other check, so this cleanup runs at most once per
        // marked save.
        if (!player.getPersistentData().m_128471_("cws_flight_granted_mayfly")) return;
        player.getPersistentData().m_128473_("cws_flight_granted_mayfly");

        // Migration cleanup for old saves. Creative and spectator players keep
        // their native flight abilities.
        if (hasNativeFlightPrivilege()) return;

        boolean changed = player.m_150110_().f_35936_ || player.m_150110_().f_35935_;
        player.m_150110_().f_35936_ = false;
        player.m_150110_().f_35935_ = false;
        // m_6885_ is called only when an ability flag actually changed.
        if (changed) player.m_6885_();
    }

    /**
     * Activation seeds the stored velocity from the player's current motion so entering flight
     * keeps momentum; deactivation resets boost, phase, roll and velocity. Both directions mark
     * dirty.
     */
    private void setActiveInternal(boolean value) {
        if (active == value) return;
        active = value;
        if (value) {
            Vec3 current = player.m_20184_();
            flightVelocity = isFinite(current) ? current : Vec3.f_82478_;
        } else {
            fast = false;
            phase = Phase.NONE;
            rollDirection = 0;
            rollTicks = 0;
            clearArmedRoll();
            flightVelocity = Vec3.f_82478_;
        }
        player.m_6210_();
        markDirty();
    }

    /**
     * Any sign collapses to -1 or 1; the cooldown of 32 ticks starts with the roll, and the
     * sequence bump tells receivers a new roll began.
     */
    private void startRoll(int direction) {
        rollDirection = direction < 0 ? -1 : 1;
        rollTicks = 0;
        rollCooldown = ROLL_COOLDOWN_TICKS;
        rollSequence++;
        markDirty();
    }

    private void clearArmedRoll() {
        armedStrafeDirection = 0;
        armedStrafeGameTime = Long.MIN_VALUE;
    }

    /**
     * Compares the published fields with the last recorded copy and marks dirty only on a
     * difference; Float.compare keeps the realism check exact.
     */
    private void publishChanges() {
        int style = getFlightStyle(player);
        float realism = getRealismAmount(player);
        if (active != lastPublishedActive || fast != lastPublishedFast || phase != lastPublishedPhase
                || style != lastPublishedStyle || Float.compare(realism, lastPublishedRealism) != 0
                || rollSequence != lastPublishedRollSequence) {
            lastPublishedActive = active;
            lastPublishedFast = fast;
            lastPublishedPhase = phase;
            lastPublishedStyle = style;
            lastPublishedRealism = realism;
            lastPublishedRollSequence = rollSequence;
            markDirty();
        }
    }

    private void markDirty() {
        stateRevision++;
        dirty = true;
    }

    /**
     * Example: active, last sent at tick 100 and not dirty, this returns false at 109 and true at
     * 110; inactive it waits until 140.
     */
    public boolean shouldSendSnapshot(long gameTime) {
        int interval = active ? SNAPSHOT_HEARTBEAT_TICKS : INACTIVE_SNAPSHOT_HEARTBEAT_TICKS;
        return dirty || lastSnapshotGameTime == Long.MIN_VALUE || gameTime - lastSnapshotGameTime >= interval;
    }

    /**
     * Callers must call this after each sent snapshot, or dirty stays set and every later check
     * returns true.
     */
    public void markSnapshotSent(long gameTime) {
        dirty = false;
        lastSnapshotGameTime = gameTime;
    }

    private void captureLocalFlightIntent() {
        // Runs only when player.m_7578_() holds; it drops the local request whenever native
        // creative flight applies or flight power is gone.
        if (!player.m_7578_()) return;
        localIntentInitialized = true;
        if (usesNativeCreativeFlight() || !hasFlightPower(player)) localRequestedFlying = false;
        input = input.withRequestedFlying(localRequestedFlying);
    }

    /**
     * A vanilla flying value of true flips the local request; the vanilla flying flag is then
     * forced back to false, so vanilla flight does not take over.
     */
    public void handleVanillaFlightToggle(boolean vanillaFlying) {
        if (!player.m_7578_() || usesNativeCreativeFlight() || !hasFlightPower(player)) return;
        localIntentInitialized = true;
        if (vanillaFlying) {
            localRequestedFlying = !localRequestedFlying;
            input = input.withRequestedFlying(localRequestedFlying);
        }
        player.m_150110_().f_35935_ = false;
    }

    private void clearVanillaFlying(boolean server) {
        if (!player.m_150110_().f_35935_) return;
        player.m_150110_().f_35935_ = false;
        // Only the server follows the change with m_6885_; the client just clears its local flag.
        if (server) player.m_6885_();
    }

    private boolean hasNativeFlightPrivilege() {
        return player.m_7500_() || player.m_5833_();
    }

    /**
     * Privileged players who also have flight power use this controller instead of native flight.
     */
    private boolean usesNativeCreativeFlight() {
        return hasNativeFlightPrivilege() && !hasFlightPower(player);
    }

    /**
     * The local player's request is lazily initialized to not flying; other players report the
     * request from their last accepted input.
     */
    public boolean getRequestedFlying() {
        if (player.m_7578_()) {
            if (!localIntentInitialized) {
                localIntentInitialized = true;
                localRequestedFlying = false;
                input = input.withRequestedFlying(false);
            }
            return localRequestedFlying;
        }
        return input.requestedFlying();
    }

    /**
     * Snapshots older than the last applied revision are dropped, while an equal revision is
     * applied again. Roll progress converts back to ticks, so 0.5 gives round(9.0) = 9, clamped to
     * 0 to 18.
     */
    public void applyAuthoritativeSnapshot(boolean active, boolean fast, Phase phase, int rollDirection,
                                           float rollProgress, int rollSequence, Vec3 velocity, int revision) {
        if (revision < lastAuthoritativeRevision) return;
        boolean localPlayer = player.m_7578_();
        // Computed before the fields are overwritten, so dimensions refresh only when active or
        // boost state really changes.
        boolean shouldRefreshDimensions = !localPlayer && (this.active != active || this.fast != fast);
        lastAuthoritativeRevision = revision;

        // The owner's client predicts its mode locally. Another client receiving
        // an identical snapshot must not refresh dimensions every heartbeat.
        if (!localPlayer) {
            this.active = active;
            this.fast = fast;
            this.phase = phase != null ? phase : Phase.NONE;
            this.rollDirection = Integer.compare(rollDirection, 0);
            this.rollTicks = Mth.m_14045_(Math.round(rollProgress * ROLL_DURATION_TICKS), 0, ROLL_DURATION_TICKS);
            // Taking the maximum keeps a later roll already counted here from being lowered by the
            // snapshot.
            this.rollSequence = Math.max(this.rollSequence, rollSequence);
        } else {
            if (usesNativeCreativeFlight()) {
                localRequestedFlying = false;
                input = input.withRequestedFlying(false);
            }
            // Keep the owner's local states and accept only newly confirmed
            // roll events from the server.
            if (rollSequence > this.rollSequence) {
                this.rollDirection = Integer.compare(rollDirection, 0);
                this.rollTicks = Mth.m_14045_(Math.round(rollProgress * ROLL_DURATION_TICKS), 0, ROLL_DURATION_TICKS);
                this.rollSequence = rollSequence;
            }
        }
        // Keeps this controller's revision from falling behind the sender's.
        stateRevision = Math.max(stateRevision, revision);

        if (isFinite(velocity)) {
            if (!localPlayer) {
                flightVelocity = velocity;
            } else if (this.active) {
                // The local player is corrected only when its motion differs from the server's by
                // more than max(1.25, cap × 1.35), then moves 35 % of the way toward it; e.g. an
                // arcade boost cap of 2.32 gives a tolerance of 3.132.
                double tolerance = Math.max(1.25D, maximumAllowedSpeed(isRealistic(player)) * 1.35D);
                if (player.m_20184_().m_82546_(velocity).m_82553_() > tolerance) {
                    flightVelocity = player.m_20184_().m_165921_(velocity, 0.35D);
                    player.m_20256_(flightVelocity);
                }
            }
        }
        if (shouldRefreshDimensions) player.m_6210_();
    }

    /**
     * lastInputSequence is not reset, so input after this call must still carry a higher sequence
     * to be accepted.
     */
    public void resetInput() {
        input = InputState.EMPTY;
        lastInputGameTime = Long.MIN_VALUE;
        rollDirection = 0;
        rollTicks = 0;
        clearArmedRoll();
        if (player.m_7578_()) {
            localIntentInitialized = false;
            localRequestedFlying = false;
        }
    }

    public boolean isActive() { return active; }
    public boolean isFast() { return fast; }
    public Phase getPhase() { return phase; }
    public Vec3 getFlightVelocity() { return flightVelocity; }
    public int getRollDirection() { return rollDirection; }
    public float getRollProgress() { return rollDirection == 0 ? 0.0F : Mth.m_14036_(rollTicks / (float) ROLL_DURATION_TICKS, 0.0F, 1.0F); }
    public int getRollSequence() { return rollSequence; }
    public int getStateRevision() { return stateRevision; }
    public InputState getInput() { return input; }

    /**
     * Takes pitch and yaw in degrees, converts them to radians and returns a normalized direction.
     */
    private static Vec3 directionFromRotation(float xRot, float yRot) {
        float yawRadians = -yRot * 0.017453292F - 3.1415927F;
        float pitchRadians = -xRot * 0.017453292F;
        float cosYaw = Mth.m_14089_(yawRadians);
        float sinYaw = Mth.m_14031_(yawRadians);
        float cosPitch = -Mth.m_14089_(pitchRadians);
        float sinPitch = Mth.m_14031_(pitchRadians);
        return new Vec3(sinYaw * cosPitch, sinPitch, cosYaw * cosPitch).m_82541_();
    }

    private static boolean isFinite(Vec3 vector) {
        return Double.isFinite(vector.f_82479_) && Double.isFinite(vector.f_82480_) && Double.isFinite(vector.f_82481_);
    }

    public enum Phase {
        NONE,
        HOVERING,
        CRUISING,
        BOOSTING,
        ROLLING;

        /**
         * Uses declaration order as the ID, so reordering the constants changes what each ID
         * means; any out-of-range ID maps to NONE.
         */
        public static Phase byNetworkId(int id) {
            Phase[] values = values();
            return id >= 0 && id < values.length ? values[id] : NONE;
        }
    }

    public record InputState(boolean requestedFlying, float forward, float strafe,
                             boolean ascending, boolean descending, boolean sprinting,
                             float yaw, float pitch) {
        public static final InputState EMPTY = new InputState(false, 0.0F, 0.0F, false, false, false, 0.0F, 0.0F);

        /**
         * Non-finite values become 0; forward and strafe clamp to -1 to 1 and pitch to -360 to
         * 360, while yaw goes through Mth.m_14177_.
         */
        public InputState sanitized() {
            float f = Float.isFinite(forward) ? Mth.m_14036_(forward, -1.0F, 1.0F) : 0.0F;
            float s = Float.isFinite(strafe) ? Mth.m_14036_(strafe, -1.0F, 1.0F) : 0.0F;
            float y = Float.isFinite(yaw) ? Mth.m_14177_(yaw) : 0.0F;
            float p = Float.isFinite(pitch) ? Mth.m_14036_(pitch, -360.0F, 360.0F) : 0.0F;
            return new InputState(requestedFlying, f, s, ascending, descending, sprinting, y, p);
        }

        public float vertical() {
            // Pressing both or neither vertical key gives 0.
            return ascending == descending ? 0.0F : ascending ? 1.0F : -1.0F;
        }

        public boolean hasMovement() {
            return Math.abs(forward) > 0.01F || Math.abs(strafe) > 0.01F || ascending || descending;
        }

        public InputState withRequestedFlying(boolean value) {
            return new InputState(value, forward, strafe, ascending, descending, sprinting, yaw, pitch);
        }

        /**
         * Sprinting is cleared too, so stale or restricted input cannot keep boost mode on.
         */
        public InputState withMovementCleared() {
            return new InputState(requestedFlying, 0.0F, 0.0F, false, false, false, yaw, pitch);
        }

        /**
         * A null other returns false; axes must match within 0.001 and angles within 0.25, with
         * the yaw difference passed through the same helper sanitized uses.
         */
        public boolean approximatelyEquals(InputState other) {
            return other != null
                    && requestedFlying == other.requestedFlying
                    && Math.abs(forward - other.forward) < 0.001F
                    && Math.abs(strafe - other.strafe) < 0.001F
                    && ascending == other.ascending
                    && descending == other.descending
                    && sprinting == other.sprinting
                    && Math.abs(Mth.m_14177_(yaw - other.yaw)) < 0.25F
                    && Math.abs(pitch - other.pitch) < 0.25F;
        }
    }
}
