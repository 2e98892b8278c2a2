// Stand-in for Minecraft's LevelResource: only the members corewithstuff calls.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The world's datapacks folder. */
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The path of this resource relative to the world folder. */
    public String m_78187_() {
        return id;
    }
}
