// Stand-in for Minecraft's Options: only the members corewithstuff calls.
package net.minecraft.client;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int renderDistance = 12;
    private final net.minecraft.client.OptionInstance<ParticleStatus> particles = new net.minecraft.client.OptionInstance<>(ParticleStatus.ALL);
    private double textBackgroundOpacity = 0.5;

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { this.cameraType = type; }
    public int m_193772_() { return renderDistance; }
    public net.minecraft.client.OptionInstance<ParticleStatus> m_231929_() { return particles; }

    public float m_92141_(float fallback) {
        return (float) textBackgroundOpacity;
    }
    public boolean f_92062_;
    public boolean f_92063_;
}
