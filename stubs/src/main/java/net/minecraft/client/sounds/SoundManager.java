// Stand-in for Minecraft's SoundManager: only the members corewithstuff calls. Plays nothing.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/** No audio: a sound to play goes through Forge's PlaySoundEvent and what is left is recorded. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) played.add(event.getSound());
    }

    /** The sounds that would have been heard, oldest first. */
    public List<SoundInstance> played() { return played; }
}
