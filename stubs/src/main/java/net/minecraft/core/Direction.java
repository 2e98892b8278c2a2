// Stand-in for Minecraft's Direction: only the members corewithstuff calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, -1), UP(0, 1, 0, Axis.Y, -1), NORTH(0, 0, -1, Axis.Z, 2), SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1), EAST(1, 0, 0, Axis.X, 3);

    private final int x, y, z, horizontal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis, int horizontal) {
        this.x = x; this.y = y; this.z = z; this.axis = axis; this.horizontal = horizontal;
    }

    public int m_122429_() { return x; }
    public int m_122430_() { return y; }
    public int m_122431_() { return z; }
    public Axis m_122434_() { return axis; }
    public Vec3i m_122436_() { return new Vec3i(x, y, z); }
    /** The 3D data value (index in DOWN, UP, NORTH, SOUTH, WEST, EAST). */
    public int m_122411_() { return ordinal(); }

    public static Direction m_122376_(int index) {
        // Negatives wrap by floorMod here (-1 gives EAST), unlike Minecraft, which takes abs(index
        // % 6), so -1 gives UP.
        return values()[Math.floorMod(index, 6)];
    }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** Clockwise around the Y axis seen from above. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    /** Yaw in degrees of a horizontal direction (south 0, west 90, north 180, east 270). */
    public float m_122435_() {
        return (float) ((horizontal & 3) * 90);
    }

    public static Direction m_122364_(double yaw) {
        int i = (int) Math.floor(yaw / 90.0D + 0.5D) & 3;
        return switch (i) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public String m_122433_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z;

    }
}
