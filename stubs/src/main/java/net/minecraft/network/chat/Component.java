// Stand-in for Minecraft's Component: only the members corewithstuff calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;

public interface Component {
    /** The plain text: own text (a translatable's key) followed by the siblings' text. */
    String getString();

    Style m_7383_();

    List<Component> m_7360_();

    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237119_() { return m_237113_(""); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** JSON form: {"text"|"translate", "with", "color", "bold", "extra"}. */
    class Serializer {
        public static String m_130703_(Component c) { return toJson(c).toString(); }

        public static MutableComponent m_130701_(String json) {
            return json == null ? null : fromJson(JsonParser.parseString(json));
        }

        private static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            // Any Component that is not a MutableComponent fails here with a ClassCastException;
            // Minecraft's serializer takes any component.
            MutableComponent m = (MutableComponent) c;
            if (m.key != null) {
                o.addProperty("translate", m.key);
                if (m.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.args) with.add(a instanceof Component ac ? toJson(ac) : new com.google.gson.JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", m.text);
            }
            // Only color and bold are written, so italic or any other format set on the style is
            // lost. Minecraft writes every style field.
            if (m.m_7383_().getColorValue() != null) o.addProperty("color", String.format("#%06X", m.m_7383_().getColorValue()));
            if (m.m_7383_().m_131154_()) o.addProperty("bold", true);
            if (!m.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : m.m_7360_()) extra.add(toJson(s));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromJson(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = m_237119_();
                for (JsonElement x : e.getAsJsonArray()) out.m_7220_(fromJson(x));
                return out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = fromJson(with.get(i));
                }
                c = m_237110_(o.get("translate").getAsString(), args);
            } else {
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style style = c.m_7383_();
            if (o.has("color")) {
                String col = o.get("color").getAsString();
                // Only "#RRGGBB" colors are read here; a named color such as "red", which
                // Minecraft accepts, is dropped.
                if (col.startsWith("#")) style = style.m_178520_(Integer.parseInt(col.substring(1), 16));
            }
            if (o.has("bold") && o.get("bold").getAsBoolean()) style = style.m_131157_(net.minecraft.ChatFormatting.BOLD);
            c.m_130948_(style);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }
    }
}
