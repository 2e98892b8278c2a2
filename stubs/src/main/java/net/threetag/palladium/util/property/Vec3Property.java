// Stand-in for Palladium's Vec3Property: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import net.minecraft.world.phys.Vec3;

/** A vector: a JSON array [x, y, z]. */
public class Vec3Property extends PalladiumProperty<Vec3> {
    public Vec3Property(String key) {
        super(key);
    }

    @Override
    public Vec3 fromJSON(JsonElement json) {
        JsonArray a = json.getAsJsonArray();
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }
}
