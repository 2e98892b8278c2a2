// Stand-in for Minecraft's AttributeMap: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /** The entity's instance of the attribute, or null when its type does not have it. */
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null && supplier.m_22258_(attribute)) {
            i = supplier.create(attribute);
            instances.put(attribute, i);
        }
        return i;
    }

    /** The host's sync of the attributes made syncable (m_22084_(true)) to the same entity's map on the client. */
    public void syncTo(AttributeMap to) {
        instances.forEach((attribute, instance) -> {
            AttributeInstance other = attribute.syncable ? to.m_22146_(attribute) : null;
            if (other != null) instance.copyTo(other);
        });
    }

    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute) || supplier.m_22258_(attribute); }

    public double m_22181_(Attribute attribute) {
        AttributeInstance i = m_22146_(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i.m_22135_();
    }
}
