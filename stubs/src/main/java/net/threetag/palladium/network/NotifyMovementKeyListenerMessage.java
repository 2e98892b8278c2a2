// Stand-in for Palladium's NotifyMovementKeyListenerMessage: only the members corewithstuff calls.
package net.threetag.palladium.network;

import net.threetag.palladium.util.property.PalladiumProperties;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladiumcore.network.MessageContext;

/** Client to server: a movement key (0 jump, 1 left, 2 right, 3 forward, 4 backwards) went down or up. */
public class NotifyMovementKeyListenerMessage {
    private final int key;
    private final boolean active;

    public NotifyMovementKeyListenerMessage(int key, boolean active) {
        this.key = key;
        this.active = active;
    }

    public void handle(MessageContext context) {
        PalladiumProperty<Boolean> property = switch (key) {
            case 0 -> PalladiumProperties.JUMP_KEY_DOWN;
            case 1 -> PalladiumProperties.LEFT_KEY_DOWN;
            case 2 -> PalladiumProperties.RIGHT_KEY_DOWN;
            case 3 -> PalladiumProperties.FORWARD_KEY_DOWN;
            default -> PalladiumProperties.BACKWARDS_KEY_DOWN;
        };
        property.set(context.getPlayer(), active);
    }
}
