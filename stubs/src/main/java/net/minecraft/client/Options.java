// Stand-in for Minecraft's Options: only the members corewithstuff calls.
package net.minecraft.client;

/**
 * m_92141_ ignores its fallback and always returns the stored opacity of 0.5, whereas the game's
 * Options returns the fallback when the text background is set for chat only.
 */
public class Options {
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 294, "key.categories.misc");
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
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 341, "key.categories.movement");
    public boolean f_92062_;
    public boolean f_92063_;
}
