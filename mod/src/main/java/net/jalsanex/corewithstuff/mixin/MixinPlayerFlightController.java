/*
 * Adds a FlightController field to each player, holding that player, and returns it through the
 * flight-player interface.
 */
package net.jalsanex.corewithstuff.mixin;

import net.minecraft.world.entity.player.Player;
import net.jalsanex.corewithstuff.flight.CWSFlightPlayer;
import net.jalsanex.corewithstuff.flight.FlightController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every player one FlightController, created on first use, so FlightController.get works.
 */
@Mixin(Player.class)
public abstract class MixinPlayerFlightController implements CWSFlightPlayer {
    @Unique
    private FlightController corewithstuff$flightController;

    @Override
    public FlightController corewithstuff$getFlightController() {
        // The controller is created on the first call, and the same instance is returned after
        // that for the life of this player object. Each player has its own controller, so no state
        // is shared between players.
        if (corewithstuff$flightController == null) {
            corewithstuff$flightController = new FlightController((Player) (Object) this);
        }
        return corewithstuff$flightController;
    }
}
