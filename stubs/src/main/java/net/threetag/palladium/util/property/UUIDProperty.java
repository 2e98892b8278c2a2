// Stand-in for Palladium's UUIDProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import java.util.UUID;

public class UUIDProperty extends PalladiumProperty<UUID> {
    public UUIDProperty(String key) {
        super(key);
    }

    @Override
    public UUID fromJSON(JsonElement json) {
        return UUID.fromString(json.getAsString());
    }
}
