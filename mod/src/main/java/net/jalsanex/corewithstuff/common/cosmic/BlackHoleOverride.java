/*
 * Describes one configured black hole in which every nullable field is optional. applyTo builds a
 * BlackHoleDefinition by taking each non-null field from here and the rest from a base definition.
 * Position is special: it replaces the base only when all three coordinates are set and
 * randomizePosition is false. toJson writes the same optional fields only when they are set.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** One configured black hole. Omitted fields inherit the base definition. */
public final class BlackHoleOverride {
    public final ResourceLocation id;
    public final ResourceLocation dimension;
    public final Double x;
    public final Double y;
    public final Double z;
    public final boolean randomizePosition;
    /**
     * Clamped to 0 or more in the constructor, so a negative value such as -20 is stored as 0.
     */
    public final int relocatePeriodTicks;
    public final Float visualScale;
    public final Float tiltX;
    public final Float tiltZ;
    public final Float yaw;
    public final Float spin;
    public final Integer meshSeed;
    public final Integer diskColor;
    public final boolean hidden;

    public BlackHoleOverride(ResourceLocation id, ResourceLocation dimension, Double x, Double y, Double z,
                             boolean randomizePosition, int relocatePeriodTicks, Float visualScale, Float tiltX,
                             Float tiltZ, Float yaw, Float spin, Integer meshSeed, Integer diskColor,
                             boolean hidden) {
        this.id = id;
        this.dimension = dimension;
        // The three coordinates are independent nullables. Only a full set of three counts as a
        // position, both in toJson and in pinsPosition.
        this.x = x; this.y = y; this.z = z;
        this.randomizePosition = randomizePosition;
        this.relocatePeriodTicks = Math.max(0, relocatePeriodTicks);
        this.visualScale = visualScale; this.tiltX = tiltX; this.tiltZ = tiltZ;
        this.yaw = yaw; this.spin = spin; this.meshSeed = meshSeed; this.diskColor = diskColor;
        this.hidden = hidden;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("dimension", dimension.toString());
        // A partial position, such as x and y without z, is dropped from the JSON entirely instead
        // of being written with gaps.
        if (x != null && y != null && z != null) {
            JsonArray position = new JsonArray();
            position.add(x); position.add(y); position.add(z);
            json.add("position", position);
        }
        // The flag is written even when a position is also present. Readers must apply the
        // pinsPosition rule themselves.
        json.addProperty("randomize_position", randomizePosition);
        json.addProperty("relocate_period_ticks", relocatePeriodTicks);
        if (visualScale != null) json.addProperty("visual_scale", visualScale);
        if (tiltX != null) json.addProperty("tilt_x", tiltX);
        if (tiltZ != null) json.addProperty("tilt_z", tiltZ);
        if (yaw != null) json.addProperty("yaw", yaw);
        if (spin != null) json.addProperty("spin", spin);
        if (meshSeed != null) json.addProperty("mesh_seed", meshSeed);
        // Eight uppercase hex digits after '#'. For example, 0xFF3366AA is written as "#FF3366AA".
        if (diskColor != null) json.addProperty("disk_color", String.format("#%08X", diskColor));
        json.addProperty("hidden", hidden);
        return json;
    }

    /**
     * True only when randomization is off and x, y and z are all non-null. For example,
     * randomizePosition=true with all three set still returns false.
     */
    public boolean pinsPosition() {
        return !randomizePosition && x != null && y != null && z != null;
    }

    /**
     * Builds a new definition without modifying base. The position is taken from this override or
     * from base as a whole triple, never mixed per axis. The BlackHoleDefinition constructor then
     * re-applies its clamps, so an overriding y of -5 becomes 0 and a scale of 500 becomes 1000.
     */
    public BlackHoleDefinition applyTo(BlackHoleDefinition base) {
        return new BlackHoleDefinition(
                pinsPosition() ? x : base.x, pinsPosition() ? y : base.y, pinsPosition() ? z : base.z,
                visualScale != null ? visualScale : base.visualScale,
                tiltX != null ? tiltX : base.tiltX,
                tiltZ != null ? tiltZ : base.tiltZ,
                yaw != null ? yaw : base.yaw,
                spin != null ? spin : base.spin,
                meshSeed != null ? meshSeed : base.meshSeed,
                diskColor != null ? diskColor : base.diskColor);
    }
}
