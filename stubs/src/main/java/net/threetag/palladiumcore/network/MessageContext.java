// Stand-in for PalladiumCore's MessageContext: only the members corewithstuff calls.
package net.threetag.palladiumcore.network;

import net.minecraft.world.entity.player.Player;

/** The context a message is handled in: the player it came from (server) or the local player (client). */
public class MessageContext {
    private final Player player;

    public MessageContext(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
