// Stand-in for Palladium's PowerManager: only the members corewithstuff calls.
package net.threetag.palladium.power;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

/** Loads the powers of the data packs (palladium/powers/*.json) on every reload. */
public class PowerManager extends SimpleJsonResourceReloadListener {
    private static final PowerManager INSTANCE = new PowerManager();
    private final Map<ResourceLocation, Power> powers = new LinkedHashMap<>();

    public PowerManager() {
        super(new Gson(), "palladium/powers");
    }

    /** One manager serves both sides of the in-process game. */
    public static PowerManager getInstance(Level level) {
        return INSTANCE;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        powers.clear();
        for (Map.Entry<ResourceLocation, JsonElement> e : objects.entrySet()) {
            try {
                powers.put(e.getKey(), Power.fromJSON(e.getKey(), e.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                System.err.println("Error parsing power " + e.getKey() + ": " + ex.getMessage());
            }
        }
    }

    public Power getPower(ResourceLocation id) { return powers.get(id); }

}
