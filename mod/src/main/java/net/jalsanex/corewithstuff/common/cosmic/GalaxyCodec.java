/*
 * Converts a GalaxyDefinition to JSON, writes it to and reads it from a network buffer, and builds
 * a default definition from an id and a position. The JSON form carries every field, including the
 * systems, planets and planet file lists. The buffer form leaves those three lists out, so read
 * always returns a definition with empty lists. write and read are a pair: read must take values
 * in exactly the order, and with exactly the calls, that write used, or every later field comes
 * out misaligned. Each result passes through the GalaxyDefinition constructor, so its clamps and
 * fallbacks apply to decoded and created values alike.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * JSON, network encoding ve varsayılan veri üretimi.
 */
public final class GalaxyCodec {
    /**
     * Default galaxy size used by create, which also derives the enter radius from it: 14000 ×
     * 0.35 = 4900.
     */
    public static final float DEFAULT_SIZE = 14_000.0F;

    private GalaxyCodec() {}

    public static JsonObject toJson(GalaxyDefinition galaxy) {
        JsonObject json = new JsonObject();
        json.addProperty("id", galaxy.id.toString());
        json.addProperty("display_name", galaxy.displayName);
        json.addProperty("universe", galaxy.universe.toString());
        json.addProperty("space_dimension", galaxy.spaceDimension.toString());
        // Optional fields are left out of the JSON when null rather than written as null, both
        // here and for entry_position below.
        if (galaxy.renderDimension != null) json.addProperty("render_dimension", galaxy.renderDimension.toString());
        json.add("position", vec(galaxy.position));
        if (galaxy.entryPosition != null) json.add("entry_position", vec(galaxy.entryPosition));
        json.addProperty("size", galaxy.size);
        json.addProperty("primary_color", hex(galaxy.primaryColor));
        json.addProperty("secondary_color", hex(galaxy.secondaryColor));
        json.addProperty("core_color", hex(galaxy.coreColor));
        // Enum values are written as lowercase names, e.g. BARRED_SPIRAL becomes barred_spiral.
        // The parse methods upper-case them again, so the names round-trip.
        json.addProperty("type", galaxy.type.name().toLowerCase(Locale.ROOT));
        json.addProperty("rotation_speed", galaxy.rotationSpeed);
        json.addProperty("tilt", galaxy.tilt);
        json.addProperty("arm_count", galaxy.armCount);
        json.addProperty("brightness", galaxy.brightness);
        json.addProperty("seed", galaxy.seed);
        json.addProperty("enter_radius", galaxy.enterRadius);
        json.addProperty("system_exit_mode", galaxy.systemExitMode.name().toLowerCase(Locale.ROOT));
        json.addProperty("system_exit_radius", galaxy.systemExitRadius);
        json.addProperty("system_exit_height", galaxy.systemExitHeight);
        json.addProperty("system_entry_distance", galaxy.systemEntryDistance);

        JsonArray systems = new JsonArray();
        for (String alias : galaxy.systems) systems.add(alias);
        json.add("systems", systems);

        JsonArray planets = new JsonArray();
        for (ResourceLocation id : galaxy.planets) planets.add(id.toString());
        json.add("planets", planets);

        JsonArray planetFiles = new JsonArray();
        for (ResourceLocation id : galaxy.planetFiles) planetFiles.add(id.toString());
        json.add("planet_files", planetFiles);
        return json;
    }

    public static void write(FriendlyByteBuf buffer, GalaxyDefinition galaxy) {
        buffer.m_130085_(galaxy.id);
        // A null display name is sent as an empty string, which read turns back into null. The
        // constructor then falls back to the id path.
        buffer.m_130072_(galaxy.displayName == null ? "" : galaxy.displayName, 256);
        buffer.m_130085_(galaxy.universe);
        buffer.m_130085_(galaxy.spaceDimension);
        // The presence flag is written first and the value follows only when present. read checks
        // the same flag before reading a location.
        buffer.writeBoolean(galaxy.renderDimension != null);
        if (galaxy.renderDimension != null) buffer.m_130085_(galaxy.renderDimension);

        buffer.writeDouble(galaxy.position.f_82479_);
        buffer.writeDouble(galaxy.position.f_82480_);
        buffer.writeDouble(galaxy.position.f_82481_);
        // A null entry position is sent as the galaxy position, so the receiver always gets a
        // non-null entry position, equal to position in that case.
        Vec3 entry = galaxy.entryPosition == null ? galaxy.position : galaxy.entryPosition;
        buffer.writeDouble(entry.f_82479_);
        buffer.writeDouble(entry.f_82480_);
        buffer.writeDouble(entry.f_82481_);

        buffer.writeFloat(galaxy.size);
        buffer.writeInt(galaxy.primaryColor);
        buffer.writeInt(galaxy.secondaryColor);
        buffer.writeInt(galaxy.coreColor);
        // Enum fields travel as their uppercase names and are decoded with the lenient parse
        // methods, so an unknown name becomes SPIRAL or BUTTON instead of failing.
        buffer.m_130072_(galaxy.type.name(), 64);
        buffer.writeFloat(galaxy.rotationSpeed);
        buffer.writeFloat(galaxy.tilt);
        buffer.m_130130_(galaxy.armCount);
        buffer.writeFloat(galaxy.brightness);
        buffer.writeFloat(galaxy.seed);
        buffer.writeDouble(galaxy.enterRadius);
        buffer.m_130072_(galaxy.systemExitMode.name(), 64);
        buffer.writeDouble(galaxy.systemExitRadius);
        buffer.writeDouble(galaxy.systemExitHeight);
        buffer.writeDouble(galaxy.systemEntryDistance);
    }

    /**
     * Reads the fields in the order write wrote them. systems, planets and planetFiles are not
     * part of the encoding, so they come back as empty lists.
     */
    public static GalaxyDefinition read(FriendlyByteBuf buffer) {
        ResourceLocation id = buffer.m_130281_();
        String displayName = buffer.m_130136_(256);
        ResourceLocation universe = buffer.m_130281_();
        ResourceLocation spaceDimension = buffer.m_130281_();
        ResourceLocation renderDimension = buffer.readBoolean() ? buffer.m_130281_() : null;
        Vec3 position = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        Vec3 entry = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        float size = buffer.readFloat();
        int primary = buffer.readInt();
        int secondary = buffer.readInt();
        int core = buffer.readInt();
        GalaxyDefinition.Type type = GalaxyDefinition.Type.parse(buffer.m_130136_(64));
        float rotationSpeed = buffer.readFloat();
        float tilt = buffer.readFloat();
        int armCount = buffer.m_130242_();
        float brightness = buffer.readFloat();
        float seed = buffer.readFloat();
        double enterRadius = buffer.readDouble();
        GalaxyDefinition.SystemExitMode exitMode = GalaxyDefinition.SystemExitMode.parse(buffer.m_130136_(64));
        double exitRadius = buffer.readDouble();
        double exitHeight = buffer.readDouble();
        double entryDistance = buffer.readDouble();
        return new GalaxyDefinition(id, displayName.isEmpty() ? null : displayName, universe, spaceDimension, position, entry,
                size, primary, secondary, core, type, rotationSpeed, tilt, armCount, brightness, seed,
                enterRadius, exitMode, exitRadius, exitHeight, entryDistance,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), renderDimension);
    }

    /**
     * Builds a spiral galaxy with fixed default colors and shape values. The display name is the
     * id path with underscores turned into spaces, so deep_field becomes deep field. The entry
     * position is the galaxy position itself.
     */
    public static GalaxyDefinition create(ResourceLocation id, ResourceLocation universe, ResourceLocation spaceDimension,
                                          ResourceLocation renderDimension, Vec3 position) {
        // size feeds both the galaxy size and the enter radius argument, size × 0.35, which is
        // 4900 for the default 14000. The exit mode is BUTTON with zero exit radius and height and
        // an entry distance of 12000.
        float size = DEFAULT_SIZE;
        return new GalaxyDefinition(id,
                id.m_135815_().replace('_', ' '),
                universe,
                spaceDimension,
                position,
                position,
                size,
                0xFF7FB6FF,
                0xFFFFC48A,
                0xFFFFF3C4,
                GalaxyDefinition.Type.SPIRAL,
                0.020F,
                18.0F,
                4,
                1.0F,
                12.0F,
                size * 0.35,
                GalaxyDefinition.SystemExitMode.BUTTON,
                0.0,
                0.0,
                12_000.0,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), renderDimension);
    }

    /**
     * Encodes a vector as a three-element JSON array of its components, in the order the Vec3
     * constructor takes them.
     */
    private static JsonArray vec(Vec3 value) {
        JsonArray array = new JsonArray();
        array.add(value.f_82479_);
        array.add(value.f_82480_);
        array.add(value.f_82481_);
        return array;
    }

    /**
     * Formats all 32 bits as eight uppercase hex digits after a #, e.g. 0xFF7FB6FF becomes
     * #FF7FB6FF. Negative ints print as their unsigned bit pattern.
     */
    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}
