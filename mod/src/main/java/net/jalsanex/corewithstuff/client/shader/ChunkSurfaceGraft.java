/*
 * Patches the source text of the opaque block-layer vertex and fragment shaders so that terrain
 * also writes a second colour output holding an encoded surface normal, a packed light coordinate
 * and a material constant. apply picks vertex or fragment by the path suffix. Each of these
 * splices text at exact anchor lines through replaceOnce and yields null when an anchor is absent
 * or repeated. Nothing is patched unless SpaceConfig.spaceLightingDeferred is set, and grafted
 * records that a fragment patch has succeeded.
 */
package net.jalsanex.corewithstuff.client.shader;

import net.jalsanex.corewithstuff.client.SpaceConfig;

import org.jetbrains.annotations.Nullable;

public final class ChunkSurfaceGraft {

    /**
     * Spliced as literal text into the fourth component of cws_FragAux, so it must stay a valid
     * GLSL float literal.
     */
    private static final String TERRAIN_MATERIAL = "0.25";

    /**
     * Set only after a fragment patch succeeds and never cleared here; volatile so a read on
     * another thread sees the write.
     */
    private static volatile boolean grafted;

    private ChunkSurfaceGraft() {
    }

    public static boolean hasGrafted() {
        return grafted;
    }

    /**
     * Returns null for null input, when the setting is off, for any other path, or when an anchor
     * match fails. A vertex-only success leaves grafted unchanged.
     */
    public static @Nullable String apply(String path, String source) {
        if (path == null || source == null) {
            return null;
        }
        if (!SpaceConfig.spaceLightingDeferred) {
            return null;
        }
        if (path.endsWith("block_layer_opaque.vsh")) {
            return vertex(source);
        }
        if (path.endsWith("block_layer_opaque.fsh")) {
            String out = fragment(source);
            if (out != null) {
                grafted = true;
            }
            return out;
        }
        return null;
    }

    private static @Nullable String vertex(String source) {
        // Each replacement text begins with its own anchor line, so the original line survives and
        // the new lines follow it.
        String declarations =
                "out vec2 v_TexCoord;\n"
                        + "\n"
                        + "out vec3 cws_ViewPos;\n"
                        + "out vec2 cws_LightCoord;\n";
        // The light coordinate is scaled by 1/256 and clamped to the centres of the first and last
        // texels of a 16-wide grid: 240 becomes 0.9375, and 0 is raised to 0.03125.
        String capture =
                "    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * vec4(position, 1.0);\n"
                        + "\n"
                        + "    cws_ViewPos = (u_ModelViewMatrix * vec4(position, 1.0)).xyz;\n"
                        + "    cws_LightCoord = clamp(vec2(_vert_tex_light_coord) / 256.0,\n"
                        + "                           vec2(0.5 / 16.0), vec2(15.5 / 16.0));\n";

        String out = replaceOnce(source, "out vec2 v_TexCoord;\n", declarations);
        if (out == null) {
            return null;
        }
        // If this second anchor fails, the whole result is null even though the first replacement
        // worked.
        out = replaceOnce(out, "    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * vec4(position, 1.0);\n", capture);
        return out;
    }

    private static @Nullable String fragment(String source) {
        // The bare fragColor declaration becomes two outputs with explicit locations 0 and 1.
        // cws_packLightCoord quantises each channel to 0..255 and packs them as x*256+y over
        // 65535, so (1,1) gives 1.0 and (0,1) gives 255/65535. cws_octEncode projects the normal
        // onto an octahedron, folds the negative-z half outward and maps to 0..1, so (0,0,1)
        // encodes as (0.5,0.5).
        String declarations =
                "layout(location = 0) out vec4 fragColor;\n"
                        + "layout(location = 1) out vec4 cws_FragAux;\n"
                        + "\n"
                        + "in vec3 cws_ViewPos;\n"
                        + "in vec2 cws_LightCoord;\n"
                        + "\n"
                        + "float cws_packLightCoord(vec2 coord) {\n"
                        + "    vec2 quantised = floor(clamp(coord, 0.0, 1.0) * 255.0 + 0.5);\n"
                        + "    return (quantised.x * 256.0 + quantised.y) / 65535.0;\n"
                        + "}\n"
                        + "\n"
                        + "vec2 cws_octEncode(vec3 n) {\n"
                        + "    n /= max(abs(n.x) + abs(n.y) + abs(n.z), 1.0e-6);\n"
                        + "    vec2 p = n.xy;\n"
                        + "    if (n.z < 0.0) {\n"
                        + "        p = (1.0 - abs(p.yx))\n"
                        + "          * vec2(n.x >= 0.0 ? 1.0 : -1.0, n.y >= 0.0 ? 1.0 : -1.0);\n"
                        + "    }\n"
                        + "    return p * 0.5 + 0.5;\n"
                        + "}\n";
        // The normal is the cross product of the screen-space derivatives of the view position,
        // giving a flat per-face normal; it is flipped when it points along the view position so
        // that it faces the eye.
        String capture =
                "    fragColor = _linearFog(diffuseColor, v_FragDistance, u_FogColor, u_FogStart, u_FogEnd);\n"
                        + "\n"
                        + "    vec3 cws_dx = dFdx(cws_ViewPos);\n"
                        + "    vec3 cws_dy = dFdy(cws_ViewPos);\n"
                        + "    vec3 cws_normal = normalize(cross(cws_dx, cws_dy));\n"
                        + "    if (dot(cws_normal, cws_ViewPos) > 0.0) cws_normal = -cws_normal;\n"
                        + "\n"
                        + "    cws_FragAux = vec4(cws_octEncode(cws_normal),\n"
                        + "                       cws_packLightCoord(cws_LightCoord),\n"
                        + "                       " + TERRAIN_MATERIAL + ");\n";

        String out = replaceOnce(source, "out vec4 fragColor; // The output fragment for the color framebuffer\n", declarations);
        if (out == null) {
            return null;
        }
        out = replaceOnce(out, "    fragColor = _linearFog(diffuseColor, v_FragDistance, u_FogColor, u_FogStart, u_FogEnd);\n", capture);
        return out;
    }

    /**
     * The second search starts at the end of the first match, so a repeat that overlaps the first
     * match is not counted.
     */
    private static @Nullable String replaceOnce(String source, String anchor, String replacement) {
        int first = source.indexOf(anchor);
        if (first < 0) {
            return null;
        }
        if (source.indexOf(anchor, first + anchor.length()) >= 0) {
            return null;
        }
        return source.substring(0, first) + replacement + source.substring(first + anchor.length());
    }
}
