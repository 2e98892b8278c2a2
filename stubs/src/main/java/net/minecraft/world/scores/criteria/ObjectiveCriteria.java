// Stand-in for Minecraft's ObjectiveCriteria: only the members corewithstuff calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    /** The criterion of objectives only commands change. */
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");
    private final String name;

    public ObjectiveCriteria(String name) { this.name = name; }

    public enum RenderType { INTEGER, HEARTS }
}
