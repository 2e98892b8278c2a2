package net.jalsanex.corewithstuff.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved once in the overworld's data storage: the exit altitude for each dimension.
 */
public class SpaceAltitudeData extends SavedData {
    public final Map<ResourceLocation, Double> dimensionYLevels = new HashMap<>();

    public static SpaceAltitudeData load(CompoundTag tag) {
        SpaceAltitudeData data = new SpaceAltitudeData();
        CompoundTag levelsTag = tag.getCompound("YLevels");
        for (String key : levelsTag.getAllKeys()) {
            // Each key has to be a valid resource location; this is the reverse of save.
            data.dimensionYLevels.put(new ResourceLocation(key), levelsTag.getDouble(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        CompoundTag levelsTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Double> entry : dimensionYLevels.entrySet()) {
            levelsTag.putDouble(entry.getKey().toString(), entry.getValue());
        }
        tag.put("YLevels", levelsTag);
        return tag;
    }

    public static SpaceAltitudeData get(MinecraftServer server) {
        // Always in overworld storage, so every dimension shares one copy.
        return server.overworld().getDataStorage()
                .computeIfAbsent(SpaceAltitudeData::load, SpaceAltitudeData::new, "cws_space_altitudes");
    }
}
