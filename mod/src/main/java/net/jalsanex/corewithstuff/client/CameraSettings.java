/*
 * Static camera state shared by the camera screen and any code that reads zoom, tilt, filter or
 * aspect; values persist across screen instances.
 */
package net.jalsanex.corewithstuff.client;

public class CameraSettings {
    public static float fovOffset = 0.0f; // 0 is default, negative values zoom IN
    public static float tilt = 0.0f;
    public static int filterIndex = 0;
    public static int aspectRatioIndex = 0; // 0: 16:9, 1: 4:3, 2: 1:1

    /**
     * FILTER_NAMES gives the label for the same index; a null entry means no post effect.
     */
    public static final String[] FILTERS = { null, "shaders/post/desaturate.json", "shaders/post/pencil.json",
            "shaders/post/bits.json", "shaders/post/invert.json", "shaders/post/wobble.json" };
    public static final String[] FILTER_NAMES = { "None", "B&W", "Sketch", "8-Bit", "Invert", "Wobble" };
}
