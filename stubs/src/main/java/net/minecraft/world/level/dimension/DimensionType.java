// Stand-in for Minecraft's DimensionType: only the members corewithstuff calls.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

/** A level's kind: sky light, ceiling, whether beds work, and its sky effects id. */
public record DimensionType(boolean f_223549_, boolean f_63856_, boolean f_63862_, ResourceLocation f_63837_) {
    /** The types of the packs' dimensions, by level id (the host fills it as it loads the data). */
    public static final java.util.Map<ResourceLocation, DimensionType> LOADED = new java.util.concurrent.ConcurrentHashMap<>();

    /** A pack's dimension's type, else the vanilla kinds by level id; any other level is overworld-like. */
    public static DimensionType of(ResourceLocation level) {
        if (LOADED.containsKey(level)) return LOADED.get(level);
        return switch (level.toString()) {
            case "minecraft:the_nether" -> new DimensionType(false, true, false, new ResourceLocation("the_nether"));
            case "minecraft:the_end" -> new DimensionType(false, false, false, new ResourceLocation("the_end"));
            default -> new DimensionType(true, false, true, new ResourceLocation("overworld"));
        };
    }
}
