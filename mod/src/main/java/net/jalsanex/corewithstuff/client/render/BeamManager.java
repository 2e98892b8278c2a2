/*
 * Holds beam definitions in a static map keyed by string id. Each definition is an ordered list of
 * layers whose public fields carry defaults for anything not set. A layer also turns its settings
 * into per-frame values: a colour (hex or time-driven rainbow), a complementary fringe colour, an
 * opacity multiplier from pulse and flicker, and a sideways wobble offset along the beam. Callers
 * pass the time value (age) into these helpers; the layer itself keeps no time state.
 */
package net.jalsanex.corewithstuff.client.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeamManager {

    /**
     * Shared static registry. Registering an existing id replaces its definition, and getBeam
     * returns null for an unknown id.
     */
    private static final Map<String, BeamDefinition> BEAM_REGISTRY = new HashMap<>();

    public static void registerBeam(String id, BeamDefinition def) {
        BEAM_REGISTRY.put(id, def);
    }

    public static BeamDefinition getBeam(String id) {
        return BEAM_REGISTRY.get(id);
    }

    /**
     * Returns the map's live key view, so it reflects later registrations and becomes empty after
     * clearBeams.
     */
    public static Set<String> getAvailableBeamIds() {
        return BEAM_REGISTRY.keySet();
    }

    public static void clearBeams() {
        BEAM_REGISTRY.clear();
    }

    public static class BeamDefinition {
        public List<BeamLayer> layers = new ArrayList<>();
    }

    public static class BeamLayer {
        // Layer type
        public String type = "laser";
        public String body_part = "head";
        public boolean visible_first_person = true;
        public boolean visible_third_person = true;
        public boolean visibility = true;

        // Color
        public String glow_color = "#FF0000";
        public String core_color = "#FFFFFF";
        public float rainbow = 0f;

        // Opacity & Glow
        public float glow_opacity = 1.0f;
        public float core_opacity = 1.0f;
        public int bloom = 1;
        public float glow_falloff = 2.0f;

        // Chromatic fringe
        public float chromatic_fringe = 0.0f;

        // Geometry
        public float[] size = {0.2f, 0.5f};
        public float[] offset = {0f, 0f, 0f};
        public float[] offset_first_person = null;
        public float[] offset_third_person = null;

        // Rendering
        public boolean normal_transparency = false;
        public float rotation = 0f;
        public float rotation_speed = 0f;

        // Animation
        public float pulse_speed = 0f;
        public float pulse_amount = 0.3f;
        public float flicker_chance = 0f;
        public float flicker_amount = 0.2f;

        // Wobble (undulation along beam length)
        public float wobble_amplitude = 0f;   // lateral oscillation amplitude
        public float wobble_frequency = 4.0f; // oscillations along the beam
        public float wobble_speed = 1.0f;     // oscillation speed over time

        // Light emission
        public boolean emit_light = false;
        public int light_level = 12;

        // Lightning-specific
        public int segments = 5;
        public int frequency = 2;
        public float spread = 5f;
        public float taper = 0.25f;
        public float jaggedness = 0.4f;
        public float branch_chance = 0.35f;
        public int branch_depth = 1;
        public float branch_length = 0.7f;

        // Combat
        public float damage = 0f;
        public String command_on_block_hit = "";
        public String command_on_entity_hit = "";
        public boolean burns = false;
        public boolean smelting = false;

        /**
         * A positive rainbow overrides the hex string entirely. Hue cycles as age*rainbow mod 1,
         * so age 2.5 with rainbow 0.5 gives hue 0.25, and the colour comes from HSBtoRGB at full
         * saturation and brightness. Otherwise every "#" is removed and the rest is parsed in base
         * 16. Null, empty or unparsable text returns def, including eight-digit values beyond the
         * int range.
         */
        public int parseColor(String hex, int def, float age) {
            if (this.rainbow > 0) {
                float hue = (age * this.rainbow) % 1.0f;
                return java.awt.Color.HSBtoRGB(hue, 1.0f, 1.0f);
            }
            if (hex == null || hex.isEmpty()) return def;
            try {
                return Integer.parseInt(hex.replace("#", ""), 16);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * Returns a fringe color that is the hue-shifted complement of the glow color.
         */
        public int getChromaticFringeColor(float age) {
            // Uses the same colour resolution as the glow, so rainbow layers get a moving fringe.
            // Adding 0.5 to the hue picks the opposite hue, so red (hue 0) becomes cyan (0.5).
            int base = parseColor(glow_color, 0xFF0000, age);
            float[] hsb = java.awt.Color.RGBtoHSB(
                    (base >> 16) & 0xFF, (base >> 8) & 0xFF, base & 0xFF, null);
            hsb[0] = (hsb[0] + 0.5f) % 1.0f; // shift hue by 180 degrees
            return java.awt.Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        }

        /**
         * Returns the opacity multiplier for the layer at this frame,
         * combining pulse and flicker into a single value clamped to 0..1.
         */
        public float getInstantOpacityMultiplier(float age, float random) {
            // The pulse factor runs from 1 at the wave's peak down to 1 - pulse_amount at its
            // trough, which is 0.7 with the default 0.3. Flicker applies when the caller's random
            // value is below flicker_chance, and a chance of 0 disables it. Clamping stops amounts
            // above 1 from going negative.
            float mult = 1.0f;

            if (this.pulse_speed > 0) {
                float wave = (float) Math.sin(age * this.pulse_speed * Math.PI * 2);
                mult *= (1.0f - this.pulse_amount * (1.0f - wave) * 0.5f);
            }

            if (this.flicker_chance > 0 && random < this.flicker_chance) {
                mult *= (1.0f - this.flicker_amount);
            }

            return Math.max(0f, Math.min(1f, mult));
        }

        /**
         * Computes the signed lateral wobble displacement for a beam point at
         * position t along the beam at time age.
         */
        public float getWobbleDisplacement(float t, float age) {
            // A non-positive amplitude means no wobble. Otherwise wobble_frequency is the number
            // of full sine cycles per unit t, so with t from 0 to 1 the default 4 bends the beam
            // through four waves. At speed 1, wobble_speed shifts the phase by one full cycle per
            // unit age.
            if (this.wobble_amplitude <= 0) return 0f;
            double phase = age * this.wobble_speed * Math.PI * 2;
            return this.wobble_amplitude * (float) Math.sin(t * this.wobble_frequency * Math.PI * 2 + phase);
        }
    }
}
