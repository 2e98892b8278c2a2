// Stand-in for Minecraft's LevelReader: only the members corewithstuff calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();
}
