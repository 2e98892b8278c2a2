// Stand-in for Minecraft's MapColor: only the members corewithstuff calls.
package net.minecraft.world.level.material;

/**
 * Entries carry no id or color, unlike Minecraft's.
 */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor();
    public static final MapColor f_283750_ = new MapColor();
    public static final MapColor f_283757_ = new MapColor();
    public static final MapColor f_283779_ = new MapColor();
    public static final MapColor f_283811_ = new MapColor();
    public static final MapColor f_283812_ = new MapColor();
    public static final MapColor f_283821_ = new MapColor();
    public static final MapColor f_283895_ = new MapColor();
    public static final MapColor f_283942_ = new MapColor();

    private MapColor() {
    }
}
