// Stand-in for Forge's PlaySoundEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
