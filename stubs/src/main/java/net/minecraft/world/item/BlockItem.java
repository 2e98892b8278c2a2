// Stand-in for Minecraft's BlockItem: only the members corewithstuff calls.
package net.minecraft.world.item;

public class BlockItem extends Item {
    private final net.minecraft.world.level.block.Block block;

    public BlockItem(net.minecraft.world.level.block.Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        f_41373_.put(block, this);
    }

    @Override
    public String m_5524_() {
        return block.m_7705_();
    }

    /** Puts the block entity data into the stack's BlockEntityTag (with the type's id). */
    public static void m_186338_(ItemStack stack, net.minecraft.world.level.block.entity.BlockEntityType<?> type, net.minecraft.nbt.CompoundTag tag) {
        tag.m_128473_("id");
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        if (id != null) tag.m_128359_("id", id.toString());
        stack.m_41700_("BlockEntityTag", tag);
    }

    public net.minecraft.world.level.block.Block m_40614_() {
        return block;
    }
}
