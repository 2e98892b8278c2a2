package net.jalsanex.corewithstuff.flight;

/**
 * Per-player flight state carrier, exposing the player's {@link FlightController}.
 */
public interface CWSFlightPlayer {
    /**
     * The prefixed name keeps this accessor from colliding with methods already on the
     * implementing class.
     */
    FlightController corewithstuff$getFlightController();
}
