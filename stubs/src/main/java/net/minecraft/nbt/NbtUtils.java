// Stand-in for Minecraft's NbtUtils: only the members corewithstuff calls.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** {Name: block id, Properties: {name: value}}. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        tag.m_128359_("Name", String.valueOf(id));
        if (!state.m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
                Property p = e.getKey();
                props.m_128359_(p.m_61708_(), p.m_6940_((Comparable) e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** The state written by m_129202_; air when the block is unknown. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static BlockState m_247651_(Registry<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        Block block = blocks.m_7745_(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String name : props.m_128431_()) {
            Property p = block.m_49965_().m_61081_(name);
            if (p == null) continue;
            java.util.Optional<Comparable> v = p.m_6215_(props.m_128461_(name));
            if (v.isPresent()) state = state.m_61124_(p, v.get());
        }
        return state;
    }

    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    public static BlockPos m_129239_(CompoundTag tag) { return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")); }

    /**
     * Writes only the name and id, whereas Minecraft also writes the profile's properties under
     * Properties.
     */
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) tag.m_128359_("Name", profile.getName());
        if (profile.getId() != null) tag.m_128362_("Id", profile.getId());
        return tag;
    }

    /** The profile written by m_129230_, or null when it has neither name nor id. */
    public static GameProfile m_129228_(CompoundTag tag) {
        String name = tag.m_128425_("Name", Tag.TAG_STRING) ? tag.m_128461_("Name") : null;
        UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : null;
        return name == null && id == null ? null : new GameProfile(id, name);
    }
}
