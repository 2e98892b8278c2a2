/*
 * Describes a sparse patch over one galaxy, where each boxed field left null means keep the base
 * galaxy's value. fromJson fills only the keys present in the JSON, and toJson writes back only
 * the non-null fields. apply merges the patch onto a GalaxyDefinition in two steps: first the
 * entry and exit bounds, then position, size, colors and shape. Both steps go through
 * GalaxyDefinition copies, so the definition's clamps apply to overridden values too.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.common.PlanetManager;

/** Bir gökadanın Studio düzenlemelerini taşıyan, isteğe bağlı alanlı geçersiz kılma kaydı. */
public final class GalaxyOverride {
    /**
     * Only id is required. Every other field is nullable, and null means no override for that
     * field.
     */
    public final ResourceLocation id;
    public final Double x;
    public final Double y;
    public final Double z;
    public final Float size;
    public final Integer primaryColor;
    public final Integer secondaryColor;
    public final Integer coreColor;
    public final GalaxyDefinition.Type type;
    public final Float rotationSpeed;
    public final Float tilt;
    public final Integer armCount;
    public final Float brightness;
    public final Float seed;
    public final Double enterRadius;
    public final GalaxyDefinition.SystemExitMode systemExitMode;
    public final Double systemExitRadius;
    public final Double systemExitHeight;
    public final Double systemEntryDistance;

    /**
     * Shorter form without the bound fields. Those five stay null, so apply leaves the base bounds
     * unchanged.
     */
    public GalaxyOverride(ResourceLocation id, Double x, Double y, Double z, Float size,
                          Integer primaryColor, Integer secondaryColor, Integer coreColor,
                          GalaxyDefinition.Type type, Float rotationSpeed, Float tilt, Integer armCount,
                          Float brightness, Float seed) {
        this(id, x, y, z, size, primaryColor, secondaryColor, coreColor, type, rotationSpeed, tilt,
                armCount, brightness, seed, null, null, null, null, null);
    }

    public GalaxyOverride(ResourceLocation id, Double x, Double y, Double z, Float size,
                          Integer primaryColor, Integer secondaryColor, Integer coreColor,
                          GalaxyDefinition.Type type, Float rotationSpeed, Float tilt, Integer armCount,
                          Float brightness, Float seed, Double enterRadius,
                          GalaxyDefinition.SystemExitMode systemExitMode,
                          Double systemExitRadius, Double systemExitHeight, Double systemEntryDistance) {
        this.id = id;
        this.x = x; this.y = y; this.z = z; this.size = size;
        this.primaryColor = primaryColor; this.secondaryColor = secondaryColor; this.coreColor = coreColor;
        this.type = type; this.rotationSpeed = rotationSpeed; this.tilt = tilt; this.armCount = armCount;
        this.brightness = brightness; this.seed = seed; this.enterRadius = enterRadius;
        this.systemExitMode = systemExitMode; this.systemExitRadius = systemExitRadius;
        this.systemExitHeight = systemExitHeight; this.systemEntryDistance = systemEntryDistance;
    }

    public static GalaxyOverride fromJson(JsonObject json) {
        // JSON without a galaxy key yields null rather than an exception, so callers must handle a
        // null result.
        if (json == null || !json.has("galaxy")) return null;
        ResourceLocation id = new ResourceLocation(json.get("galaxy").getAsString());
        Double x = null, y = null, z = null;
        if (json.has("position")) {
            JsonArray p = json.getAsJsonArray("position");
            // A present position must have exactly three entries. Any other length throws instead
            // of being applied in part.
            if (p.size() != 3) throw new IllegalArgumentException("position must contain exactly 3 numbers");
            x = p.get(0).getAsDouble(); y = p.get(1).getAsDouble(); z = p.get(2).getAsDouble();
        }
        // type and system_exit_mode go through the lenient parse methods, so an unreadable value
        // still becomes an override, SPIRAL or BUTTON, rather than null. The other values use Gson
        // getters, which throw on values they cannot convert.
        return new GalaxyOverride(id, x, y, z,
                optionalFloat(json, "size"), optionalColor(json, "primary_color"),
                optionalColor(json, "secondary_color"), optionalColor(json, "core_color"),
                json.has("type") ? GalaxyDefinition.Type.parse(json.get("type").getAsString()) : null,
                optionalFloat(json, "rotation_speed"), optionalFloat(json, "tilt"),
                json.has("arm_count") ? json.get("arm_count").getAsInt() : null,
                optionalFloat(json, "brightness"), optionalFloat(json, "seed"),
                json.has("enter_radius") ? json.get("enter_radius").getAsDouble() : null,
                json.has("system_exit_mode") ? GalaxyDefinition.SystemExitMode.parse(json.get("system_exit_mode").getAsString()) : null,
                json.has("system_exit_radius") ? json.get("system_exit_radius").getAsDouble() : null,
                json.has("system_exit_height") ? json.get("system_exit_height").getAsDouble() : null,
                json.has("system_entry_distance") ? json.get("system_entry_distance").getAsDouble() : null);
    }

    /**
     * Uses the same keys as fromJson and leaves out every null field.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("galaxy", id.toString());
        // Position is written only when all three coordinates are set. A partial position is
        // dropped, just as apply ignores it.
        if (x != null && y != null && z != null) {
            JsonArray p = new JsonArray(); p.add(x); p.add(y); p.add(z); json.add("position", p);
        }
        if (size != null) json.addProperty("size", size);
        if (primaryColor != null) json.addProperty("primary_color", hex(primaryColor));
        if (secondaryColor != null) json.addProperty("secondary_color", hex(secondaryColor));
        if (coreColor != null) json.addProperty("core_color", hex(coreColor));
        // Enum names are lowercased here as in GalaxyCodec.toJson; the parse methods accept them
        // back.
        if (type != null) json.addProperty("type", type.name().toLowerCase(java.util.Locale.ROOT));
        if (rotationSpeed != null) json.addProperty("rotation_speed", rotationSpeed);
        if (tilt != null) json.addProperty("tilt", tilt);
        if (armCount != null) json.addProperty("arm_count", armCount);
        if (brightness != null) json.addProperty("brightness", brightness);
        if (seed != null) json.addProperty("seed", seed);
        if (enterRadius != null) json.addProperty("enter_radius", enterRadius);
        if (systemExitMode != null) json.addProperty("system_exit_mode", systemExitMode.name().toLowerCase(java.util.Locale.ROOT));
        if (systemExitRadius != null) json.addProperty("system_exit_radius", systemExitRadius);
        if (systemExitHeight != null) json.addProperty("system_exit_height", systemExitHeight);
        if (systemEntryDistance != null) json.addProperty("system_entry_distance", systemEntryDistance);
        return json;
    }

    /**
     * A null base gives null. The bounds copy is made only when at least one bound field is set.
     * The second copy is always made, so even an override with no fields returns a new instance
     * holding the same values.
     */
    public GalaxyDefinition apply(GalaxyDefinition base) {
        if (base == null) return null;
        GalaxyDefinition patched = base;
        if (enterRadius != null || systemExitMode != null || systemExitRadius != null || systemExitHeight != null || systemEntryDistance != null) {
            // Unset bound fields take the base value. For example, an override with only
            // enterRadius 800 keeps the base exit mode, exit radius, exit height and entry
            // distance.
            patched = patched.withStudioBounds(
                    enterRadius != null ? enterRadius : base.enterRadius,
                    systemExitMode != null ? systemExitMode : base.systemExitMode,
                    systemExitRadius != null ? systemExitRadius : base.systemExitRadius,
                    systemExitHeight != null ? systemExitHeight : base.systemExitHeight,
                    systemEntryDistance != null ? systemEntryDistance : base.systemEntryDistance);
        }
        // The override position is used only when x, y and z are all non-null; otherwise the base
        // position stays. The entry position is never changed here.
        Vec3 position = x == null || y == null || z == null ? patched.position : new Vec3(x, y, z);
        // The remaining fields fall back to patched, which still holds the base values for them.
        // The constructor clamps overridden numbers, so armCount 20 becomes 8 and size 2 becomes
        // 10.
        return patched.withStudioEdits(position, size != null ? size : patched.size,
                primaryColor != null ? primaryColor : patched.primaryColor,
                secondaryColor != null ? secondaryColor : patched.secondaryColor,
                coreColor != null ? coreColor : patched.coreColor,
                type != null ? type : patched.type,
                rotationSpeed != null ? rotationSpeed : patched.rotationSpeed,
                tilt != null ? tilt : patched.tilt,
                armCount != null ? armCount : patched.armCount,
                brightness != null ? brightness : patched.brightness,
                seed != null ? seed : patched.seed);
    }

    /**
     * Same #%08X formatting as GalaxyCodec.hex, e.g. 0xFFFFC48A becomes #FFFFC48A.
     */
    private static String hex(int color) { return String.format("#%08X", color); }

    /**
     * Reads a float only when the key exists. A missing key gives null, which means no override.
     */
    private static Float optionalFloat(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsFloat() : null;
    }

    private static Integer optionalColor(JsonObject json, String name) {
        // Colors arrive as strings and are converted by PlanetManager.parseHexColor only when the
        // key is present.
        return json.has(name) ? PlanetManager.parseHexColor(json.get(name).getAsString()) : null;
    }
}
