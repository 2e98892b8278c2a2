// Stand-in for LWJGL's TinyFileDialogs (the system's native dialogs): only the member corewithstuff calls. No dialog
// window opens here; what the user picks in it is the user's act (standin.IntegratedClient.pickFile).
package org.lwjgl.util.tinyfd;

public final class TinyFileDialogs {
    private TinyFileDialogs() { }

    /** The open-file dialog: the path of the file the user picks, null when the user cancels it. */
    public static String tinyfd_openFileDialog(CharSequence title, CharSequence defaultPathAndFile, org.lwjgl.PointerBuffer filterPatterns,
            CharSequence filterDescription, boolean allowMultipleSelects) {
        String picked = standin.Sides.pickedFile;
        standin.Sides.pickedFile = null;
        return picked;
    }
}
