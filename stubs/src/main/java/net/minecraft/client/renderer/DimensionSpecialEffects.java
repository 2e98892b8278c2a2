// Stand-in for Minecraft's DimensionSpecialEffects: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
    /**
     * All arguments are dropped, where the game keeps them for its getters.
     */
    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
    }

    public abstract net.minecraft.world.phys.Vec3 m_5927_(net.minecraft.world.phys.Vec3 fogColor, float brightness);

    public abstract boolean m_5781_(int x, int y);

    public enum SkyType {
        NONE, NORMAL, END
    }
}
