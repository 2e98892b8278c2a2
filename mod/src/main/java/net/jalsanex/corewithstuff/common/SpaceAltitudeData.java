/*
 * Persists, once per server, the height per dimension at which the level tick sends entities to
 * space, saved as doubles under YLevels in the data named cws_space_altitudes.
 */
package net.jalsanex.corewithstuff.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class SpaceAltitudeData extends SavedData {
    public final Map<ResourceLocation, Double> dimensionYLevels = new HashMap<>();

    /**
     * Each key is parsed back into a ResourceLocation and its double read; m_7176_ writes the
     * inverse, with the id text as key.
     */
    public static SpaceAltitudeData load(CompoundTag tag) {
        SpaceAltitudeData data = new SpaceAltitudeData();
        CompoundTag levelsTag = tag.m_128469_("YLevels");
        for (String key : levelsTag.m_128431_()) {
            data.dimensionYLevels.put(new ResourceLocation(key), levelsTag.m_128459_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag levelsTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Double> entry : dimensionYLevels.entrySet()) {
            levelsTag.m_128347_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("YLevels", levelsTag);
        return tag;
    }

    /**
     * Read through the storage of the level returned by m_129783_, so callers in any dimension
     * share one instance.
     */
    public static SpaceAltitudeData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(SpaceAltitudeData::load, SpaceAltitudeData::new, "cws_space_altitudes");
    }
}
