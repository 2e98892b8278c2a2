// Stand-in for Minecraft's DyeColor: only the members corewithstuff calls.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F), PINK(0xF38BAA), GRAY(0x474F52),
    LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA), BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    private final int textColor;

    DyeColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * This gives the beam colour, while Minecraft's text colour differs for some dyes.
     */
    public int m_41071_() {
        return textColor;
    }

    /** The colour as red, green, blue in 0..1, as beacon beams take it. */
    public float[] m_41068_() {
        return new float[] {(textColor >> 16 & 255) / 255.0F, (textColor >> 8 & 255) / 255.0F, (textColor & 255) / 255.0F};
    }
}
