/*
 * Loads menu definitions from JSON under "cws_menu" into the static GUIS map, keyed by file
 * location. Its helpers share the same Gson setup to write, parse, reformat, validate and register
 * definitions at run time. The m_5787_ override forwards each reload to apply, which empties GUIS
 * and refills it, so loaded and runtime entries alike last only until the next reload. Because one
 * Gson both writes and reads ResourceLocation as a plain string, toJson output parses back through
 * fromJson.
 */
package net.jalsanex.corewithstuff.gui.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class GuiManager extends SimpleJsonResourceReloadListener {

    /**
     * A serializer and a deserializer for ResourceLocation let ids round-trip as text, and pretty
     * printing indents the output of toJson and canonicalizeJson.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>) (json, type, ctx) -> new ResourceLocation(json.getAsString()))
            .registerTypeAdapter(ResourceLocation.class, (JsonSerializer<ResourceLocation>) (id, type, ctx) -> new JsonPrimitive(id.toString()))
            .setPrettyPrinting()
            .create();

    public static final Map<ResourceLocation, GuiDefinition> GUIS = new HashMap<>();

    public GuiManager() {
        super(GSON, "cws_menu");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objectMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first drops removed files along with any putRuntime entries.
        GUIS.clear();

        objectMap.forEach((location, element) -> {
            // The designer's save backups under .cws_backups are not menus.
            if (location.m_135815_().contains(".cws_backups")) return;
            // Arrays and primitives are skipped without a message; only objects are parsed.
            if (element.isJsonObject()) {
                try {
                    GuiDefinition definition = GSON.fromJson(element, GuiDefinition.class);

                    // A missing background gets the fallback texture, so every definition stored
                    // by this loop has one.
                    if (definition.background == null) {
                        definition.background = new ResourceLocation("minecraft", "textures/misc/unknown_pack.png");
                    }

                    GUIS.put(location, definition);
                } catch (Exception e) {
                    System.err.println("Failed to parse CWS Menu JSON: " + location);
                    e.printStackTrace();
                }
            }
        });
        System.out.println("Loaded " + GUIS.size() + " custom GUIs!");
    }

    public static String toJson(GuiDefinition definition) {
        // Fields still null are omitted, since Gson skips nulls by default.
        return GSON.toJson(definition);
    }

    /** Throws a RuntimeException when the text is not a definition object. */
    public static GuiDefinition fromJson(String json) {
        // JsonParser rejects malformed text first; the object check then turns valid but
        // non-object JSON, such as an array, into an IllegalArgumentException.
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonObject()) throw new IllegalArgumentException("A menu definition must be a JSON object.");
        return GSON.fromJson(element, GuiDefinition.class);
    }

    /** The text reformatted through the JSON tree; throws a RuntimeException on invalid JSON. */
    public static String canonicalizeJson(String json) {
        // Parsing to a tree and printing it back keeps the content but applies the pretty layout,
        // so two texts that differ only in whitespace come out alike.
        return GSON.toJson(JsonParser.parseString(json));
    }

    public static List<GuiDefinitionValidator.Issue> validate(ResourceLocation id, GuiDefinition definition) {
        return GuiDefinitionValidator.validate(id, definition);
    }

    /** Registers a definition at run time, as a reload would; false for a missing id or definition. */
    public static boolean putRuntime(ResourceLocation id, GuiDefinition definition) {
        // Null arguments leave GUIS untouched.
        if (id == null || definition == null) return false;
        if (definition.background == null) {
            definition.background = new ResourceLocation("minecraft", "textures/misc/unknown_pack.png");
        }
        // Replaces any definition already stored under the same id.
        GUIS.put(id, definition);
        return true;
    }

    public static GuiDefinition getGui(ResourceLocation id) {
        // Null for an id that was never loaded or registered.
        return GUIS.get(id);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> o, ResourceManager manager, ProfilerFiller filler) {
        apply(o, manager, filler);
    }
}
