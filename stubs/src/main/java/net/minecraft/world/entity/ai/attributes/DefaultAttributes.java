// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each entity type (filled by the host's attribute events).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        // An unknown type gets an empty supplier here; Minecraft gives null.
        return s != null ? s : AttributeSupplier.m_22244_().m_22265_();
    }

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    /** Sets a type's supplier (the host, from EntityAttributeCreationEvent and EntityAttributeModificationEvent). */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
