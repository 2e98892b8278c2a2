// Stand-in for Palladium's Power: only the members corewithstuff calls.
package net.threetag.palladium.power;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.power.ability.AbilityConfiguration;

/** A power read from data/<ns>/palladium/powers/<path>.json: a name and its abilities. */
public class Power {
    private final ResourceLocation id;
    private final Component name;
    private final List<AbilityConfiguration> abilities;
    private final Map<String, Integer> energyBars;

    public Power(ResourceLocation id, Component name, List<AbilityConfiguration> abilities, Map<String, Integer> energyBars) {
        this.id = id;
        this.name = name;
        this.abilities = abilities;
        this.energyBars = energyBars;
    }

    /** {"name": "text" | {"translate": key}, "abilities": {"<key>": {"type": "ns:ability", ...}}, "energy_bars": {"<name>": {"max": n}}} */
    public static Power fromJSON(ResourceLocation id, JsonObject json) {
        Component name;
        JsonElement n = json.get("name");
        if (n == null) {
            name = Component.m_237113_(id.toString());
        } else if (n.isJsonObject() && n.getAsJsonObject().has("translate")) {
            name = Component.m_237115_(n.getAsJsonObject().get("translate").getAsString());
        } else if (n.isJsonObject() && n.getAsJsonObject().has("text")) {
            name = Component.m_237113_(n.getAsJsonObject().get("text").getAsString());
        } else {
            name = Component.m_237113_(n.getAsString());
        }
        List<AbilityConfiguration> abilities = new ArrayList<>();
        if (json.has("abilities")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("abilities").entrySet()) {
                abilities.add(AbilityConfiguration.fromJSON(e.getKey(), e.getValue().getAsJsonObject()));
            }
        }
        Map<String, Integer> energyBars = new LinkedHashMap<>();
        if (json.has("energy_bars")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("energy_bars").entrySet()) {
                JsonObject bar = e.getValue().getAsJsonObject();
                energyBars.put(e.getKey(), bar.has("max") ? bar.get("max").getAsInt() : 100);
            }
        }
        return new Power(id, name, Collections.unmodifiableList(abilities), Collections.unmodifiableMap(energyBars));
    }

    public ResourceLocation getId() { return id; }

    public Component getName() { return name; }

    public List<AbilityConfiguration> getAbilities() { return abilities; }

    /** Energy bar names and their maximum. */
    public Map<String, Integer> getEnergyBars() { return energyBars; }

    /** Icons are not read here: a power has none to draw. */
    public net.threetag.palladium.util.icon.IIcon getIcon() { return null; }
}
