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

    /**
     * Places the block where the context says: its placement state is set, the stack's BlockEntityTag is merged into
     * the block entity, setPlacedBy runs, and one item is used (creative players keep it).
     */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.item.context.BlockPlaceContext place = new net.minecraft.world.item.context.BlockPlaceContext(context);
        net.minecraft.world.level.Level level = place.m_43725_();
        net.minecraft.core.BlockPos pos = place.m_8083_();
        if (!level.m_8055_(pos).m_247087_()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = block.m_5573_(place);
        // Unlike Minecraft, this stub places the block without checking that it can survive there
        // or that no entity is in the way, and plays no place sound.
        if (state == null || !level.m_7731_(pos, state, 11)) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState placed = level.m_8055_(pos);
        ItemStack stack = place.m_43722_();
        if (placed.m_60713_(block)) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
            net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
            if (be != null && tag != null && tag.m_128441_("BlockEntityTag") && !level.m_5776_()) {
                be.m_142466_(be.m_187480_().m_128391_(tag.m_128469_("BlockEntityTag")));
                be.m_6596_();
            }
            block.m_6402_(level, pos, placed, place.m_43723_(), stack);
        }
        if (place.m_43723_() == null || !place.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return net.minecraft.world.InteractionResult.m_19078_(level.m_5776_());
    }

    public net.minecraft.world.level.block.Block m_40614_() {
        return block;
    }
}
