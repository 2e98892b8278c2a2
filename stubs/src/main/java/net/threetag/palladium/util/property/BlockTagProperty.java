// Stand-in for Palladium's BlockTagProperty: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A block tag: a JSON string "ns:path" (a leading '#' is allowed). */
public class BlockTagProperty extends PalladiumProperty<TagKey<Block>> {
    public BlockTagProperty(String key) {
        super(key);
    }

    @Override
    public TagKey<Block> fromJSON(JsonElement json) {
        String id = json.getAsString();
        if (id.startsWith("#")) id = id.substring(1);
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(id));
    }
}
