// Stand-in for Forge's MovementInputUpdateEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

/** Fired after the client's player read its movement keys; listeners may change them. */
public class MovementInputUpdateEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    private final net.minecraft.client.player.Input input;

    public MovementInputUpdateEvent(net.minecraft.world.entity.player.Player player, net.minecraft.client.player.Input input) {
        super(player);
        this.input = input;
    }

    public net.minecraft.client.player.Input getInput() { return input; }
}
