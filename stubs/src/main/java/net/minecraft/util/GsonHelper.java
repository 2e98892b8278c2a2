// Stand-in for Minecraft's GsonHelper: only the members corewithstuff calls.
package net.minecraft.util;

public class GsonHelper {
    private static com.google.gson.JsonElement member(com.google.gson.JsonObject json, String name) {
        // Error messages here say a value is missing and leave out the type found, unlike
        // Minecraft, whose messages name the expected type and the type found.
        if (!json.has(name)) throw new com.google.gson.JsonSyntaxException("Missing " + name + ", expected to find a value");
        return json.get(name);
    }

    public static String m_13906_(com.google.gson.JsonObject json, String name) {
        com.google.gson.JsonElement e = member(json, name);
        if (!e.isJsonPrimitive()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a string");
        return e.getAsString();
    }

    public static String m_13851_(com.google.gson.JsonObject json, String name, String fallback) {
        return json.has(name) ? m_13906_(json, name) : fallback;
    }

    public static int m_13927_(com.google.gson.JsonObject json, String name) {
        com.google.gson.JsonElement e = member(json, name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be an int");
        return e.getAsInt();
    }

    public static int m_13824_(com.google.gson.JsonObject json, String name, int fallback) {
        return json.has(name) ? m_13927_(json, name) : fallback;
    }

    public static float m_13820_(com.google.gson.JsonObject json, String name, float fallback) {
        if (!json.has(name)) return fallback;
        com.google.gson.JsonElement e = json.get(name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a float");
        return e.getAsFloat();
    }

    public static boolean m_13855_(com.google.gson.JsonObject json, String name, boolean fallback) {
        if (!json.has(name)) return fallback;
        com.google.gson.JsonElement e = json.get(name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a boolean");
        return e.getAsBoolean();
    }

    public static com.google.gson.JsonObject m_13930_(com.google.gson.JsonObject json, String name) {
        com.google.gson.JsonElement e = member(json, name);
        if (!e.isJsonObject()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a JsonObject");
        return e.getAsJsonObject();
    }

    public static com.google.gson.JsonArray m_13933_(com.google.gson.JsonObject json, String name) {
        com.google.gson.JsonElement e = member(json, name);
        if (!e.isJsonArray()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a JsonArray");
        return e.getAsJsonArray();
    }
}
