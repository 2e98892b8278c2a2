/*
 * Holds the data model for beam definitions, a Definition with a list of Layer settings, plus a
 * sanitize pass that repairs a definition in place. sanitize drops null layers, fills null strings
 * and vectors with defaults, and pushes numeric fields into range. It then swaps in the filtered
 * list and returns the same object. Layer adds per-frame helpers that turn its settings and an age
 * into a color, a fringe color, an opacity multiplier and a wobble offset.
 */
package net.jalsanex.corewithstuff.data;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public final class BeamDefinitionData {

    private BeamDefinitionData() {
    }

    /**
     * Mutates the given object and returns it. A null definition gives null, and a null layer list
     * becomes empty.
     */
    public static Definition sanitize(Definition definition) {
        if (definition == null) {
            return null;
        }

        if (definition.layers == null) {
            definition.layers = new ArrayList<>();
        }

        List<Layer> sanitized = new ArrayList<>();
        for (Layer raw : definition.layers) {
            if (raw == null) {
                continue;
            }

            // Null strings fall back to the same values the Layer field initializers use.
            raw.type = text(raw.type, "laser");
            raw.body_part = text(raw.body_part, "head");
            raw.glow_color = text(raw.glow_color, "#FF0000");
            raw.core_color = text(raw.core_color, "#FFFFFF");
            raw.command_on_block_hit = text(raw.command_on_block_hit, "");
            raw.command_on_entity_hit = text(raw.command_on_entity_hit, "");

            // size is reduced to two values: the first is at least 0.001 and the second is never
            // smaller than the first. For example, {-0.3, 0.1} becomes {0.3, 0.3}, and {0.4}
            // becomes {0.4, 0.5}.
            raw.size = vector(raw.size, new float[]{0.2F, 0.5F});
            raw.size[0] = Math.max(0.001F, Math.abs(raw.size[0]));
            raw.size[1] = Math.max(raw.size[0], Math.abs(raw.size[1]));
            raw.offset = vector(raw.offset, new float[]{0.0F, 0.0F, 0.0F});
            // Per-view offsets stay null when unset. When set, any missing or non-finite parts are
            // taken from the already sanitized shared offset.
            if (raw.offset_first_person != null) {
                raw.offset_first_person = vector(raw.offset_first_person, raw.offset);
            }

            if (raw.offset_third_person != null) {
                raw.offset_third_person = vector(raw.offset_third_person, raw.offset);
            }

            raw.glow_opacity = clamp(raw.glow_opacity, 0.0F, 1.0F);
            raw.core_opacity = clamp(raw.core_opacity, 0.0F, 1.0F);
            raw.rainbow = Math.max(0.0F, raw.rainbow);
            raw.bloom = Math.max(0, raw.bloom);
            raw.glow_falloff = Math.max(0.0F, raw.glow_falloff);
            raw.chromatic_fringe = Math.max(0.0F, raw.chromatic_fringe);
            raw.pulse_speed = Math.max(0.0F, raw.pulse_speed);
            raw.pulse_amount = clamp(raw.pulse_amount, 0.0F, 1.0F);
            raw.flicker_chance = clamp(raw.flicker_chance, 0.0F, 1.0F);
            raw.flicker_amount = clamp(raw.flicker_amount, 0.0F, 1.0F);
            raw.wobble_amplitude = Math.max(0.0F, raw.wobble_amplitude);
            raw.wobble_frequency = Math.max(0.0F, raw.wobble_frequency);
            raw.wobble_speed = Math.max(0.0F, raw.wobble_speed);
            raw.light_level = Math.max(0, Math.min(15, raw.light_level));
            raw.segments = Math.max(1, raw.segments);
            raw.frequency = Math.max(1, raw.frequency);
            raw.spread = Math.max(0.0F, raw.spread);
            raw.taper = Math.max(0.0F, raw.taper);
            raw.jaggedness = Math.max(0.0F, raw.jaggedness);
            raw.branch_chance = clamp(raw.branch_chance, 0.0F, 1.0F);
            raw.branch_depth = Math.max(0, raw.branch_depth);
            raw.branch_length = Math.max(0.0F, raw.branch_length);
            raw.damage = Math.max(0.0F, raw.damage);
            sanitized.add(raw);
        }

        definition.layers = sanitized;

        return definition;
    }

    private static String text(String value, String fallback) {
        return value == null ? fallback : value;
    }

    /**
     * Returns a new array with the fallback's length. Extra parts of value are ignored, and
     * missing or non-finite parts keep the fallback's number. The clone means per-view offsets
     * never share an array with offset.
     */
    private static float[] vector(float[] value, float[] fallback) {
        float[] result = fallback.clone();
        if (value == null) {
            return result;
        }

        for (int index = 0; index < result.length && index < value.length; index++) {
            if (Float.isFinite(value[index])) {
                result[index] = value[index];
            }
        }

        return result;
    }

    private static float clamp(float value, float min, float max) {
        // NaN and infinities map to min, not to the nearest bound, so an infinite opacity becomes
        // 0 rather than 1.
        if (!Float.isFinite(value)) {
            return min;
        }

        return Math.max(min, Math.min(max, value));
    }

    public static class Definition {
        public List<Layer> layers = new ArrayList<>();
    }

    public static class Layer {
        public String type = "laser";
        public String body_part = "head";

        public boolean visible_first_person = true;
        public boolean visible_third_person = true;

        public boolean visibility = true;

        public String glow_color = "#FF0000";
        public String core_color = "#FFFFFF";
        public float rainbow = 0.0f;

        public float glow_opacity = 1.0f;
        public float core_opacity = 1.0f;
        public int bloom = 1;

        public float glow_falloff = 2.0f;
        public float chromatic_fringe = 0.0f;

        public float[] size = {0.2f, 0.5f};
        public float[] offset = {0, 0, 0};
        public float[] offset_first_person = null;
        public float[] offset_third_person = null;

        public boolean normal_transparency = false;
        public float rotation = 0.0f;
        public float rotation_speed = 0.0f;

        public float pulse_speed = 0.0f;
        public float pulse_amount = 0.3f;
        public float flicker_chance = 0.0f;
        public float flicker_amount = 0.2f;

        public float wobble_amplitude = 0.0f;
        public float wobble_frequency = 4.0f;
        public float wobble_speed = 1.0f;

        public boolean emit_light = false;
        public int light_level = 12;

        public int segments = 5;
        public int frequency = 2;
        public float spread = 5.0f;
        public float taper = 0.25f;
        public float jaggedness = 0.4f;

        public float branch_chance = 0.35f;
        public int branch_depth = 1;
        public float branch_length = 0.7f;

        public float damage = 0.0f;
        public String command_on_block_hit = "";
        public String command_on_entity_hit = "";
        public boolean burns = false;
        public boolean smelting = false;

        /**
         * A positive rainbow ignores hex: the hue is age times rainbow modulo 1, so age 2.5 with
         * rainbow 0.2 gives hue 0.5. Otherwise hex is parsed as base 16 with every # removed,
         * falling back to defaultColor when it is null, empty or unparseable. Color.HSBtoRGB puts
         * 0xFF in the top byte, whereas a parsed six-digit hex leaves it 0.
         */
        public int parseColor(String hex, int defaultColor, float age) {
            if (rainbow > 0) {
                float hue = (age * rainbow) % 1.0f;
                return java.awt.Color.HSBtoRGB(hue, 1.0f, 1.0f);
            }

            if (hex != null && !hex.isEmpty()) {
                try {
                    return Integer.parseInt(hex.replace("#", ""), 16);
                } catch (NumberFormatException e) {
                    return defaultColor;
                }
            }

            return defaultColor;
        }

        /**
         * Rotates the glow color's hue by half a turn while keeping saturation and brightness; for
         * example, red #FF0000 gives cyan. When rainbow is positive, the rainbow hue is the one
         * rotated.
         */
        public int getChromaticFringeColor(float age) {
            int baseColor = parseColor(glow_color, 0xFF0000, age);
            int r = (baseColor >> 16) & 0xFF;
            int g = (baseColor >> 8) & 0xFF;
            int b = baseColor & 0xFF;

            float[] hsb = java.awt.Color.RGBtoHSB(r, g, b, null);
            float hue = (hsb[0] + 0.5f) % 1.0f;

            return java.awt.Color.HSBtoRGB(hue, hsb[1], hsb[2]);
        }

        /**
         * The pulse scales opacity between 1 at a sine of 1 and 1 − pulse_amount at a sine of −1.
         * A flicker then multiplies by 1 − flicker_amount whenever random is below flicker_chance.
         * With the default amounts at the pulse low, that gives 0.7 × 0.8 = 0.56, and the result
         * is clamped to 0..1.
         */
        public float getInstantOpacityMultiplier(float age, float random) {
            float multiplier = 1.0f;

            if (pulse_speed > 0.0f) {
                float pulseWave = (float) Math.sin(age * pulse_speed * Math.PI * 2.0);
                multiplier *= (1.0f - (pulse_amount * (1.0f - pulseWave) * 0.5f));
            }

            if (flicker_chance > 0.0f && random < flicker_chance) {
                multiplier *= (1.0f - flicker_amount);
            }

            return Math.max(0.0f, Math.min(1.0f, multiplier));
        }

        /**
         * Returns zero when wobble_amplitude is not positive. Otherwise it returns a sine of
         * height wobble_amplitude, running wobble_frequency cycles per unit of t and shifted by
         * wobble_speed cycles per unit of age.
         */
        public float getWobbleDisplacement(float t, float age) {
            if (wobble_amplitude <= 0.0f) {
                return 0.0f;
            }

            double speedPhase = age * wobble_speed * Math.PI * 2.0;
            return wobble_amplitude * (float) Math.sin((t * wobble_frequency * Math.PI * 2.0) + speedPhase);
        }
    }
}
