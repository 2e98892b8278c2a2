// Stand-in for Palladium's NotifyMovementKeyListenerMessage: only the members corewithstuff calls.
package net.threetag.palladium.network;

public class NotifyMovementKeyListenerMessage {
}
