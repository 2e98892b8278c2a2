// Stand-in for Minecraft's SoundInstance: only the members corewithstuff calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    SoundSource m_8070_();
    double m_7772_();
    double m_7780_();
    double m_7778_();
}
