// Stand-in for Palladium's EntityPropertyHandler: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The properties an entity carries; players carry Palladium's movement key states. */
public class EntityPropertyHandler extends PropertyManager {
    private static final Map<Entity, EntityPropertyHandler> HANDLERS = new WeakHashMap<>();

    public static synchronized Optional<EntityPropertyHandler> getHandler(Entity entity) {
        if (entity == null) return Optional.empty();
        return Optional.of(HANDLERS.computeIfAbsent(entity, e -> {
            EntityPropertyHandler handler = new EntityPropertyHandler();
            if (e instanceof Player) PalladiumProperties.registerPlayerProperties(handler);
            return handler;
        }));
    }
}
