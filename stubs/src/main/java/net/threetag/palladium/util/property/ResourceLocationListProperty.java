// Stand-in for Palladium's ResourceLocationListProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** A list of ids: a JSON array of strings, or one string. */
public class ResourceLocationListProperty extends PalladiumProperty<List<ResourceLocation>> {
    public ResourceLocationListProperty(String key) {
        super(key);
    }

    @Override
    public List<ResourceLocation> fromJSON(JsonElement json) {
        List<ResourceLocation> list = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) list.add(new ResourceLocation(e.getAsString()));
        } else {
            list.add(new ResourceLocation(json.getAsString()));
        }
        return list;
    }
}
