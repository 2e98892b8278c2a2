package net.jalsanex.corewithstuff.client;

/**
 * Static global phone settings, shared on the client and not saved by this class.
 */
public class PhoneSettings {
    public static boolean useSystemTime = true;
    /**
     * Values 1-3 are fixed colours and 4 is the custom image; anything else draws the default
     * colour.
     */
    public static int wallpaperTheme = 0;
    public static int lockType = 0;
    public static String ownerUUID = "";
    public static String savedPassword = "";

    /**
     * Camera used for video calls; "Minecraft Camera" sends the player's avatar.
     */
    public static String selectedCameraDevice = "Minecraft Camera";

    public static float micVolume = 1.0f;
    public static float speakerVolume = 1.0f;
}
