/*
 * Decides from a shader name whether it writes surface data: the part after the first colon, or
 * the whole name when there is none, must start with PREFIX or equal an EXTRA entry.
 */
package net.jalsanex.corewithstuff.client.shader;

import org.jetbrains.annotations.Nullable;

public final class SurfaceWriters {

    private static final String PREFIX = "gbuffer_";

    private static final String[] EXTRA = {
            "planet_layer_opaque",
            "planet_photoreal"
    };

    private SurfaceWriters() {
    }

    public static boolean writesSurface(@Nullable String name) {
        if (name == null) {
            return false;
        }
        int colon = name.indexOf(':');
        // "a:gbuffer_x" is tested as "gbuffer_x" and matches.
        String local = colon >= 0 ? name.substring(colon + 1) : name;
        if (local.startsWith(PREFIX)) {
            return true;
        }
        for (String extra : EXTRA) {
            if (local.equals(extra)) {
                return true;
            }
        }
        return false;
    }
}
