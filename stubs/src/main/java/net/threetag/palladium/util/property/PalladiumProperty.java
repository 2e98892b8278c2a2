// Stand-in for Palladium's PalladiumProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import java.util.Optional;
import net.minecraft.world.entity.Entity;

/** A named, typed value: read from power/condition JSON, held per ability or per entity. */
public abstract class PalladiumProperty<T> {
    private final String key;
    private String description;
    private boolean configurable;
    private SyncType syncType = SyncType.NONE;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    /** Marks the property as settable from JSON (documented with the description). */
    public PalladiumProperty<T> configurable(String description) {
        this.configurable = true;
        this.description = description;
        return this;
    }

    public PalladiumProperty<T> sync(SyncType syncType) {
        this.syncType = syncType;
        return this;
    }

    public String getKey() { return key; }

    public String getDescription() { return description; }

    /** Parses the JSON form of a value of this property. */
    public abstract T fromJSON(JsonElement json);

    /** Whether the entity carries this property (see EntityPropertyHandler). */
    public boolean isRegistered(Entity entity) {
        Optional<EntityPropertyHandler> handler = EntityPropertyHandler.getHandler(entity);
        return handler.isPresent() && handler.get().isRegistered(this);
    }

    public T get(Entity entity) {
        return EntityPropertyHandler.getHandler(entity).map(h -> h.get(this)).orElse(null);
    }

    public void set(Entity entity, T value) {
        EntityPropertyHandler.getHandler(entity).ifPresent(h -> h.set(this, value));
    }

    @Override
    public String toString() { return key; }
}
