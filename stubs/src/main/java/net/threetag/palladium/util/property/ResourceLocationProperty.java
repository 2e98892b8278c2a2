// Stand-in for Palladium's ResourceLocationProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationProperty extends PalladiumProperty<ResourceLocation> {
    public ResourceLocationProperty(String key) {
        super(key);
    }

    @Override
    public ResourceLocation fromJSON(JsonElement json) {
        return new ResourceLocation(json.getAsString());
    }
}
