// Stand-in for Forge's SubscribeEvent: only the members corewithstuff calls.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
