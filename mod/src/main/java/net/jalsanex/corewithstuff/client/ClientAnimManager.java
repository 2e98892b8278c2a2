/*
 * Holds client-side animation state per player for two features, flight and web swinging, in two
 * static maps keyed by the UUID that m_20148_ returns. getFlight and getWeb create a zeroed entry
 * on first request and return that same object on every later call, so callers write their changes
 * straight into it and the changes persist. removePlayer drops both entries for a player together.
 */
package net.jalsanex.corewithstuff.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ClientAnimManager {

    /**
     * Mutable per-player flight state; the paired current and prev fields keep two values of the
     * same quantity side by side, and every field starts at zero or false.
     */
    public static class FlightAnimData {
        public float prevYaw = 0;
        public float targetRoll = 0;

        public float currentRoll = 0, prevRoll = 0;
        public float currentSwayPitch = 0, prevSwayPitch = 0;
        public float currentSwayRoll = 0, prevSwayRoll = 0;

        public float currentVerticalVelocity = 0;
        public float currentFastFactor = 0;
        public float prevFastFactor = 0;

        public float currentMatrixPitch = 0;

        public int activeFlightStyle = 0;
        public boolean isFastFlying = false;
        public boolean isFlying = false;

        public boolean isRolling = false;
        public int rollDirection = 0;
        public int rollTicks = 0;
        public int rollCooldown = 0;
        public float baseBarrelRoll = 0f;
        public float currentBarrelRoll = 0f, prevBarrelRoll = 0f;
        public static final int ROLL_DURATION = 15;
    }

    public static class WebAnimData {

        public boolean leftActive = false;
        public boolean rightActive = false;

        public Vec3 leftAnchor = null;
        public Vec3 rightAnchor = null;

        public float swingAmount = 0f;
    }

    private static final Map<UUID, FlightAnimData> FLIGHT_DATA = new HashMap<>();
    private static final Map<UUID, WebAnimData> WEB_DATA = new HashMap<>();

    public static FlightAnimData getFlight(Player player) {
        return FLIGHT_DATA.computeIfAbsent(player.m_20148_(), k -> new FlightAnimData());
    }

    public static WebAnimData getWeb(Player player) {
        return WEB_DATA.computeIfAbsent(player.m_20148_(), k -> new WebAnimData());
    }

    /**
     * Removing a UUID that has no entry does nothing to either map, so this can be called for any
     * player.
     */
    public static void removePlayer(UUID uuid) {
        FLIGHT_DATA.remove(uuid);
        WEB_DATA.remove(uuid);
    }
}
