// Stand-in for Minecraft's AttributeSupplier: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    AttributeSupplier(Map<Attribute, Double> bases) { this.bases = Map.copyOf(bases); }

    public boolean m_22258_(Attribute attribute) { return bases.containsKey(attribute); }

    AttributeInstance create(Attribute attribute) {
        AttributeInstance i = new AttributeInstance(attribute);
        i.m_22100_(bases.get(attribute));
        return i;
    }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() { }

        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        /**
         * Unlike Minecraft's builder, this one is not frozen by building, so later adds do not
         * throw.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
