// Stand-in for Minecraft's AttributeModifier: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        public int m_22235_() { return ordinal(); }

        public static Operation m_22236_(int value) {
            if (value < 0 || value >= values().length) throw new IllegalArgumentException("No operation with value " + value);
            return values()[value];
        }
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) { this(UUID.randomUUID(), name, amount, operation); }

    public UUID m_22209_() { return id; }

    public double m_22218_() { return amount; }

    public Operation m_22217_() { return operation; }

    /**
     * This stub defines no equals or hashCode, so two modifiers are equal only when they are the
     * same object; Minecraft compares modifiers by their id.
     */
    @Override
    public String toString() { return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}"; }
}
