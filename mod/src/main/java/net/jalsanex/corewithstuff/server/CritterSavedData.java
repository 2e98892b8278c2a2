/*
 * SavedData holding an ordered list of CritterData.Post. The list is stored under the "Posts" key
 * as a list of per-post tags written by Post.toNBT and read back by Post.fromNBT.
 */
package net.jalsanex.corewithstuff.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.jalsanex.corewithstuff.client.CritterData;

public class CritterSavedData extends SavedData {
    public final List<CritterData.Post> posts = new ArrayList<>();

    public static CritterSavedData load(CompoundTag tag) {
        CritterSavedData data = new CritterSavedData();
        // A tag with no "Posts" entry gives an instance with an empty list rather than failing.
        if (tag.m_128441_("Posts")) {
            ListTag list = tag.m_128437_("Posts", 10);
            // Posts are appended in stored order, so the order written by m_7176_ survives a save
            // and load.
            for (int i = 0; i < list.size(); i++) {
                data.posts.add(CritterData.Post.fromNBT(list.m_128728_(i)));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CritterData.Post p : posts) {
            list.add(p.toNBT());
        }
        // Replaces any existing "Posts" entry in the given tag.
        tag.m_128365_("Posts", list);
        return tag;
    }
}
