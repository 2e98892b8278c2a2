// Stand-in for Palladium's PalladiumProperties: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

/** Palladium's own entity properties: the movement keys a player holds, sent by the client. */
public class PalladiumProperties {
    public static final PalladiumProperty<Boolean> JUMP_KEY_DOWN = new BooleanProperty("jump_key_down");
    public static final PalladiumProperty<Boolean> LEFT_KEY_DOWN = new BooleanProperty("left_key_down");
    public static final PalladiumProperty<Boolean> RIGHT_KEY_DOWN = new BooleanProperty("right_key_down");
    public static final PalladiumProperty<Boolean> FORWARD_KEY_DOWN = new BooleanProperty("forward_key_down");
    public static final PalladiumProperty<Boolean> BACKWARDS_KEY_DOWN = new BooleanProperty("backwards_key_down");

    static void registerPlayerProperties(PropertyManager handler) {
        handler.register(JUMP_KEY_DOWN, false);
        handler.register(LEFT_KEY_DOWN, false);
        handler.register(RIGHT_KEY_DOWN, false);
        handler.register(FORWARD_KEY_DOWN, false);
        handler.register(BACKWARDS_KEY_DOWN, false);
    }
}
