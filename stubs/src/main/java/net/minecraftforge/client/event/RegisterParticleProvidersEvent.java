// Stand-in for Forge's RegisterParticleProvidersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent {
}
