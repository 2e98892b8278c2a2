// Stand-in for Forge's RegisterColorHandlersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Block {
    }
}
