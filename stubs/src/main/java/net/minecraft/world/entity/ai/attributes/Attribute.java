// Stand-in for Minecraft's Attribute: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double m_22082_() { return defaultValue; }

    public Attribute m_22084_(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** Keeps a value within the attribute's range. */
    public double m_6740_(double value) { return value; }

    @Override
    public String toString() { return descriptionId; }
}
